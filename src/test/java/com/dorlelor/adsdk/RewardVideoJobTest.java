/*
 * Drives the rewarded-video flow end to end under Robolectric, with the SDK's requests answered by
 * AdServerStub. PingStartVideo loads a unit, the video downloads into files/video, and
 * showRewardedVideo starts VideoAdActivity. The test then plays the VideoView by calling its
 * shadow's listeners directly. Recorder collects the listener callbacks, and newHits counts the
 * stub's tracking requests made after a given point. The calls follow the order initialize, set
 * listener, load, show. Answers arrive on other threads, so progress relies on TestSupport.waitFor
 * and on idling the main looper.
 */
package com.dorlelor.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.VideoView;

import com.dorlelor.adsdk.inner.model.AdVideoResponse;
import com.dorlelor.adsdk.inner.model.info.VideoInfo;
import com.dorlelor.adsdk.listener.RewardVideoListener;
import com.dorlelor.adsdk.manager.RewardVideoManager;
import com.dorlelor.adsdk.mediation.PingStartVideo;
import com.dorlelor.adsdk.model.PingStartReward;
import com.dorlelor.adsdk.view.CloseView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import adserver.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoJobTest {
    /**
     * VideoInfo maps this remote video URL to the local path of the downloaded file.
     */
    private static final String VIDEO_FILE = "http://api.adplatform.example/video/vr1.mp4";
    private AdServerStub stub;
    private Application app;
    /**
     * JUnit builds a new test instance for each test method, so every test starts with an empty
     * Recorder.
     */
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        stub = TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private void load() throws Exception {
        PingStartVideo.initializeRewardedVideo(app);
        PingStartVideo.setRewardedVideoListener(recorder);
        PingStartVideo.loadRewardedVideo("video-reward");
        // Waits for either a load or an error, so a failed load ends the wait instead of timing
        // out.
        TestSupport.waitFor(() -> recorder.loaded > 0 || recorder.error != null);
    }

    /**
     * showRewardedVideo only records the start intent under Robolectric. The test checks that the
     * intent targets VideoAdActivity, then builds the activity from it and runs it through create,
     * start and resume.
     */
    private ActivityController<VideoAdActivity> show() {
        PingStartVideo.showRewardedVideo();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoAdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VideoAdActivity.class, intent).setup();
    }

    /**
     * Counts the hits recorded after index "before" that start with path. Because this is a prefix
     * match, hits with query strings count too. With before 3 and 8 hits, only the last 5 are
     * checked.
     */
    private int newHits(int before, String path) {
        int count = 0;
        for (String hit : stub.hits().subList(before, stub.hits().size())) {
            count += hit.startsWith(path) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void videoLoadsPlaysRewardsAndCloses() throws Exception {
        load();
        assertTrue(PingStartVideo.hasRewardedVideo());
        File file = new File(VideoInfo.getInstance().getValue(VIDEO_FILE));
        // The cached file is named after the last URL segment without ".mp4", so the video is
        // stored at files/video/vr1.
        assertEquals(new File(app.getFilesDir(), "video/vr1"), file);
        assertTrue(file.length() > 0);
        // The template page is also stored in VideoInfo, arriving after the load callback, so the
        // test waits until its value is non-empty.
        TestSupport.waitFor(() -> !VideoInfo.getInstance().getValue("http://api.adplatform.example/template/vr1.html").isEmpty());

        int before = stub.hits().size();
        ActivityController<VideoAdActivity> screen = show();
        VideoView video = TestSupport.find(screen.get().getWindow().getDecorView(), VideoView.class);
        assertEquals(file.getAbsolutePath(), shadowOf(video).getVideoPath());
        // Calling onPrepared directly stands in for playback starting, and the activity reports
        // onVideoStarted.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(recorder.started);
        // the video ends before the tick of its 8th second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7500));
        // Completion grants the reward from the ad's reward object: type gems, amount 25.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals("gems", recorder.reward.getType());
        assertEquals(25, recorder.reward.getAmount());
        String track = "/track/video/vr1/";
        for (String event : new String[]{"start", "first_quartile", "midpoint", "third_quartile", "complete"}) {
            String path = track + event;
            // Each event must be hit exactly once after the screen opened. With "== 1", a repeated
            // report also keeps the wait from succeeding.
            TestSupport.waitFor(() -> newHits(before, path) == 1);
        }
        // Completion reports played=8 of total=8, although the clock moved only 7.5 s.
        TestSupport.waitFor(() -> newHits(before, track + "playtime?played=8&total=8") == 1);

        // the end card: the stored template page with its click and close actions
        WebView endCard = TestSupport.find(screen.get().getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(endCard).getLastLoadDataWithBaseURL().data.contains("nbt://click"));
        // Passing the click URL to the end card's client starts the click redirect. followRedirect
        // then feeds the stub's Location to RedirectManager's web view. After that, onAdClicked is
        // reported and the store page is started.
        shadowOf(endCard).getWebViewClient().shouldOverrideUrlLoading(endCard, "nbt://click");
        TestSupport.followRedirect(app);
        assertTrue(recorder.clicked);
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://details?id=com.example.castle"));

        // The close action finishes the activity. onVideoAdClosed is only checked after the
        // destroy lifecycle step.
        shadowOf(endCard).getWebViewClient().shouldOverrideUrlLoading(endCard, "nbt://close");
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertTrue(recorder.closed);
        // the close loads the next ad of the unit
        TestSupport.waitFor(PingStartVideo::hasRewardedVideo);
    }

    @Test
    public void aClickWhoseRedirectEndsAfterTheCloseOpensTheAdsStorePage() throws Exception {
        load();
        ActivityController<VideoAdActivity> screen = show();
        VideoView video = TestSupport.find(screen.get().getWindow().getDecorView(), VideoView.class);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        WebView endCard = TestSupport.find(screen.get().getWindow().getDecorView(), WebView.class);
        shadowOf(endCard).getWebViewClient().shouldOverrideUrlLoading(endCard, "nbt://click");
        // Click, then close at once, without playing the redirect. The store page must still open
        // once the redirect gives up.
        shadowOf(endCard).getWebViewClient().shouldOverrideUrlLoading(endCard, "nbt://close");
        screen.pause().stop().destroy();
        // the redirect times out after the close
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.castle", store.getDataString());
    }

    @Test
    public void destroyWhileTheVideoDownloadsDropsTheAd() throws Exception {
        PingStartVideo.initializeRewardedVideo(app);
        PingStartVideo.setRewardedVideoListener(recorder);
        PingStartVideo.loadRewardedVideo("video-reward");
        // Waits until the ad response is held, but does not wait for the video download, then
        // destroys the manager.
        TestSupport.waitFor(() -> RewardVideoManager.getCurrentAd() != null);
        RewardVideoManager.destroy();
        // the download answers after the destroy
        Thread.sleep(500);
        // The sleep lets the late download answer arrive, and idling delivers it. The ad must not
        // become available afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PingStartVideo.hasRewardedVideo());
    }

    @Test
    public void aFailedVideoDownloadIsAnErrorAndAVideoUrlNeedsNoMp4Ending() throws Exception {
        PingStartVideo.initializeRewardedVideo(app);
        PingStartVideo.setRewardedVideoListener(recorder);
        // This unit's video download fails, and the failure must reach onAdError.
        PingStartVideo.loadRewardedVideo("video-broken");
        TestSupport.waitFor(() -> recorder.error != null);

        PingStartVideo.loadRewardedVideo("video-plain");
        TestSupport.waitFor(() -> recorder.loaded > 0);
        // The video URL has no ".mp4" ending, and its file is still stored, as files/video/vr3.
        assertEquals(new File(app.getFilesDir(), "video/vr3").getAbsolutePath(),
                VideoInfo.getInstance().getValue("http://api.adplatform.example/video/vr3"));
    }

    @Test
    public void skippingReportsThePartPlayedAndGivesNoReward() throws Exception {
        load();
        int before = stub.hits().size();
        ActivityController<VideoAdActivity> screen = show();
        VideoView video = TestSupport.find(screen.get().getWindow().getDecorView(), VideoView.class);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // 5.5 s passes the vast skip offset of 5, so the close view can end the video early.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        TestSupport.find(screen.get().getWindow().getDecorView(), CloseView.class).performClick();
        assertNull(recorder.reward);
        // No completion fires, so there is no reward. The playtime hit reports played=6 of
        // total=8.
        TestSupport.waitFor(() -> newHits(before, "/track/video/vr1/playtime?played=6&total=8") == 1);
    }

    @Test
    public void aSecondLoadIsRefusedWhileTheFirstHoldsTheAd() throws Exception {
        load();
        AdVideoResponse first = RewardVideoManager.getCurrentAd();
        PingStartVideo.loadRewardedVideo("video-reward");
        // Gives any response to the second load time to arrive. Then the held ad must be the same
        // object, and the load count must stay at 1.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, RewardVideoManager.getCurrentAd());
        assertEquals(1, recorder.loaded);
    }

    @Test
    public void noVideoIsNoFillAndCallsBeforeInitializeDoNothing() throws Exception {
        // Before initializeRewardedVideo, a load does nothing and leaves no ad.
        PingStartVideo.loadRewardedVideo("video-reward");
        assertFalse(PingStartVideo.hasRewardedVideo());

        PingStartVideo.initializeRewardedVideo(app);
        PingStartVideo.setRewardedVideoListener(recorder);
        PingStartVideo.loadRewardedVideo("nofill");
        TestSupport.waitFor(() -> recorder.error != null);
        // A unit with no video answers with the error text "No fill".
        assertEquals("No fill", recorder.error);
    }

    @Test
    public void cacheOverFiftyMegabytesLosesItsFirstHalfOnlyWithMoreThanFiveFiles() throws Exception {
        File dir = new File(app.getFilesDir(), "video");
        dir.mkdirs();
        for (int i = 0; i < 5; i++) {
            bigFile(new File(dir, "old" + i));
        }
        load();
        assertEquals(6, dir.list().length);

        RewardVideoManager.destroy();
        // Removes both the file and its VideoInfo entry, so the video is absent from the cache for
        // the next load.
        new File(VideoInfo.getInstance().getValue(VIDEO_FILE)).delete();
        VideoInfo.getInstance().remove(VIDEO_FILE);
        // Resets the counter so the wait below sees only the second load.
        recorder.loaded = 0;
        bigFile(new File(dir, "old5"));
        bigFile(new File(dir, "old6"));
        PingStartVideo.setRewardedVideoListener(recorder);
        PingStartVideo.loadRewardedVideo("video-reward");
        TestSupport.waitFor(() -> recorder.loaded > 0);
        // 7 files before the download: the first 4 go, then the video comes again
        assertEquals(4, dir.list().length);
    }

    /**
     * setLength sizes the file to 11 MB without writing content, which is enough for the cache's
     * size rule.
     */
    private static void bigFile(File file) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(11L * 1024 * 1024);
        }
    }


    /**
     * Records listener callbacks for the test to read. loaded is a count rather than a flag, so a
     * second load would show up.
     */
    static class Recorder implements RewardVideoListener {
        int loaded;
        boolean started;
        boolean clicked;
        boolean closed;
        PingStartReward reward;
        String error;

        @Override
        public void onVideoCompleted(PingStartReward pingStartReward) {
            reward = pingStartReward;
        }

        @Override
        public void onVideoStarted() {
            started = true;
        }

        @Override
        public void onVideoLoaded() {
            loaded++;
        }

        @Override
        public void onVideoAdClosed() {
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
