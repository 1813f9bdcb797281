/*
 * Runs every public ad facade once, in order, against the local stub server under Robolectric,
 * printing each callback. Every load is followed by await, which pumps the main looper until
 * Printer has counted one more answering callback. The shared counters answers and awaited pair
 * each load with its answer, so the code must set the listener, load, and await before starting
 * the next load. showScreen reads the intent that the preceding show call started, so it must
 * follow that call directly. The stub is stopped in the finally block even when a wait times out.
 */
package com.dorlelor.adsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlelor.adsdk.AdsWallActivity;
import com.dorlelor.adsdk.InterstitialAdActivity;
import com.dorlelor.adsdk.VideoAdActivity;
import com.dorlelor.adsdk.listener.AdsWallListener;
import com.dorlelor.adsdk.listener.BannerListener;
import com.dorlelor.adsdk.listener.InterstitialListener;
import com.dorlelor.adsdk.listener.MultipleListener;
import com.dorlelor.adsdk.listener.NativeListener;
import com.dorlelor.adsdk.listener.RewardVideoListener;
import com.dorlelor.adsdk.mediation.PingStartAdsWall;
import com.dorlelor.adsdk.mediation.PingStartBanner;
import com.dorlelor.adsdk.mediation.PingStartInterstitial;
import com.dorlelor.adsdk.mediation.PingStartMultiple;
import com.dorlelor.adsdk.mediation.PingStartNative;
import com.dorlelor.adsdk.mediation.PingStartVideo;
import com.dorlelor.adsdk.model.BaseNativeAd;
import com.dorlelor.adsdk.model.PingStartReward;
import com.dorlelor.adsdk.util.ViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServerStub;

