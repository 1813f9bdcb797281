/*
 * Handles the events of an MRAID ad view for its subclasses and routes ad clicks. An MRAID "no
 * content" event becomes an error for the listener. A non-empty click URL on an ad without a
 * package name goes to the URL action handler. With a package name, a dimmed progress overlay
 * covers the Activity while RedirectManager resolves the link, and then ClickResultCallback opens
 * the store and removes the overlay. Click trackers are reported for any non-empty click URL whose
 * first ad exists, and store referrers parsed from the resolved link are saved per package.
 */
package com.dorlelor.adsdk.manager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dorlelor.adsdk.constants.AdError;
import com.dorlelor.adsdk.inner.callback.ReportCallback;
import com.dorlelor.adsdk.inner.callback.StatusListener;
import com.dorlelor.adsdk.inner.model.NewAdResponse;
import com.dorlelor.adsdk.inner.model.info.OptimizeInfo;
import com.dorlelor.adsdk.inner.model.info.PkgReferrerInfo;
import com.dorlelor.adsdk.listener.BaseListener;
import com.dorlelor.adsdk.mraid.MraidActionListener;
import com.dorlelor.adsdk.mraid.MraidView;
import com.dorlelor.adsdk.mraid.MraidViewListener;
import com.dorlelor.adsdk.mraid.feature.UrlActionHandler;
import com.dorlelor.adsdk.report.Tracker;
import com.dorlelor.adsdk.util.ApkInstaller;
import com.dorlelor.adsdk.util.LogUtils;
import com.dorlelor.adsdk.util.RedirectManager;
import com.dorlelor.adsdk.util.ReferrerUtils;
import com.dorlelor.adsdk.util.StoreUrls;
import com.dorlelor.adsdk.view.ProgressView;

import java.lang.ref.WeakReference;

public abstract class RichMediaManager<T extends BaseListener> extends BaseAdManager
        <T> implements MraidViewListener, MraidActionListener {
    private static final String TAG = RichMediaManager.class.getCanonicalName();

    /**
     * handleClick dereferences this when the ad has no package name, so it must be set before such
     * a click arrives.
     */
    protected MraidView featureHost;
    protected NewAdResponse.AdsBean.RichMediaBean richMediaBean;
    /**
     * The progress overlay shown during a redirect. It is created lazily and set back to null by
     * stopLoading, so the next click builds a fresh one.
     */
    private ViewGroup containerView;

    RichMediaManager(Context context) {
        super(context);
    }

    @Override
    public void onMraidLoaded(MraidView mraidView) {
    }

    @Override
    public void onMraidShown(MraidView mraidView) {
    }

    @Override
    public boolean onMraidResize(MraidView mraidView, int width, int height, int offsetX, int
            offsetY) {
        return false;
    }

    @Override
    public void onMraidNoContent(MraidView mraidView) {
        notifyError("mraid: no content" + AdError.ERROR_NO_FILL.getText());
    }

    @Override
    public void onMraidClose(String state) {

    }

    @Override
    public void onMraidExpand(String url) {

    }

    @Override
    public void onMraidAudio(String url) {

    }

    @Override
    public void handleClick(String url) {
        if (!TextUtils.isEmpty(url)) {
            // The response must hold at least one ad, because get(0) on an empty list throws. Only
            // the first ad drives routing and tracking.
            NewAdResponse.AdsBean adsBean = adResponse.getAds().get(0);
            if (adsBean != null) {
                String pkgName = adsBean.getPackageName();
                if (TextUtils.isEmpty(pkgName)) {
                    new UrlActionHandler(mContext,
                            featureHost.getNativeFeatureManager()).handleUrl(url);
                } else {
                    // The overlay is shown before the redirect starts and stays until
                    // ClickResultCallback calls stopLoading.
                    attachContainer();

                    // The redirect limit comes from OptimizeInfo under the TIME_V3_OFFER key, with
                    // 60 * 1000 = 60000 as the fallback value.
                    RedirectManager.getInstance(mContext).start(url, new ClickResultCallback
                            (mContext, this, pkgName), OptimizeInfo.getInstance().getLongValue
                            (OptimizeInfo.OptimizeKey.TIME_V3_OFFER.getKey(), 60 * 1000L));
                }

                //report
                Tracker.reportTrackUrls(mContext, adsBean.getRichMedia()
                        .getClickTrackers());
            }
        }
    }

    @Override
    public void onMraidVideo(String url) {

    }

    @Override
    public void onMraidOpen(String url) {

    }

    /**
     * Holds the manager only weakly, so a pending redirect does not keep it alive.
     */
    static class ClickResultCallback implements StatusListener {
        private Context context;
        private String packageName;
        private WeakReference<RichMediaManager> managerRef;

        ClickResultCallback(Context context, RichMediaManager richMediaManager, String pkg) {
            this.context = context;
            packageName = pkg;
            managerRef = new WeakReference<>(richMediaManager);
        }

        @Override
        public void onStatus(int code, String market, String message) {
            // Code 0 carries a resolved market link. It is opened as a store URL, and its encoded
            // query is parsed as referrer data. Any other code falls back to the store details
            // page for the package.
            if (code == 0) {
                ApkInstaller.openMarket(context,
                        StoreUrls.toMarketUrl(market));

                Uri uri = Uri.parse(market);
                String info = uri.getEncodedQuery();
                LogUtils.i(TAG, "info: " + info);
                ReferrerUtils.parseReferrer(info, new PackageRefCallback());
            } else {
                ApkInstaller.openMarket(context,
                        StoreUrls.buildMarketDetailsUrl(packageName));
            }
            // If the manager has already been collected, the overlay is not removed here.
            RichMediaManager manager = managerRef.get();
            if (manager != null) {
                manager.stopLoading();
            }
        }
    }

    private static class PackageRefCallback implements ReportCallback {

        @Override
        public void onReport(String pkg, String ref) {
            // Any earlier referrer for the package is dropped before the new one is stored, so the
            // latest click's referrer is the one kept.
            if (!TextUtils.isEmpty(PkgReferrerInfo.getInstance().getValue(pkg))) {
                PkgReferrerInfo.getInstance().remove(pkg);
            }
            LogUtils.i(TAG, "pkg : " + pkg + " ref : " + ref);
            PkgReferrerInfo.getInstance().putString(pkg, ref);
        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Reuses the overlay and first detaches it from any earlier parent, because Android refuses to
     * add a view that still has a parent. Only an Activity context can show it; other contexts get
     * no overlay.
     */
    private void attachContainer() {
        if (containerView == null) {
            containerView = createContainer();
        }

        removeFromParent(containerView);

        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;

            FrameLayout.LayoutParams layoutParams = new FrameLayout
                    .LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            layoutParams.gravity = Gravity.CENTER;

            activity.addContentView(containerView, layoutParams);
        }
    }

    private ViewGroup createContainer() {
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        // ARGB black with alpha 0x66 (102 of 255, about 40 percent), which dims the content
        // underneath.
        relativeLayout.setBackgroundColor(0x66000000);
        ProgressView progressView = new ProgressView(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(progressView, layoutParams);
        return relativeLayout;
    }

    /**
     * Safe to call when no overlay exists; it just leaves the field null.
     */
    void stopLoading() {
        if (containerView != null) {
            removeFromParent(containerView);
        }

        containerView = null;
    }


    private void removeFromParent(View v) {
        ViewParent parent = v.getParent();
        if (parent != null && parent instanceof ViewGroup) {

            ((ViewGroup) parent).removeView(v);
        }
    }
}
