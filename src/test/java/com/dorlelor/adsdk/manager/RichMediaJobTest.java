/*
 * Drives BannerManager and InterstitialAdManager against AdServerStub under Robolectric and checks
 * what reaches their listeners, which tracking URLs get hit and which activities start. Each test
 * loads a slot and waits with TestSupport.waitFor for the manager's featureHost MraidView. It then
 * calls finishLoading to fire onPageFinished, since the rich banner and the interstitial here wait
 * for that call, while the aol banner does not. Tracking is checked by reading a hit count before
 * the action and waiting for it to grow by one, so hits left by earlier steps do not change the
 * result.
 */
package com.dorlelor.adsdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dorlelor.adsdk.TestSupport;
import com.dorlelor.adsdk.constants.AdError;
import com.dorlelor.adsdk.inner.model.info.PkgReferrerInfo;
import com.dorlelor.adsdk.listener.BannerListener;
import com.dorlelor.adsdk.listener.InterstitialListener;
import com.dorlelor.adsdk.mraid.MraidView;
import com.dorlelor.adsdk.view.LargeNativeAdView;
import com.dorlelor.adsdk.view.ProgressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServerStub;

/**
 * Rich-media banners and interstitials, and the banner view rules; a web view's page loads are
 * played by calling its WebViewClient, as Robolectric runs no pages.
 */
@RunWith(RobolectricTestRunner.class)
public class RichMediaJobTest {
    /**
     * Returned by TestSupport.reset() before each test; only its tracking hits are read here.
     */
    private AdServerStub stub;
    private Activity activity;
    private Application app;
    /**
     * A fresh recorder per test, as JUnit makes a new instance of the class for each test method.
     */
    private final Banners banners = new Banners();

    @Before
    public void setUp() throws Exception {
        stub = TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = activity.getApplication();
    }

    /**
     * The listener is set before loadAd so that callbacks from the load reach it; the size array
     * is width then height, as in 320 by 50.
     */
    private BannerManager banner(int width, int height, String slot) throws Exception {
        BannerManager manager = new BannerManager(activity, new int[]{width, height});
        manager.setListener(banners);
        manager.loadAd(slot);
        return manager;
    }

    private static WebView pageOf(MraidView view) {
        return TestSupport.find(view, WebView.class);
    }

    /**
     * Passes about:blank as the finished URL; the rich banner reaches the listener, and the
     * interstitial becomes ready, only after this call.
     */
    private static void finishLoading(MraidView view) {
        WebView page = pageOf(view);
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
    }

