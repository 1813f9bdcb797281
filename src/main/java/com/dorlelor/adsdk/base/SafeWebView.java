/*
 * Provides a WebView set up for ad content: built from the application context, with JavaScript
 * and DOM storage on, file, content and database access off, and plugins off on older platform
 * versions. The constructor applies these settings in turn. The first instance also runs an API 19
 * workaround that adds a hidden 1x1 WebView window, and a static flag keeps later instances from
 * running it again. destroy marks the view destroyed and detaches it before the platform teardown,
 * and failures in the static setup and in the workaround go to the error reporter instead of being
 * thrown.
 */
package com.dorlelor.adsdk.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorlelor.adsdk.errorreporting.ErrorReporterProvider;
import com.dorlelor.adsdk.util.ViewUtils;

public class SafeWebView extends WebView {
    /**
     * Shared by all instances and set after the first constructor call on any API level, so every
     * later instance skips the workaround.
     */
    private static boolean workaroundApplied;
    protected boolean destroyed;

    static {
        // A failure to load the class is reported, not thrown, so class initialization still
        // completes.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Exception e) {
            ErrorReporterProvider.getErrorReporter().onException(e);
        }
        workaroundApplied = false;
    }


    public SafeWebView(Context context) throws PackageManager.NameNotFoundException,
            ClassNotFoundException {
        // The application context is used so the view does not hold a reference to the caller's
        // activity or other short-lived context.
        super(context.getApplicationContext());
        setPluginState(false);
        configureFileAccess();
        configureJavaScript();
        if (!workaroundApplied) {
            applyWebViewWorkaround(getContext());
            workaroundApplied = true;
        }
    }

    @Override
    public void destroy() {
        // Set first so subclasses can check it; the view is then detached from its parent and
        // cleared of children before super.destroy.
        destroyed = true;
        ViewUtils.removeFromParent(this);
        removeAllViews();
        super.destroy();
    }

    protected void setPluginState(boolean enabled) {
        // Returns at once on API 18 and later, so the plugin setting changes only on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        if (enabled) {
            getSettings().setPluginState(WebSettings.PluginState.ON);
        } else {
            getSettings().setPluginState(WebSettings.PluginState.OFF);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void configureJavaScript() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    private void configureFileAccess() {
        getSettings().setAllowFileAccess(false);
        getSettings().setAllowContentAccess(false);
        getSettings().setDatabaseEnabled(false);
    }

    // On API 19 only: attaches a 1x1 invisible WebView window once per process
    private void applyWebViewWorkaround(@NonNull final Context context) {

        try {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                WebView webView = new WebView(context.getApplicationContext());
                webView.setBackgroundColor(Color.TRANSPARENT);
                webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);

                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.width = 1;
                params.height = 1;
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
                params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
                params.format = PixelFormat.TRANSPARENT;
                params.gravity = Gravity.START | Gravity.TOP;

                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.addView(webView, params);
            }
        } catch (Exception exception) {
            ErrorReporterProvider.getErrorReporter().onException(exception);
        }
    }

    public String getUserAgent() {
        return getSettings().getUserAgentString();
    }
}
