/*
 * Covers the native facades against the AdServerStub. It checks a single ad's fields, its
 * impression once the registered view is visible, its click, and unregistering; skipping packages
 * that were already shown; store and download clicks; several ads loaded at once; repeated loads
 * of a manager that also asks for video; and no fill. Which served ad a load picks is steered by
 * markShown, which writes packages into the key_showed_ads preference, so markShown has to run
 * before loadNative. Recorder and MultipleRecorder keep the listener callbacks for the assertions.
 */
package com.dorlelor.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.dorlelor.adsdk.inner.model.info.PkgReferrerInfo;
import com.dorlelor.adsdk.inner.model.info.UserInfo;
import com.dorlelor.adsdk.listener.MultipleListener;
import com.dorlelor.adsdk.listener.NativeListener;
import com.dorlelor.adsdk.manager.SingleNativeAdManager;
import com.dorlelor.adsdk.manager.download.ApkFileProvider;
import com.dorlelor.adsdk.mediation.PingStartMultiple;
import com.dorlelor.adsdk.mediation.PingStartNative;
import com.dorlelor.adsdk.model.BaseNativeAd;
import com.dorlelor.adsdk.service.OptimizeService;
import com.dorlelor.adsdk.util.AdConfigs;
import com.dorlelor.adsdk.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import adserver.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class NativeJobTest {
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

    /** Loads the native placement; the nth served ad (0-based) is chosen by recording the earlier ones as shown. */
    private PingStartNative loadNative() throws Exception {
        PingStartNative nativeAd = new PingStartNative(activity, "native");
        nativeAd.setAdListener(recorder);
        nativeAd.loadAd();
        // The wait ends on an ad or an error, so a test that expected an ad fails on a null field
        // instead of timing out.
        TestSupport.waitFor(() -> recorder.ad != null || recorder.error != null);
        return nativeAd;
    }

    private void markShown(String... packages) {
        // Each package name is followed by '#': markShown("a", "b") stores "a#b#", the same form
        // as the "com.example.news#" entry that the first test finds after an impression.
        StringBuilder shown = new StringBuilder();
        for (String pkg : packages) {
            shown.append(pkg).append('#');
        }
        com.dorlelor.adsdk.inner.model.info.SharedPrefsInfo.getInstance().put("key_showed_ads", shown.toString());
    }

    @Test
    public void nativeAdLoadsRegistersAndOpensTheLandingPage() throws Exception {
        PingStartNative nativeAd = loadNative();
        BaseNativeAd ad = recorder.ad;
        assertEquals("Daily News", ad.getTitle());
        assertEquals("Headlines every morning", ad.getDescription());
        assertEquals("http://api.adplatform.example/img/DC143C.png", ad.getIconUrl());
        assertEquals("http://api.adplatform.example/img/4682B4.png", ad.getCoverImageUrl());
        assertEquals("Read", ad.getAdCallToAction());
        assertEquals("News", ad.getCategory());
        assertEquals("PingStart", ad.getNetworkName());

        // Counts taken before registering let the later waits ask for exactly one new impression
        // and exactly one new click.
        int impressions = TestSupport.hitsOf(stub, "/track/impression/n1");
        int clicks = TestSupport.hitsOf(stub, "/track/click/n1");
        View view = new View(activity);
        view.setVisibility(View.INVISIBLE);
        activity.setContentView(view);
        nativeAd.registerNativeView(view);
        // hidden when the check 500 ms later runs: attached again once visible, it records the impression
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // A second of looper time still brings no new impression, because the view was hidden when
        // it was checked.
        assertEquals(impressions, TestSupport.hitsOf(stub, "/track/impression/n1"));
        view.setVisibility(View.VISIBLE);
        activity.setContentView(view);
        TestSupport.waitFor(() -> TestSupport.hitsOf(stub, "/track/impression/n1") == impressions + 1);
        // a later check finds the impression already sent
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The sleep gives any second impression request time to reach the stub; the count must
        // still be only one more than before.
        Thread.sleep(300);
        assertEquals(impressions + 1, TestSupport.hitsOf(stub, "/track/impression/n1"));
        // The impression also adds the ad's package to key_showed_ads, which makes a later load
        // skip that ad.
        assertTrue(com.dorlelor.adsdk.inner.model.info.SharedPrefsInfo.getInstance()
                .getString("key_showed_ads").contains("com.example.news#"));

        view.performClick();
        assertEquals("http://api.adplatform.example/landing/n1",
                shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(recorder.clicked);
        TestSupport.waitFor(() -> TestSupport.hitsOf(stub, "/track/click/n1") == clicks + 1);

        // Once the view is unregistered, a tap on it no longer reaches the listener.
        nativeAd.unregisterNativeView();
        recorder.clicked = false;
        view.performClick();
        assertFalse(recorder.clicked);
    }

    @Test
    public void shownPackageIsSkippedOnTheNextLoad() throws Exception {
        // With the first ad's package marked as shown, the load falls through to the second served
        // ad, Chess Master.
        markShown("com.example.news");
        loadNative();
        assertEquals("Chess Master", recorder.ad.getTitle());
    }

    @Test
    public void storeClickOpensTheStoreAndKeepsTheNewestReferrer() throws Exception {
        // An older referrer is stored first, so the test can show that the click replaces it with
        // the newest one.
        PkgReferrerInfo.getInstance().putString("com.example.chess", "old");
        markShown("com.example.news");
        PingStartNative nativeAd = loadNative();
        View view = new View(activity);
        nativeAd.registerNativeView(view);
        view.performClick();

        assertEquals("market://details?id=com.example.chess", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(recorder.clicked);
        // followRedirect gives the click URL of n2, and the referrer then stored under the package
        // is the utm value, replacing "old".
        assertEquals("http://api.adplatform.example/click/n2", TestSupport.followRedirect(app));
        assertEquals("utm_source=adsdk&utm_campaign=n2", PkgReferrerInfo.getInstance().getValue("com.example.chess"));
    }

    @Test
    public void downloadClickInstallsTheDownloadedApk() throws Exception {
        // The download click gets write-storage and network-state permissions and mounted external
        // storage before the ad is loaded.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Marking the first two packages as shown makes the load pick the third served ad, the
        // notes app, whose click downloads an APK.
        markShown("com.example.news", "com.example.chess");
        PingStartNative nativeAd = loadNative();
        View view = new View(activity);
        nativeAd.registerNativeView(view);
        view.performClick();

        // The click starts OptimizeService with action_start_apk. Robolectric only records the
        // start, so the test builds the service and runs its start command itself.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals("action_start_apk", serviceIntent.getAction());
        OptimizeService service = Robolectric.buildService(OptimizeService.class, serviceIntent).create().startCommand(0, 1).get();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        String apkUrl = "http://api.adplatform.example/apk/com.example.notes.apk";
        // The download id is not known here, so the loop counts up from 0 to the first id that has
        // a request; since the count above is 1, that request is the APK.
        long id = 0;
        while (shadowOf(downloads).getRequest(id) == null) {
            id++;
        }
        assertEquals(apkUrl, shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());

        // the download manager's part: the file arrives, then the completion broadcast
        File apk = new File(FileUtils.getApkDownloadPath(app), "com.example.notes.apk");
        // The file is copied from the APK URL into the SDK's download path, under the name the
        // install intent expects.
        apk.getParentFile().mkdirs();
        try (InputStream in = new URL(apkUrl).openStream(); FileOutputStream out = new FileOutputStream(apk)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // The completion broadcast carries the id found above, so the service can match it to its
        // request.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // After idling, the service has started a view intent whose type marks an Android package
        // archive.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the installer reads the file through the SDK's provider, as file URIs throw from Android 7 on
        String authority = app.getPackageName() + ".apkprovider";
        assertEquals("content://" + authority + "/com.example.notes.apk", install.getDataString());
        // The read-grant flag lets the installer open the content URI without a permission of its
        // own.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The provider is registered under the same authority and must serve a file whose size
        // matches the APK written above.
        Robolectric.setupContentProvider(ApkFileProvider.class, authority);
        try (android.os.ParcelFileDescriptor file = app.getContentResolver().openFileDescriptor(install.getData(), "r")) {
            assertEquals(apk.length(), file.getStatSize());
        }
        // onDestroy is called by hand, because the service was only created and given a start
        // command.
        service.onDestroy();
    }

    @Test
    public void multipleAdsComeInTheServersOrder() throws Exception {
        MultipleRecorder multiple = new MultipleRecorder();
        PingStartMultiple ads = new PingStartMultiple(activity, "multiple", 2);
        ads.setListener(multiple);
        ads.loadAd();
        TestSupport.waitFor(() -> multiple.ads != null);
        assertEquals(2, multiple.ads.size());
        assertEquals("Daily News", multiple.ads.get(0).getTitle());
        assertEquals("Chess Master", multiple.ads.get(1).getTitle());
        assertEquals("PingStart", multiple.ads.get(1).getNetworkName());

        // each ad records its own impression
        int first = TestSupport.hitsOf(stub, "/track/impression/n1");
        int second = TestSupport.hitsOf(stub, "/track/impression/n2");
        View view = new View(activity);
        View other = new View(activity);
        // Each ad is bound to its own view, and both views go into one layout that is set as the
        // content, so a single attach yields both impressions.
        ads.registerNativeView(multiple.ads.get(0), view);
        ads.registerNativeView(multiple.ads.get(1), other);
        android.widget.LinearLayout both = new android.widget.LinearLayout(activity);
        both.addView(view);
        both.addView(other);
        activity.setContentView(both);
        TestSupport.waitFor(() -> TestSupport.hitsOf(stub, "/track/impression/n1") == first + 1
                && TestSupport.hitsOf(stub, "/track/impression/n2") == second + 1);
        view.performClick();
        assertTrue(multiple.clicked);
        // Unregistering takes both the ad and its view; afterwards a tap on that view reports no
        // click.
        ads.unregisterNativeView(multiple.ads.get(0), view);
        multiple.clicked = false;
        view.performClick();
        assertFalse(multiple.clicked);
    }

    @Test
    public void aManagerAskingForVideoTooDeliversOnEveryLoad() throws Exception {
        // The support-video flag is written straight into UserInfo under the placement's key, so
        // the manager asks for video as well without any facade setter.
        UserInfo.getInstance().putObject(AdConfigs.buildSupportVideoKey("native"), true);
        SingleNativeAdManager manager = new SingleNativeAdManager(activity, "native");
        final int[] loaded = new int[1];
        // This anonymous Recorder overrides onAdLoaded to count loads instead of keeping the ad.
        manager.setListener(new Recorder() {
            @Override
            public void onAdLoaded(BaseNativeAd nativeAd) {
                loaded[0]++;
            }
        });
        manager.loadAd("native");
        TestSupport.waitFor(() -> loaded[0] == 1);
        // Only a counter that reaches 2 shows that the second load also called onAdLoaded, not
        // just the first.
        manager.loadAd("native");
        TestSupport.waitFor(() -> loaded[0] == 2);
    }

    @Test
    public void noFillReachesTheListener() throws Exception {
        // native-nofill serves no ad: onAdError receives "No fill" and onAdLoaded is never called.
        PingStartNative nativeAd = new PingStartNative(activity, "native-nofill");
        nativeAd.setAdListener(recorder);
        nativeAd.loadAd();
        TestSupport.waitFor(() -> recorder.error != null);
        assertEquals("No fill", recorder.error);
        assertNull(recorder.ad);
    }


    static class Recorder implements NativeListener {
        BaseNativeAd ad;
        String error;
        boolean clicked;

        @Override
        public void onAdLoaded(BaseNativeAd nativeAd) {
            ad = nativeAd;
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

    /**
     * onAdError is empty, so a failed load shows up only as ads staying null while the test waits.
     */
    static class MultipleRecorder implements MultipleListener {
        List<BaseNativeAd> ads;
        boolean clicked;

        @Override
        public void onAdLoaded(List<BaseNativeAd> nativeAds) {
            ads = nativeAds;
        }

        @Override
        public void onAdError(String error) {
        }

        @Override
        public void onAdClicked() {
            clicked = true;
        }
    }
}
