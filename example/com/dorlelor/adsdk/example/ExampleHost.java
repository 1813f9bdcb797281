package com.dorlelor.adsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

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
import com.dorlelor.adsdk.service.OptimizeService;
import com.dorlelor.adsdk.util.RedirectManager;
import com.dorlelor.adsdk.util.ViewUtils;
import com.dorlelor.adsdk.view.ActionButton;
import com.dorlelor.adsdk.view.BackButton;
import com.dorlelor.adsdk.view.CloseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServerStub;

/**
 * Plays the app: starts the ad server stand-in, points the SDK at it, calls each public facade from
 * an Activity and prints what the SDK's callbacks hand back. Where Android itself would act (a
 * started Activity or Service, a web page that loads or redirects, a finished download), it plays
 * that part through Robolectric. Run it with: mvn -B -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    private AdServerStub stub;
    private Activity activity;
    private final List<Object> events = new ArrayList<>();

    @Test
    public void run() throws Exception {
        stub = new AdServerStub(0, Paths.get("stubs/inventory.json"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.port()));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            banners();
            natives();
            interstitial();
            adsWall();
            rewardedVideo();
        } finally {
            say("all trackers the stand-in saw: " + stub.hits());
            stub.stop();
        }
    }

    private void banners() throws Exception {
        for (String placement : new String[]{"banner-small", "banner-large", "banner-aol", "banner-failing"}) {
            PingStartBanner banner = new PingStartBanner(activity, placement);
            banner.setAdListener(new BannerListener() {
                public void onAdLoaded(View view) {
                    event(view);
                    say(placement + " onAdLoaded: " + view.getClass().getSimpleName() + " " + texts(view));
                }

                public void onAdError(String error) {
                    event(error);
                    say(placement + " onAdError: " + error);
                }

                public void onAdClicked() {
                    say(placement + " onAdClicked");
                }
            });
            banner.loadBanner();
            Object result = await();
            if (result instanceof View && !placement.equals("banner-aol")) {
                int mark = stub.hits().size();
                activity.setContentView((View) result);
                newHits(mark);
            }
        }
    }

    private void natives() throws Exception {
        NativeListener listener = new NativeListener() {
            public void onAdLoaded(BaseNativeAd ad) {
                event(ad);
                say("native onAdLoaded: " + ad.getTitle() + " / " + ad.getDescription() + " / " + ad.getIconUrl()
                        + " / " + ad.getCoverImageUrl() + " / " + ad.getAdCallToAction() + " / " + ad.getCategory()
                        + " / " + ad.getNetworkName());
            }

            public void onAdError(String error) {
                event(error);
                say("native onAdError: " + error);
            }

            public void onAdClicked() {
                say("native onAdClicked");
            }
        };
        // three loads: each shown ad is skipped by the next, so each click-through branch is met
        for (String branch : new String[]{"browser", "store", "download"}) {
            PingStartNative nativeAd = new PingStartNative(activity, "native");
            nativeAd.setAdListener(listener);
            nativeAd.loadAd();
            await();
            View view = new TextView(activity);
            nativeAd.registerNativeView(view);
            int mark = stub.hits().size();
            activity.setContentView(view);
            newHits(mark);
            view.performClick();
            idle();
            if (branch.equals("store")) {
                say("  store intent: " + nextActivity().getDataString());
                WebView redirect = (WebView) field(RedirectManager.getInstance(activity), "webView");
                String store = locationOf(shadowOf(redirect).getLastLoadedUrl());
                shadowOf(redirect).getWebViewClient().shouldOverrideUrlLoading(redirect, store);
                say("  redirect reached " + store);
            } else if (branch.equals("download")) {
                Intent start = shadowOf(activity.getApplication()).getNextStartedService();
                OptimizeService service = Robolectric.buildService(OptimizeService.class, start).create()
                        .startCommand(0, 1).get();
                downloadLikeTheSystem(start.getStringExtra("url"), start.getStringExtra("pkg"));
                say("  installer intent: " + nextActivity().getDataString());
                service.onDestroy();
            } else {
                say("  browser intent: " + nextActivity().getDataString());
            }
        }
        PingStartNative noFill = new PingStartNative(activity, "native-nofill");
        noFill.setAdListener(listener);
        noFill.loadAd();
        await();

        PingStartMultiple multiple = new PingStartMultiple(activity, "multiple", 3);
        multiple.setListener(new MultipleListener() {
            public void onAdLoaded(List<BaseNativeAd> ads) {
                event(ads);
                List<String> titles = new ArrayList<>();
                for (BaseNativeAd ad : ads) {
                    titles.add(ad.getTitle() + " (" + ad.getNetworkName() + ")");
                }
                say("multiple onAdLoaded: " + ads.size() + " ads " + titles);
            }

            public void onAdError(String error) {
                event(error);
                say("multiple onAdError: " + error);
            }

            public void onAdClicked() {
                say("multiple onAdClicked");
            }
        });
        multiple.loadAd();
        await();
    }

    private void interstitial() throws Exception {
        PingStartInterstitial interstitial = new PingStartInterstitial(activity, "interstitial");
        interstitial.setSupportVideo(true);
        interstitial.setAdListener(new InterstitialListener() {
            public void onAdLoaded() {
                event("loaded");
                say("interstitial onAdLoaded");
            }

            public void onAdClosed() {
                say("interstitial onAdClosed");
            }

            public void onAdError(String error) {
                event(error);
                say("interstitial onAdError: " + error);
            }

            public void onAdClicked() {
                say("interstitial onAdClicked");
            }
        });
        // the first load shows the display ad and caches the video, the second finds the video
        for (int round = 0; round < 2; round++) {
            interstitial.loadAd();
            await();
            Thread.sleep(500);
            idle();
            say("interstitial isAdReady: " + interstitial.isAdReady());
            interstitial.showAd();
            Intent intent = nextActivity();
            int mark = stub.hits().size();
            InterstitialAdActivity screen = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup().get();
            BaseNativeAd ad = intent.getParcelableExtra("ad");
            say("  screen shows " + ad.getClass().getSimpleName() + " " + texts(screen.getWindow().getDecorView()));
            newHits(mark);
            click(screen, ActionButton.class);
            Intent opened = nextActivity();
            say("  click opened " + opened.getComponent() + " " + opened.getDataString() + " " + opened.getStringExtra("extra_url"));
            click(screen, CloseView.class);
        }
    }

    private void adsWall() throws Exception {
        PingStartAdsWall wall = new PingStartAdsWall(activity, "adswall");
        wall.setAdListener(new AdsWallListener() {
            public void onAdLoaded() {
                event("loaded");
                say("ads wall onAdLoaded");
            }

            public void onAdClosed() {
                say("ads wall onAdClosed");
            }

            public void onAdError(String error) {
                event(error);
                say("ads wall onAdError: " + error);
            }

            public void onAdClicked() {
                say("ads wall onAdClicked");
            }
        });
        wall.loadAd();
        await();
        say("ads wall isAdReady: " + wall.isAdReady());
        wall.show();
        int mark = stub.hits().size();
        AdsWallActivity screen = Robolectric.buildActivity(AdsWallActivity.class, nextActivity()).setup().get();
        ListView list = find(screen.getWindow().getDecorView(), ListView.class);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            say("  row " + i + ": " + texts(list.getChildAt(i)));
        }
        newHits(mark);
        list.getChildAt(0).findViewWithTag("action0").performClick();
        idle();
        say("  click opened " + nextActivity().getDataString());
        click(screen, BackButton.class);
        wall.destroy();
    }

    private void rewardedVideo() throws Exception {
        PingStartVideo.initializeRewardedVideo(activity);
        PingStartVideo.setRewardedVideoListener(new RewardVideoListener() {
            public void onVideoCompleted(PingStartReward reward) {
                say("video onVideoCompleted: " + reward.getAmount() + " " + reward.getType());
            }

            public void onVideoStarted() {
                say("video onVideoStarted");
            }

            public void onVideoLoaded() {
                event("loaded");
                say("video onVideoLoaded");
            }

            public void onVideoAdClosed() {
                say("video onVideoAdClosed");
            }

            public void onAdError(String error) {
                event(error);
                say("video onAdError: " + error);
            }

            public void onAdClicked() {
                say("video onAdClicked");
            }
        });
        PingStartVideo.loadRewardedVideo("video-reward");
        await();
        Thread.sleep(500);
        idle();
        say("video hasRewardedVideo: " + PingStartVideo.hasRewardedVideo());
        PingStartVideo.showRewardedVideo();
        int mark = stub.hits().size();
        ActivityController<VideoAdActivity> controller = Robolectric.buildActivity(VideoAdActivity.class, nextActivity()).setup();
        VideoAdActivity screen = controller.get();
        VideoView video = find(screen.getWindow().getDecorView(), VideoView.class);
        say("  playing " + shadowOf(video).getVideoPath());
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(9));
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        WebView endCard = find(screen.getWindow().getDecorView(), WebView.class);
        shadowOf(endCard).getWebViewClient().shouldOverrideUrlLoading(endCard, "nbt://click");
        WebView redirect = (WebView) field(RedirectManager.getInstance(activity), "webView");
        shadowOf(redirect).getWebViewClient().shouldOverrideUrlLoading(redirect,
                locationOf(shadowOf(redirect).getLastLoadedUrl()));
        say("  click opened " + nextActivity().getDataString());
        shadowOf(endCard).getWebViewClient().shouldOverrideUrlLoading(endCard, "nbt://close");
        controller.pause().stop().destroy();
        newHits(mark);
    }

    /** The download manager's part: the file arrives where it was asked for, then the broadcast. */
    private void downloadLikeTheSystem(String url, String pkg) throws Exception {
        File apk = new File(activity.getExternalFilesDir("adsdk"), "apk/" + pkg + ".apk");
        apk.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(apk)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = 0;
        while (shadowOf(downloads).getRequest(id) == null) {
            id++;
        }
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    private void click(Activity screen, Class<? extends View> type) {
        find(screen.getWindow().getDecorView(), type).performClick();
        idle();
    }

    private Intent nextActivity() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    private synchronized void event(Object value) {
        events.add(value);
    }

    /** Runs the main looper until a callback has handed something back. */
    private Object await() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            synchronized (this) {
                if (!events.isEmpty()) {
                    return events.remove(0);
                }
            }
            Thread.sleep(10);
        }
        throw new IllegalStateException("no answer");
    }

    /** Prints the trackers the stand-in saw since the mark, once they have had a second to come. */
    private void newHits(int mark) throws Exception {
        for (int i = 0; i < 10; i++) {
            idle();
            Thread.sleep(100);
        }
        say("  trackers hit: " + stub.hits().subList(mark, stub.hits().size()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String locationOf(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        return connection.getHeaderField("Location");
    }

    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        for (View view : ViewUtils.collectViews(new ArrayList<View>(), root)) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        throw new IllegalStateException("no " + type.getSimpleName());
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : ViewUtils.collectViews(new ArrayList<View>(), root)) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    private static void say(String line) {
        System.out.println(line);
    }
}
