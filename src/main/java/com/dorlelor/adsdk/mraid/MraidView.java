package com.dorlelor.adsdk.mraid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dorlelor.adsdk.mraid.feature.NativeFeatureManager;
import com.dorlelor.adsdk.util.DisplayUtils;
import com.dorlelor.adsdk.util.ViewUtils;
import com.dorlelor.adsdk.view.CloseView;

import org.json.JSONArray;

import java.util.Arrays;

/**
 * Shows a rich-media ad: a web view that loads the ad's HTML behind a small MRAID bridge.
 * mraid.open() and the links of the page go to the action listener; mraid.close() closes the
 * view.
 */
public class MraidView extends FrameLayout {
    private static final String SCHEME = "mraid";
    private static final String BRIDGE = "<script>window.mraid={"
            + "getVersion:function(){return '2.0';},"
            + "getState:function(){return 'default';},"
            + "isViewable:function(){return true;},"
            + "supports:function(f){return window.mraidFeatures.indexOf(f)>=0;},"
            + "addEventListener:function(e,f){if(e==='ready'){setTimeout(f,0);}},"
            + "removeEventListener:function(){},"
            + "open:function(u){location.href='mraid://open?url='+encodeURIComponent(u);},"
            + "close:function(){location.href='mraid://close';}};</script>";

    private final boolean shownFlag;
    private final MraidViewListener listener;
    private final MraidActionListener actionListener;
    private final NativeFeatureManager featureManager;
    private WebView webView;
    private ViewGroup overlay;
    /**
     * Set by the first onPageFinished, so later page loads inside the web view do not report the
     * ad as loaded again.
     */
    private boolean loaded;

    @SuppressLint("SetJavaScriptEnabled")
    public MraidView(Context context, String html, boolean shownFlag, String[] features,
                     MraidViewListener listener, MraidActionListener actionListener, boolean isInterstitial) {
        super(context);
        this.shownFlag = shownFlag;
        this.listener = listener;
        this.actionListener = actionListener;
        this.featureManager = new NativeFeatureManager(features);
        // With no HTML the listener is told at once, during construction, and the web view is
        // never created.
        if (TextUtils.isEmpty(html)) {
            listener.onMraidNoContent(this);
            return;
        }
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // Interstitials get a black background; other placements stay transparent so the host
        // layout shows through.
        webView.setBackgroundColor(isInterstitial ? Color.BLACK : Color.TRANSPARENT);
        webView.setWebViewClient(new MraidWebViewClient());
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A null features array becomes the empty JSON array [], so the bridge's supports() always
        // has an array to search.
        String featureList = new JSONArray(Arrays.asList(features == null ? new String[0] : features)).toString();
        // The feature script goes first so window.mraidFeatures exists before the bridge and the
        // ad's own scripts run.
        webView.loadDataWithBaseURL(null, "<script>window.mraidFeatures=" + featureList + ";</script>" + BRIDGE + html,
                "text/html", "UTF-8", null);
    }

    public NativeFeatureManager getNativeFeatureManager() {
        return featureManager;
    }

    /**
     * Shows the ad at width x height dp over the Activity it was created in, on a dimmed screen
     * with a close control.
     */
    public void show(int width, int height) {
        // The overlay needs an Activity to attach to; with any other context show() does nothing
        // and onMraidShown is not called.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        Context context = getContext();
        FrameLayout frame = new FrameLayout(context);
        // 0xCC000000 is black at alpha 0xCC (204 of 255), about 80 percent opaque.
        frame.setBackgroundColor(0xCC000000);
        // Detached first, since a view can have only one parent.
        ViewUtils.removeFromParent(this);
        // width and height are in dp, converted to pixels and centred in the overlay.
        frame.addView(this, new LayoutParams(DisplayUtils.dpToPx(width, context),
                DisplayUtils.dpToPx(height, context), Gravity.CENTER));
        CloseView closeView = new CloseView(context);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // A 48 dp square close control in the top right corner of the overlay.
        int closeSize = DisplayUtils.dpToPx(48, context);
        frame.addView(closeView, new LayoutParams(closeSize, closeSize, Gravity.TOP | Gravity.RIGHT));
        // Kept so close() removes the whole overlay, close button included, and not just this
        // view.
        overlay = frame;
        ((Activity) context).addContentView(frame, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onMraidShown(this);
    }

    private void close() {
        // If show() never ran there is no overlay, so the view itself is detached from whatever
        // holds it. The listener then gets the "hidden" state.
        ViewUtils.removeFromParent(overlay != null ? overlay : this);
        overlay = null;
        listener.onMraidClose("hidden");
    }

    private class MraidWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (!loaded) {
                loaded = true;
                listener.onMraidLoaded(MraidView.this);
                listener.onMraidViewLoaded(MraidView.this, shownFlag);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (SCHEME.equals(uri.getScheme())) {
                if ("open".equals(uri.getHost())) {
                    // getQueryParameter decodes the value that the bridge's open() encoded.
                    String target = uri.getQueryParameter("url");
                    listener.onMraidOpen(target);
                    actionListener.handleClick(target);
                } else if ("close".equals(uri.getHost())) {
                    close();
                }
            } else {
                actionListener.handleClick(url);
            }
            // Returning true for every URL keeps the web view on the ad's page; all navigation is
            // handled here or by the listeners.
            return true;
        }
    }
}