    @Test
    public void richBannerShowsWhenLoadedAndRedirectsItsClickToTheStore() throws Exception {
        BannerManager manager = banner(320, 50, "banner-rich");
        TestSupport.waitFor(() -> manager.featureHost != null);
        MraidView view = manager.featureHost;
        // Nothing is handed over yet: the page is in the WebView but has not finished.
        assertTrue(banners.views.isEmpty());
        // The HTML given to the WebView must hold the injected mraid object and the creative's
        // link to /click/r1.
        String page = shadowOf(pageOf(view)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("window.mraid=") && page.contains("/click/r1"));
        finishLoading(view);
        assertSame(view, banners.views.get(0));

        // Puts the view in the activity window, which the decor-view searches below look in.
        activity.setContentView(view);
        WebView web = pageOf(view);
        int clicks = TestSupport.hitsOf(stub, "/track/click/r1");
        // Acts as a tap on the creative's link: the SDK hits the click tracker and shows a
        // ProgressView while it follows the redirect.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://api.adplatform.example/click/r1");
        TestSupport.waitFor(() -> TestSupport.hitsOf(stub, "/track/click/r1") == clicks + 1);
        assertNotNull(TestSupport.find(activity.getWindow().getDecorView(), ProgressView.class));
        TestSupport.followRedirect(app);

        // AdServerStub answers /click/r1 with a 302 to the Play store page. The expected intent is
        // a market: URI with the same query, id=com.example.shop plus the encoded referrer. The
        // decoded referrer, utm_source=adsdk&utm_campaign=r1, is then stored for that package.
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.shop&referrer=utm_source%3Dadsdk%26utm_campaign%3Dr1",
                market.getDataString());
        assertNull(TestSupport.find(activity.getWindow().getDecorView(), ProgressView.class));
        assertEquals("utm_source=adsdk&utm_campaign=r1", PkgReferrerInfo.getInstance().getValue("com.example.shop"));
    }

    @Test
    public void autoRefreshLoadsTheNextBannerAfterTheServedInterval() throws Exception {
        BannerManager manager = banner(320, 50, "banner-rich");
        manager.setAutoRefresh(true);
        TestSupport.waitFor(() -> manager.featureHost != null);
        MraidView first = manager.featureHost;
        finishLoading(first);
        assertEquals(1, banners.views.size());
        // The next MraidView is built before the refresh interval passes, but finishing its page
        // does not yet reach the listener.
        TestSupport.waitFor(() -> manager.featureHost != first);
        finishLoading(manager.featureHost);
        // 29 s of idle main-looper time hand over nothing and 2 more, 31 s in total, deliver the
        // second banner, so the served interval lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(1, banners.views.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, banners.views.size());
    }

    @Test
    public void aolBannerIsHandedOverBeforeItsPageLoads() throws Exception {
        int impressions = TestSupport.hitsOf(stub, "/track/impression/r2");
        int clicks = TestSupport.hitsOf(stub, "/track/click/r2");
        banner(320, 50, "banner-aol");
        // No finishLoading here: this banner reaches the listener before its page ends.
        TestSupport.waitFor(() -> !banners.views.isEmpty());
        assertTrue(banners.views.get(0) instanceof MraidView);
        // shown in the window, it counts an impression, not a click
        activity.setContentView(banners.views.get(0));
        TestSupport.waitFor(() -> TestSupport.hitsOf(stub, "/track/impression/r2") == impressions + 1);
        assertEquals(clicks, TestSupport.hitsOf(stub, "/track/click/r2"));
    }

    @Test
    public void shortHtmlIsNoFill() throws Exception {
        banner(320, 50, "banner-short");
        // Waits on the error field, since no view arrives for this slot.
        TestSupport.waitFor(() -> banners.error != null);
        assertEquals(AdError.ERROR_NO_FILL.getText(), banners.error);
    }

    @Test
    public void bannerHeightChoosesTheNativeView() throws Exception {
        banner(320, 250, "banner-large");
        TestSupport.waitFor(() -> !banners.views.isEmpty());
        assertTrue(banners.views.get(0) instanceof LargeNativeAdView);

        // views already holds the large view, so this load is awaited through error, which starts
        // null in the fresh Banners; a 90-high banner gives an error where a 250-high one gave a
        // LargeNativeAdView.
        banner(320, 90, "banner-small");
        TestSupport.waitFor(() -> banners.error != null);
        assertEquals(AdError.ERROR_UNKNOW_ERROR_DRAW_BANNER.getText(), banners.error);
    }

    @Test
    public void richInterstitialIsReadyOnceLoadedAndShowsOverTheActivity() throws Exception {
        InterstitialAdManager manager = new InterstitialAdManager(activity, "interstitial-rich");
        // A one-element array, because the anonymous listener cannot assign to a local variable.
        final int[] loaded = new int[1];
        manager.setListener(new InterstitialListener() {
            @Override
            public void onAdLoaded() {
                loaded[0]++;
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdError(String error) {
            }

            @Override
            public void onAdClicked() {
            }
        });
        manager.loadAd("interstitial-rich");
        TestSupport.waitFor(() -> manager.featureHost != null);
        // The MraidView exists but its page has not finished, so the ad is not ready.
        assertFalse(manager.isAdReady());
        finishLoading(manager.featureHost);
        assertEquals(1, loaded[0]);
        assertTrue(manager.isAdReady());

        int impressions = TestSupport.hitsOf(stub, "/track/impression/ir1");
        int clicks = TestSupport.hitsOf(stub, "/track/click/ir1");
        manager.showInterstitial();
        // showInterstitial puts this same MraidView into the activity window, where it counts one
        // impression and no click.
        assertSame(manager.featureHost, TestSupport.find(activity.getWindow().getDecorView(), MraidView.class));
        TestSupport.waitFor(() -> TestSupport.hitsOf(stub, "/track/impression/ir1") == impressions + 1);
        assertEquals(clicks, TestSupport.hitsOf(stub, "/track/click/ir1"));

        // without a package the ad's links open directly; tel only as a supported feature
        WebView web = pageOf(manager.featureHost);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://open?url=tel%3A123");
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
        // A plain http link starts an activity with that URL as its data.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://api.adplatform.example/landing/ir1");
        assertEquals("http://api.adplatform.example/landing/ir1", shadowOf(app).getNextStartedActivity().getDataString());
    }


    /**
     * Records each banner view in delivery order and keeps only the latest error text; clicks are
     * ignored.
     */
    static class Banners implements BannerListener {
        final List<View> views = new ArrayList<>();
        String error;

        @Override
        public void onAdLoaded(View view) {
            views.add(view);
        }

        @Override
        public void onAdError(String error) {
            this.error = error;
        }

        @Override
        public void onAdClicked() {
        }
    }
}
