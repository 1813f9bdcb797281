/*
 * Checks the banner facade end to end against the AdServerStub. A small banner is loaded,
 * attached, clicked and tracked. Failing placements try their units in turn until the error
 * reaches the listener, an adapter given no size is rejected, and a load still succeeds with the
 * plain proxy property cleared. The load helper waits for the placement's config before asking for
 * the banner, and returns a Recorder that holds both the facade and the result.
 */
package com.dorlelor.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dorlelor.adsdk.adapter.AdBanner;
import com.dorlelor.adsdk.constants.AdError;
import com.dorlelor.adsdk.listener.BannerListener;
import com.dorlelor.adsdk.mediation.CustomEventBanner;
import com.dorlelor.adsdk.mediation.PingStartBanner;
import com.dorlelor.adsdk.view.SmallNativeAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServerStub;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BannerJobTest {
    private AdServerStub stub;
    private Activity activity;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        stub = TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void smallBannerIsServedShownAndClicked() throws Exception {
        PingStartBanner banner = new PingStartBanner(activity, "banner-small");
        banner.setAdListener(recorder);
        banner.loadBanner();
        // Waiting on either the view or an error keeps a failed load from hanging the test.
        TestSupport.waitFor(() -> recorder.view != null || recorder.error != null);

        SmallNativeAdView view = (SmallNativeAdView) recorder.view;
        assertEquals(Arrays.asList("Puzzle Quest", "Match three and win", "Games", "Play"), TestSupport.texts(view));
        // Counts are read before the view is attached to the activity, so the wait below asks for
        // exactly one new impression once the banner is on screen.
        int impressions = TestSupport.hitsOf(stub, "/track/impression/b1");
        int clicks = TestSupport.hitsOf(stub, "/track/click/b1");
        activity.setContentView(view);
        TestSupport.waitFor(() -> TestSupport.hitsOf(stub, "/track/impression/b1") == impressions + 1);

        // A tap anywhere on the banner opens the ad's landing URL and reports the click; the click
        // is then tracked exactly once.
        view.performClick();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("http://api.adplatform.example/landing/b1", intent.getDataString());
        assertTrue(recorder.clicked);
        TestSupport.waitFor(() -> TestSupport.hitsOf(stub, "/track/click/b1") == clicks + 1);
    }

    /**
     * Each call builds its own Recorder and facade, so the results of one placement never mix with
     * those of another.
     */
    private Recorder load(String placement) throws Exception {
        Recorder result = new Recorder();
        PingStartBanner banner = new PingStartBanner(activity, placement);
        banner.setAdListener(result);
        result.banner = banner;
        // here the config arrives before the load is asked for
        Thread.sleep(500);
        // Idling the main looper after the sleep delivers the config callbacks that were queued in
        // the meantime.
        shadowOf(Looper.getMainLooper()).idle();
        banner.loadBanner();
        TestSupport.waitFor(() -> result.view != null || result.error != null);
        return result;
    }

    @Test
    public void failingUnitsFallBackToTheNextOneUntilNoneIsLeft() throws Exception {
        assertTrue(load("banner-fallback").view instanceof SmallNativeAdView);
        // Every unit of banner-failing fails, so once all of them have been tried the facade
        // reports "No fill".
        Recorder failing = load("banner-failing");
        assertEquals("No fill", failing.error);
        // the facade's next load starts again from its first unit
        failing.error = null;
        failing.banner.loadBanner();
        TestSupport.waitFor(() -> failing.error != null);
        assertEquals("No fill", failing.error);
        // A placement the server does not know comes back through onAdError as the message "HTTP
        // 404".
        assertEquals("HTTP 404", load("unknown-placement").error);

        // an adapter given no size reports a configuration error
        final String[] failed = new String[1];
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("publisher_id", "pub-1");
        params.put("slot_id", "banner-small");
        // The params name a publisher and a slot but give no banner size, which AdBanner reports
        // through onBannerFailed with the adapter configuration error text.
        new AdBanner().loadBanner(activity, params, new CustomEventBanner.CustomEventBannerListener() {
            @Override
            public void onBannerLoaded(View view) {
            }

            @Override
            public void onBannerFailed(String message) {
                failed[0] = message;
            }

            @Override
            public void onBannerClicked() {
            }
        });
        assertEquals(AdError.ERROR_ADAPTER_CONFIGURATION_ERROR.getText(), failed[0]);
    }

    @Test
    public void configAndAdsComeOverTls() throws Exception {
        // with no plain proxy set, only the stand-in's TLS side can answer
        String proxy = System.clearProperty("http.proxyHost");
        // The property is put back in finally, so a failing load cannot leave later tests without
        // it.
        try {
            assertTrue(load("banner-small").view instanceof SmallNativeAdView);
        } finally {
            System.setProperty("http.proxyHost", proxy);
        }
    }

    /**
     * Only load sets banner, so a test that builds its facade directly leaves this field null.
     */
    static class Recorder implements BannerListener {
        PingStartBanner banner;
        View view;
        String error;
        boolean clicked;

        @Override
        public void onAdLoaded(View view) {
            this.view = view;
        }

        @Override
        public void onAdError(String error) {
            this.error = error;
        }

        @Override
        public void onAdClicked() {
            clicked = true;
        }
    }
}
