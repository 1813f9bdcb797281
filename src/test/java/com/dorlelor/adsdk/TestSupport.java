package com.dorlelor.adsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorlelor.adsdk.inner.model.info.OptimizeInfo;
import com.dorlelor.adsdk.inner.model.info.PkgReferrerInfo;
import com.dorlelor.adsdk.inner.model.info.SharedPrefsInfo;
import com.dorlelor.adsdk.inner.model.info.UserInfo;
import com.dorlelor.adsdk.inner.model.info.VideoInfo;
import com.dorlelor.adsdk.manager.RewardVideoManager;
import com.dorlelor.adsdk.util.RedirectManager;
import com.dorlelor.adsdk.util.SdkInitializer;
import com.dorlelor.adsdk.util.ViewUtils;
import com.dorlelor.adsdk.util.VolleyUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import adserver.AdServerStub;

/**
 * Starts the ad server stand-in once, points the SDK's HTTP at it, and gives every test empty
 * stores and fresh singletons.
 */
public final class TestSupport {
    /**
     * One stub serves every test in the run. It is started on the first reset.
     */
    private static AdServerStub stub;

    private TestSupport() {
    }

    public static synchronized AdServerStub reset() throws Exception {
        if (stub == null) {
            // Port 0 lets the system choose a free port. useAsProxy sends the SDK's HTTP through
            // the stub.
            stub = new AdServerStub(0, Paths.get("stubs/inventory.json"));
            stub.useAsProxy();
        }
        VolleyUtil.destroy();
        // These singletons are cleared by field name. Renaming sInstance or instance makes every
        // test fail with NoSuchFieldException.
        setStatic(RewardVideoManager.class, "sInstance");
        setStatic(RedirectManager.class, "instance");
        // Re-initialised after the singletons are cleared, so the SDK sets up again for this
        // test's application.
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        // Stores are emptied after init, so no value from an earlier test survives into this one.
        UserInfo.getInstance().clear();
        OptimizeInfo.getInstance().clear();
        PkgReferrerInfo.getInstance().clear();
        SharedPrefsInfo.getInstance().clear();
        VideoInfo.getInstance().clear();
        return stub;
    }

    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds, while the SDK's requests go to the stand-in.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 s and fails the test rather than hanging.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each pass runs main-thread callbacks posted by background requests. The 10 ms sleep
            // lets those requests progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The first view of the given type in the view's tree. */
    public static <T extends View> T find(View root, Class<T> type) {
        for (View view : ViewUtils.collectViews(new ArrayList<View>(), root)) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        // Returns null when no view matches, so callers fail on first use.
        return null;
    }

    /**
     * Plays the web view's part of RedirectManager's redirect: the stand-in's answer (its
     * Location) to the page loaded last reaches the view's client as the next URL. Returns the
     * page that was followed.
     */
    public static String followRedirect(Context context) throws Exception {
        Field field = RedirectManager.class.getDeclaredField("webView");
        field.setAccessible(true);
        WebView view = (WebView) field.get(RedirectManager.getInstance(context));
        String page = shadowOf(view).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the Location of the first answer is read instead of its
        // target.
        connection.setInstanceFollowRedirects(false);
        String location;
        try {
            location = connection.getHeaderField("Location");
        } finally {
            connection.disconnect();
        }
        // Location is null when the answer has no Location header.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, location);
        return page;
    }

    /** The texts of every TextView in the view's tree. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : ViewUtils.collectViews(new ArrayList<View>(), root)) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** The tracking hits of the stand-in that name the given ad. */
    public static int hitsOf(AdServerStub stub, String path) {
        // Unlike newHits in RewardVideoJobTest, this counts every hit since the stub started.
        int count = 0;
        List<String> hits = stub.hits();
        for (String hit : hits) {
            if (hit.startsWith(path)) {
                count++;
            }
        }
        return count;
    }
}