/**
 * Plays the app under Robolectric: starts the ad server stand-in, points the SDK at it, loads each
 * public facade from one Activity and prints what the callbacks hand back. Where the SDK asks
 * Android to start one of its screens, it builds that screen from the started intent, prints what
 * it shows and closes it. Run it with: mvn -B -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * Host passed to every facade; the intents the SDK starts through it are read back from its
     * application in showScreen.
     */
    private Activity activity;
    /**
     * Count of answering callbacks so far (a loaded ad or an error), raised by Printer.print from
     * callbacks run on the main looper.
     */
    private int answers;
    /**
     * Count of loads waited for so far; await returns once answers has caught up with it.
     */
    private int awaited;

    @Test
    public void run() throws Exception {
        AdServerStub stub = new AdServerStub(0, Paths.get("stubs/inventory.json"));
        // Must run before any facade is built, so every request of the run reaches the stub.
        stub.useAsProxy();
        // setup() takes the host through create, start and resume, so the facades get a live,
        // resumed activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            // Each placement is loaded and awaited before the next one starts. A placement that
            // fails still answers through onAdError, so its await returns too.
            for (String placement : new String[]{"banner-small", "banner-large", "banner-aol", "banner-failing"}) {
                PingStartBanner banner = new PingStartBanner(activity, placement);
                banner.setAdListener(new Printer(placement));
                banner.loadBanner();
                await();
            }

            PingStartNative nativeAd = new PingStartNative(activity, "native");
            nativeAd.setAdListener(new Printer("native"));
            nativeAd.loadAd();
            await();

            PingStartMultiple multiple = new PingStartMultiple(activity, "multiple", 3);
            multiple.setListener(new Printer("multiple"));
            multiple.loadAd();
            await();

            PingStartInterstitial interstitial = new PingStartInterstitial(activity, "interstitial");
            interstitial.setSupportVideo(true);
            interstitial.setAdListener(new Printer("interstitial"));
            // the first load brings the display ad and caches the video, the second finds the video
            for (int round = 0; round < 2; round++) {
                interstitial.loadAd();
                await();
                // The load has already answered, but work can go on afterwards. The sleep gives
                // that work time to post its results, and idle runs them on the main looper before
                // showAd.
                Thread.sleep(500);
                idle();
                interstitial.showAd();
                // Must come right after showAd, because it consumes the intent that showAd
                // started.
                showScreen(InterstitialAdActivity.class);
            }

            PingStartAdsWall wall = new PingStartAdsWall(activity, "adswall");
            wall.setAdListener(new Printer("ads wall"));
            wall.loadAd();
            await();
            wall.show();
            showScreen(AdsWallActivity.class);

            // Initializes before the listener is set and the video is loaded, in that order.
            PingStartVideo.initializeRewardedVideo(activity);
            PingStartVideo.setRewardedVideoListener(new Printer("video"));
            PingStartVideo.loadRewardedVideo("video-reward");
            await();
            PingStartVideo.showRewardedVideo();
            showScreen(VideoAdActivity.class);
        } finally {
            // Runs even when await throws, so the stub never outlives the test.
            stub.stop();
        }
    }

    /** Builds the screen that the SDK asked Android to start, prints its texts, and leaves it with the back key. */
    private <T extends Activity> void showScreen(Class<T> type) {
        // Takes, and removes from the shadow's queue, the oldest intent started from the
        // application, so each call pairs with one show call.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        // Building from that intent gives the screen the same extras the SDK put into it.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        View root = screen.get().getWindow().getDecorView();
        for (View view : ViewUtils.collectViews(new ArrayList<View>(), root)) {
            if (view instanceof ListView) {
                // lays out the list's rows, as a device does when it draws the screen
                shadowOf((ListView) view).populateItems();
            }
        }
        System.out.println("  " + type.getSimpleName() + " shows " + texts(root));
        // Goes through the screen's own back handling, as a user would. The remaining lifecycle
        // steps then run its onDestroy, where the SDK screens do their close work.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        // Runs whatever closing posted to the main looper, so close callbacks print before the
        // next facade starts.
        idle();
    }

    /** Runs the main looper until a callback has answered the last load, which may have answered at once. */
    private void await() throws Exception {
        // Raised before the loop, so a load whose callback already answered (for example answers
        // is 5 when awaited becomes 5) skips the loop entirely.
        awaited++;
        // Fifteen seconds from now; past this the run fails with "no answer" instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (answers < awaited) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no answer");
            }
            // idle runs the callbacks posted to the main looper; the short sleep lets background
            // threads make progress between passes.
            idle();
            Thread.sleep(10);
        }
    }

    private static void idle() {
        // Runs the tasks that are due on the main looper, on the calling thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(View root) {
        // Used both for whole screens and for a loaded banner view; texts come in the order
        // collectViews returns them.
        List<String> texts = new ArrayList<>();
        for (View view : ViewUtils.collectViews(new ArrayList<View>(), root)) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** Prints every callback of one facade; a loaded ad or an error answers its load. */
    private class Printer implements BannerListener, NativeListener, MultipleListener, InterstitialListener,
            AdsWallListener, RewardVideoListener {
        /**
         * Prefix of each printed line: the placement or facade that this Printer listens to.
         */
        private final String name;

        Printer(String name) {
            this.name = name;
        }

        /**
         * Only callbacks that end a load pass true; clicks and closes pass false, because counting
         * them would let a later await return before its load answered.
         */
        private void print(String callback, boolean answer) {
            System.out.println(name + " " + callback);
            answers += answer ? 1 : 0;
        }

        /**
         * Banner answer: prints the view's class and every text inside it.
         */
        public void onAdLoaded(View view) {
            print("onAdLoaded: " + view.getClass().getSimpleName() + " " + texts(view), true);
        }

        public void onAdLoaded(BaseNativeAd ad) {
            print("onAdLoaded: " + ad.getTitle() + " / " + ad.getDescription() + " / " + ad.getCategory() + " / "
                    + ad.getAdCallToAction() + " / " + ad.getIconUrl() + " / " + ad.getCoverImageUrl() + " / "
                    + ad.getNetworkName(), true);
        }

        /**
         * Multiple answer: prints how many ads arrived and their titles.
         */
        public void onAdLoaded(List<BaseNativeAd> ads) {
            List<String> titles = new ArrayList<>();
            for (BaseNativeAd ad : ads) {
                titles.add(ad.getTitle());
            }
            print("onAdLoaded: " + ads.size() + " ads " + titles, true);
        }

        /**
         * One method serves every listener here that declares a no-argument onAdLoaded, such as
         * InterstitialListener.
         */
        public void onAdLoaded() {
            print("onAdLoaded", true);
        }

        /**
         * Counts as the answer to the rewarded video load.
         */
        public void onVideoLoaded() {
            print("onVideoLoaded", true);
        }

        /**
         * Counts as an answer, so a failed load ends its await just as a loaded ad does.
         */
        public void onAdError(String error) {
            print("onAdError: " + error, true);
        }

        public void onAdClicked() {
            print("onAdClicked", false);
        }

        public void onAdClosed() {
            print("onAdClosed", false);
        }

        public void onVideoStarted() {
            print("onVideoStarted", false);
        }

        /**
         * Prints the reward the video screen reports when playback completes.
         */
        public void onVideoCompleted(PingStartReward reward) {
            print("onVideoCompleted: " + reward.getAmount() + " " + reward.getType(), false);
        }

        public void onVideoAdClosed() {
            print("onVideoAdClosed", false);
        }
    }
}
