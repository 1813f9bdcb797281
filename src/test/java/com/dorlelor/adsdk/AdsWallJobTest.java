/*
 * Drives the ads wall through its facade against the AdServerStub that TestSupport.reset returns
 * before each test. A test loads a placement, starts the wall screen from the served ads, and
 * checks the listener callbacks and the tracking paths the stub has recorded. Recorder implements
 * AdsWallListener and keeps each callback as a field for the assertions.
 */
package com.dorlelor.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dorlelor.adsdk.constants.SdkConfig;
import com.dorlelor.adsdk.listener.AdsWallListener;
import com.dorlelor.adsdk.mediation.PingStartAdsWall;
import com.dorlelor.adsdk.view.AdCardView;
import com.dorlelor.adsdk.view.BackButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import adserver.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class AdsWallJobTest {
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

    @Test
    public void wallListsTheServedAdsAndReportsShownClickAndClose() throws Exception {
        PingStartAdsWall wall = new PingStartAdsWall(activity, "adswall");
        wall.setAdListener(recorder);
        assertFalse(wall.isAdReady());
        wall.loadAd();
        // The wait ends on either callback, so a failed load fails the next assertion instead of
        // hanging the test.
        TestSupport.waitFor(() -> recorder.loaded || recorder.error != null);
        assertTrue(wall.isAdReady());

        // Hits are counted from here, so the impression check below only looks at requests made
        // after the wall is shown.
        int before = stub.hits().size();
        wall.show();
        // show starts AdsWallActivity through the application. Robolectric only records the start,
        // so the test builds the screen itself from the recorded intent, which carries the three
        // served ads.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(3, intent.getParcelableArrayListExtra("ads").size());
        AdsWallActivity screen = Robolectric.buildActivity(AdsWallActivity.class, intent).setup().get();
        ListView list = TestSupport.find(screen.getWindow().getDecorView(), ListView.class);
        // The ListView has no child rows until populateItems asks its adapter for them.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertTrue(row instanceof AdCardView);
        assertEquals(Arrays.asList("Music Box", "Songs for every mood", "Listen"), TestSupport.texts(row));
        // every bound row reports its ad as shown, a row bound again reports it again
        TestSupport.waitFor(() -> stub.hits().subList(before, stub.hits().size()).containsAll(Arrays.asList(
                "/track/impression/w1", "/track/impression/w2", "/track/impression/w3")));

        // the second row's button: the store page of the second ad
        list.getChildAt(1).findViewWithTag("action1").performClick();
        // Idling the main looper runs whatever the click queued on the main thread before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.example.fitness", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(recorder.clicked);

        TestSupport.find(screen.getWindow().getDecorView(), BackButton.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorder.closed);
        assertTrue(screen.isFinishing());

        wall.destroy();
        assertFalse(wall.isAdReady());
    }

    @Test
    public void eventsWithoutAPositionReachNoAd() throws Exception {
        PingStartAdsWall wall = new PingStartAdsWall(activity, "adswall");
        wall.setAdListener(recorder);
        wall.loadAd();
        TestSupport.waitFor(() -> recorder.loaded);
        wall.show();
        // The wall's own start intent is taken off the queue, so the null check below only sees
        // what the broadcasts start.
        shadowOf(app).getNextStartedActivity();

        // A broadcast with the wall's callback action and the click type but no position must
        // reach no ad: no click is reported and no activity is opened.
        Intent click = new Intent(SdkConfig.ACTION_CALLBACK_ADSWALL.getText())
                .putExtra(SdkConfig.ACTION_CALLBACK_TYPE_ADSWALL.getText(), SdkConfig.ACTION_CALLBACK_CLICK_ADSWALL.getText());
        app.sendBroadcast(click);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(recorder.clicked);
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // Position 2 is zero-based, so the same broadcast with this extra opens the landing page
        // of the third ad, w3.
        app.sendBroadcast(new Intent(click).putExtra(SdkConfig.ACTION_CALLBACK_ADSWALL_EXTRA_POSITION.getText(), 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://api.adplatform.example/landing/w3", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void noFillIsReported() throws Exception {
        // The nofill placement makes the load end in onAdError with "No fill", and the wall stays
        // not ready.
        PingStartAdsWall wall = new PingStartAdsWall(activity, "nofill");
        wall.setAdListener(recorder);
        wall.loadAd();
        TestSupport.waitFor(() -> recorder.error != null);
        assertEquals("No fill", recorder.error);
        assertFalse(wall.isAdReady());
    }

    /**
     * The fields are read only after TestSupport.waitFor returns, so each callback just sets its
     * flag or message.
     */
    static class Recorder implements AdsWallListener {
        boolean loaded;
        boolean closed;
        boolean clicked;
        String error;

        @Override
        public void onAdLoaded() {
            loaded = true;
        }

        @Override
        public void onAdClosed() {
            closed = true;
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
