/*
 * Shows the page named by the intent in a web view that fills the window, with a close button in
 * the top right corner that finishes the screen. Before the web view follows a link, the link is
 * checked with StoreUrls; a store link is converted and opened through ApkInstaller.openMarket,
 * and the screen finishes. Any other link loads in place. With no URL the screen finishes at once
 * and builds nothing.
 */
package com.dorlelor.adsdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dorlelor.adsdk.util.ApkInstaller;
import com.dorlelor.adsdk.util.DisplayUtils;
import com.dorlelor.adsdk.util.SdkInitializer;
import com.dorlelor.adsdk.util.StoreUrls;
import com.dorlelor.adsdk.view.CloseView;

/**
 * Shows the landing page given as "extra_url" in a web view; a store link leaves for the store.
 */
public class PingStartBrowser extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkInitializer.init(this);
        // Must run before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String url = getIntent().getStringExtra("extra_url");
        // Covers both a missing extra and an empty one; webView then stays null, which onDestroy
        // checks.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                if (StoreUrls.isMarketUrl(link)) {
                    ApkInstaller.openMarket(PingStartBrowser.this, StoreUrls.toMarketUrl(link));
                    finish();
                    // true tells the web view that the link was handled here, so it does not load
                    // it; false lets it load the link itself.
                    return true;
                }
                return false;
            }
        });
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        CloseView closeView = new CloseView(this);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 48 dp converted to pixels for this display, used for both sides of the button.
        int closeSize = DisplayUtils.dpToPx(48, this);
        // Added after the web view so it is drawn above the page.
        root.addView(closeView, new FrameLayout.LayoutParams(closeSize, closeSize, Gravity.TOP | Gravity.RIGHT));
        setContentView(root);
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate finished early; it is cleared after destroy so a second pass does
        // nothing.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
