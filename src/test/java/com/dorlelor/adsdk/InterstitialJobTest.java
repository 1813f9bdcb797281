/*
 * Exercises the interstitial facade against the AdServerStub. In one test a native ad is loaded,
 * shown on InterstitialAdActivity, kept through a recreate, clicked and closed. In the other, a
 * video ad cached by an earlier load is shown from its cached file and opens its landing page in
 * PingStartBrowser. The show helper calls showAd, checks that the started intent names
 * InterstitialAdActivity, and builds that screen from the intent, because Robolectric only records
 * started activities. Recorder counts loads and closes, so repeated callbacks show up in the
 * assertions.
 */
package com.dorlelor.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.VideoView;

import com.dorlelor.adsdk.inner.model.NewAdResponse.AdsBean.VideoBean;
import com.dorlelor.adsdk.inner.model.info.VideoInfo;
import com.dorlelor.adsdk.listener.InterstitialListener;
import com.dorlelor.adsdk.mediation.PingStartInterstitial;
import com.dorlelor.adsdk.model.BaseNativeAd;
import com.dorlelor.adsdk.util.AesCipher;
import com.dorlelor.adsdk.util.MediaCache;
import com.dorlelor.adsdk.view.ActionButton;
import com.dorlelor.adsdk.view.CloseView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import adserver.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class InterstitialJobTest {
    private AdServerStub stub;
    private Activity activity;
    private Application app;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        stub = TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = activity.getApplication();
    }

    private ActivityController<InterstitialAdActivity> show(PingStartInterstitial interstitial) {
        interstitial.showAd();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup();
    }

    @Test
    public void nativeInterstitialShowsReportsAndClosesOnce() throws Exception {
        PingStartInterstitial interstitial = new PingStartInterstitial(activity, "interstitial");
        interstitial.setAdListener(recorder);
        interstitial.loadAd();
        TestSupport.waitFor(() -> recorder.loaded > 0 || recorder.error != null);
        assertTrue(interstitial.isAdReady());

        // Counting before the show lets the wait below ask for exactly one impression from the
        // shown screen.
        int impressions = TestSupport.hitsOf(stub, "/track/impression/i1");
        ActivityController<InterstitialAdActivity> screen = show(interstitial);
        InterstitialAdActivity shown = screen.get();
        assertTrue(TestSupport.texts(shown.getWindow().getDecorView())
                .containsAll(java.util.Arrays.asList("Trip Planner", "Plan trips with friends", "Plan now", "AD", "Close")));
        TestSupport.waitFor(() -> TestSupport.hitsOf(stub, "/track/impression/i1") == impressions + 1);
        // a configuration change recreates the screen: neither closed nor shown again
        screen.recreate();
        // recreate makes a new activity instance, so the views are looked up on the new one.
        shown = screen.get();
        // Idling the looper and sleeping briefly give any second impression or close caused by the
        // recreate time to arrive before the counts are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(300);
        assertEquals(0, recorder.closed);
        assertEquals(impressions + 1, TestSupport.hitsOf(stub, "/track/impression/i1"));

        TestSupport.find(shown.getWindow().getDecorView(), ActionButton.class).performClick();
        TestSupport.waitFor(() -> recorder.clicked);
        assertEquals("http://api.adplatform.example/landing/i1", shadowOf(app).getNextStartedActivity().getDataString());

        CloseView close = TestSupport.find(shown.getWindow().getDecorView(), CloseView.class);
        // Two taps on Close followed by the end of the lifecycle give three chances to close, and
        // the listener must hear about exactly one.
        close.performClick();
        close.performClick();
        screen.pause().stop().destroy();
        TestSupport.waitFor(() -> recorder.closed > 0);
        // Idling after the first close runs any callback still queued, so a duplicate close would
        // be counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, recorder.closed);
    }

    @Test
    public void cachedVideoIsReadyOnTheNextLoadAndOpensItsLandingPage() throws Exception {
        PingStartInterstitial interstitial = new PingStartInterstitial(activity, "interstitial");
        interstitial.setSupportVideo(true);
        interstitial.setAdListener(recorder);
        interstitial.loadAd();
        String videoFile = "http://api.adplatform.example/video/vi1.mp4";
        // The wait also needs the flag that VideoInfo keeps under the Base64 of the video URL to
        // be true, not just the first load.
        TestSupport.waitFor(() -> recorder.loaded == 1
                && VideoInfo.getInstance().getBooleanValue(AesCipher.encodeBase64(videoFile), false));
        // the first ad is shown too, so that its manager listens to the screens
        show(interstitial);

        interstitial.loadAd();
        TestSupport.waitFor(() -> recorder.loaded == 2);
        // the cached video answers at once: no timeout is left armed behind it
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        // After 31 seconds of main-looper time have passed, no delayed callback may have reported
        // an error.
        assertNull(recorder.error);
        int impressions = TestSupport.hitsOf(stub, "/track/video/vi1/impression");
        int clicks = TestSupport.hitsOf(stub, "/track/video/vi1/click");
        InterstitialAdActivity shown = show(interstitial).get();
        // The ad reaches the screen as a Parcelable extra named "ad", and here it is the
        // VideoBean.
        BaseNativeAd ad = shown.getIntent().getParcelableExtra("ad");
        assertTrue(ad instanceof VideoBean);
        VideoView video = TestSupport.find(shown.getWindow().getDecorView(), VideoView.class);
        // The expected path comes from MediaCache.getCachedFile for the template URL, so the
        // player reads a local file rather than a network URL.
        assertEquals(MediaCache.getCachedFile(app, "http://api.adplatform.example/template/vi1.html").getAbsolutePath(),
                shadowOf(video).getVideoPath());
        TestSupport.waitFor(() -> TestSupport.hitsOf(stub, "/track/video/vi1/impression") == impressions + 1);

        // A video ad's action button opens PingStartBrowser with the landing URL in extra_url, not
        // a plain view intent for that URL.
        TestSupport.find(shown.getWindow().getDecorView(), ActionButton.class).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(PingStartBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://api.adplatform.example/landing/vi1", browser.getStringExtra("extra_url"));
        // the adapter of the first load is gone and opens nothing
        assertNull(shadowOf(app).getNextStartedActivity());
        TestSupport.waitFor(() -> TestSupport.hitsOf(stub, "/track/video/vi1/click") == clicks + 1);
    }

    /**
     * loaded and closed are counters rather than flags, so a test can wait for the second load and
     * can see a duplicate close.
     */
    static class Recorder implements InterstitialListener {
        int loaded;
        int closed;
        String error;
        boolean clicked;

        @Override
        public void onAdLoaded() {
            loaded++;
        }

        @Override
        public void onAdClosed() {
            closed++;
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
