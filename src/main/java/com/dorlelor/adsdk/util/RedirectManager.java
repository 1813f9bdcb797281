/*
 * Follows a URL's redirect chain in a single hidden WebView and reports each hop to a
 * StatusListener as a status code. The codes are: 3 for a new URL, 0 for a store link, -2 for a
 * repeat of the current URL, 1 for a load error, certificate request or login request, and 2 for a
 * timeout. The client and timeout classes are static and reach state only through the static
 * instance, so after destroy nulls it they stop notifying. A typical flow is getInstance, then
 * start, then callbacks until an error or timeout calls release; destroy tears everything down.
 */
package com.dorlelor.adsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.ClientCertRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlelor.adsdk.constants.AdError;
import com.dorlelor.adsdk.errorreporting.ErrorReporterProvider;
import com.dorlelor.adsdk.inner.callback.StatusListener;
import com.dorlelor.adsdk.base.SafeWebView;

public class RedirectManager {
    private String url;
    private HandlerUtils.WeakHandler handler;
    private StatusListener listener;
    private SafeWebView webView;
    private RedirectWebViewClient webViewClient;
    private static RedirectManager instance;
    private TimeoutTask timeoutTask;

    /**
     * Returns null if the WebView cannot be created; the failure is reported, and the next call
     * tries again.
     */
    public static synchronized RedirectManager getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new RedirectManager(context);
            } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
                ErrorReporterProvider.getErrorReporter().onException(e);
            }
        }
        return instance;
    }

    private RedirectManager(Context context) throws PackageManager.NameNotFoundException, ClassNotFoundException {
        webView = new SafeWebView(context);
        handler = new HandlerUtils.WeakHandler(null);
    }

    /**
     * Replaces any previous listener and URL. A timeout of -1 means none is scheduled. Nothing
     * loads if destroy has already nulled the WebView.
     */
    public void start(final String url, StatusListener listener, long timeout) {
        this.listener = listener;
        this.url = url;
        if (webViewClient == null) {
            webViewClient = new RedirectWebViewClient();
        }
        if (webView != null) {
            webView.setWebViewClient(webViewClient);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.loadUrl(url);
            if (timeout != -1) {
                scheduleTimeout(timeout);
            }
        }
    }

    /**
     * Stops the current load and detaches the client, which is nulled so the next start installs a
     * fresh one. It also pending the timeout. The WebView itself is kept for reuse.
     */
    private void release() {
        if (webView != null) {
            webView.stopLoading();
            webView.clearHistory();
            webView.setWebViewClient(null);
            webViewClient = null;
            webView.clearCache(true);
        }
        cancelTimeout();
    }

    /**
     * Nulls the static instance, so the next getInstance builds a new manager and WebView.
     */
    public void destroy() {
        cancelTimeout();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        listener = null;
        url = null;
        instance = null;
    }

    /**
     * Reuses the pending task object if one exists; it is only recreated after cancelTimeout has
     * nulled it.
     */
    private void scheduleTimeout(long timeout) {
        if (timeout == -1) {
            return;
        }
        if (timeoutTask == null) {
            timeoutTask = new TimeoutTask();
        }
        // Schedules the timeout task through the handler to run after the given delay.
        handler.postDelayed(timeoutTask, timeout);
    }

    /**
     * Removes the scheduled task and drops it, so the next scheduleTimeout creates a new one.
     */
    private void cancelTimeout() {
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    private static class RedirectWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.d("PLManager", "onPageStarted : " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.d("PLManager", "shouldOverrideUrlLoading : " + url);
            if (null != view && instance != null) {
                String loadUrl = url;
                int status = -2;
                if (StoreUrls.isMarketUrl(url)) {
                    status = 0;
                    loadUrl = StoreUrls.toWebUrl(url);
                } else if (!TextUtils.equals(instance.url, url)) {
                    status = 3;
                    instance.url = url;
                }
                notifyListener(status, url, null);
                LogUtils.d("PLManager", "shouldOverrideUrlLoading : " + loadUrl);
                view.loadUrl(loadUrl);
            }
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.d("PLManager", "onPageFinished : " + url);
            super.onPageFinished(view, url);
        }

        /**
         * Releases first so the timeout cannot also fire, then reports status 1 with the failing
         * URL and description.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if(instance != null) {
                instance.release();
            }
            notifyListener(1, failingUrl, description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Stops the chain with status 1, passing the page title as the message.
         */
        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            if(instance != null) {
                instance.release();
            }
            notifyListener(1, view.getUrl(), view.getTitle());
            super.onReceivedClientCertRequest(view, request);
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            if(instance != null) {
                instance.release();
            }
            notifyListener(1, view.getUrl(), view.getTitle());
            super.onReceivedLoginRequest(view, realm, account, args);
        }
    }

    /**
     * Does nothing if no listener is set. Otherwise it releases before notifying, so the listener
     * sees a stopped WebView.
     */
    private static class TimeoutTask implements Runnable {
        @Override
        public void run() {
            LogUtils.i("PingStart","redirect timeout");
            if(instance != null) {
                if(instance.listener != null) {
                    instance.release();
                    notifyListener(2, instance.url, AdError.ERROR_TIMEOUT.getText());
                }
            }
        }
    }

    /**
     * Silently ignores calls after destroy or before a listener is set.
     */
    private static void notifyListener(int status, String url, String errMsg) {
        if(instance != null) {
            if (instance.listener != null) {
                instance.listener.onStatus(status, url, errMsg);
            }
        }
    }
}
