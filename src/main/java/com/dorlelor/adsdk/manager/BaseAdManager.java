package com.dorlelor.adsdk.manager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorlelor.adsdk.PingStartBrowser;
import com.dorlelor.adsdk.constants.AdError;
import com.dorlelor.adsdk.constants.PrefKeys;
import com.dorlelor.adsdk.constants.SdkConfig;
import com.dorlelor.adsdk.errorreporting.ErrorReporterProvider;
import com.dorlelor.adsdk.inner.callback.ReportCallback;
import com.dorlelor.adsdk.inner.callback.StatusListener;
import com.dorlelor.adsdk.inner.model.AdVideoResponse;
import com.dorlelor.adsdk.inner.model.NewAdResponse;
import com.dorlelor.adsdk.inner.model.NewAdResponse.AdsBean;
import com.dorlelor.adsdk.inner.model.NewAdResponse.AdsBean.VideoBean;
import com.dorlelor.adsdk.inner.model.info.OptimizeInfo;
import com.dorlelor.adsdk.inner.model.info.PkgReferrerInfo;
import com.dorlelor.adsdk.inner.model.info.SharedPrefsInfo;
import com.dorlelor.adsdk.inner.model.info.VideoInfo;
import com.dorlelor.adsdk.listener.BaseListener;
import com.dorlelor.adsdk.model.BaseNativeAd;
import com.dorlelor.adsdk.network.callback.ResponseCallback;
import com.dorlelor.adsdk.network.core.RequestError;
import com.dorlelor.adsdk.network.core.RetryPolicy;
import com.dorlelor.adsdk.network.request.AdRequest;
import com.dorlelor.adsdk.network.request.VideoRequest;
import com.dorlelor.adsdk.report.Tracker;
import com.dorlelor.adsdk.service.OptimizeService;
import com.dorlelor.adsdk.util.ApkInstaller;
import com.dorlelor.adsdk.util.AdParser;
import com.dorlelor.adsdk.util.AppPackageUtils;
import com.dorlelor.adsdk.util.EncodeUtils;
import com.dorlelor.adsdk.util.LogUtils;
import com.dorlelor.adsdk.util.MediaCache;
import com.dorlelor.adsdk.util.PermissionUtils;
import com.dorlelor.adsdk.util.RedirectManager;
import com.dorlelor.adsdk.util.ReferrerUtils;
import com.dorlelor.adsdk.util.SdkInitializer;
import com.dorlelor.adsdk.util.StoreUrls;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *Basic Manager
 */

public abstract class BaseAdManager<T extends BaseListener> {
    private static final String TAG = "PingStart";
    private static final int NO_INDEX = -1;
    protected Context mContext;
    protected T listener;
    protected int[] adTypes;
    int[] adSize;
    protected String placement;
    protected NewAdResponse adResponse;
    protected int currentIndex;
    // counts the answers of the ad request and the video request
    protected int loadCount;
    protected NewAdResponse.AdsBean.NativeBean pendingNative;
    protected NewAdResponse.AdsBean.RichMediaBean pendingRichMedia;

    public abstract void setListener(T listener);

    protected void onPrepare() {}

    protected void onNativeAdLoaded(NewAdResponse.AdsBean.NativeBean ad) {}

    protected void onRichMediaAdLoaded(NewAdResponse.AdsBean.RichMediaBean ad) {}

    protected void onAdsLoaded(List<NewAdResponse.AdsBean> ads) {}

    public void destroy() {
        mContext = null;
        listener = null;
    }

    /**
     * A null context is rejected at once because every request, cache lookup and click path later
     * reads mContext.
     */
    BaseAdManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException(AdError.ERROR_ILLEGAL_ACTIVITY_STATE.getText());
        }
        mContext = context;
        SdkInitializer.init(context);
    }

    /**
     * Shorthand for a display load of up to 10 ads with installed apps filtered out.
     */
    public final void loadAd(String placement) {
        loadAdWithCount(placement, 10, true);
    }

    public final void loadAdWithCount(String placement, int count, boolean isDisplay) {
        loadAdInternal(placement, count, isDisplay, true);
    }

    /**
     * The counter is reset before either request starts, because the ad and video callbacks both
     * count from zero. A video that is already cached ends the load here, with no network request
     * made.
     */
    public void loadAdInternal(String placement, int count, boolean isDisplay, boolean filter) {
        this.placement = placement;
        loadCount = 0;
        if (isVideoEnabled()) {
            NewAdResponse.AdsBean.VideoBean videoBean = getCachedVideo();
            if (videoBean != null) {
                onVideoAdLoaded(videoBean);
                return;
            }
        }
        requestAds(placement, count, isDisplay, filter);
        requestVideoAd(placement);
        onPrepare();
    }

    /**
     * With video enabled, the ad and video answers can arrive in either order. Whichever arrives
     * second (count 2) delivers the ad held by the other.
     */
    private void requestVideoAd(String placement) {
        if (!isVideoEnabled()) {
            return;
        }
        VideoRequest request = new VideoRequest(mContext,
                placement,
                new ResponseCallback<AdVideoResponse>() {
                    @Override
                    public void onResponse(final AdVideoResponse response) {
                        loadCount++;
                        if (response != null && response.getVideoAd() != null) {
                            AdsBean.VideoBean videoBean = response.getVideoAd();
                            // An already cached video bumps the count a second time. If the ad
                            // answer arrives after this, its own increment takes the count to 3,
                            // which matches neither 1 nor 2, so it delivers nothing and the video
                            // stays the only ad shown.
                            if (MediaCache.isVideoCached(mContext, videoBean.getVideoUrl())) {
                                loadCount++;
                                onVideoAdLoaded(videoBean);
                                return;
                            }
                            MediaCache.cacheVideo(mContext , videoBean);
                        }
                        // Reached only when this answer comes second. Any native or rich media ad
                        // held by the ad answer is delivered now. Otherwise the load ends in no
                        // fill.
                        if (loadCount == 2) {
                            if (pendingNative != null) {
                                onNativeAdLoaded(pendingNative);
                            }else if (pendingRichMedia != null) {
                                onRichMediaAdLoaded(pendingRichMedia);
                            } else {
                                notifyError(AdError.ERROR_NO_FILL.getText());
                            }
                        }
                    }

                    @Override
                    public void onError(RequestError requestError) {
                        // A failed video request still counts as an answer, so a held ad is not
                        // stranded.
                        loadCount++;
                        if (loadCount == 2) {
                            if (pendingNative != null) {
                                onNativeAdLoaded(pendingNative);
                            }else if (pendingRichMedia != null) {
                                onRichMediaAdLoaded(pendingRichMedia);
                            } else {
                                notifyError(AdError.ERROR_NO_FILL.getText());
                            }
                        }
                    }
                });
        request.setRetryPolicy(new RetryPolicy(1000 * 10, 0, 0.0f));
        request.execute();
    }

    // type 0 asks for a video ad next to the other types
    protected boolean isVideoEnabled() {
        if (adTypes != null) {
            for (int ad : adTypes) {
                if (ad == 0) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * The ad request never carries type 0; video goes through its own request.
     */
    private void requestAds(String placement, final int count, final boolean isDisplay,
                            final boolean filter) {
        new AdRequest(mContext,
                placement,
                filterNonZero(adTypes),
                adSize,
                count,
                new ResponseCallback<NewAdResponse>() {
                    @Override
                    public void onResponse(NewAdResponse response) {
                        // An ad answer that arrives after a cached video has pushed the count past
                        // 2 is ignored.
                        if (isVideoEnabled() && loadCount > 2) {
                            return;
                        }
                        if (filter) {
                            removeInstalledApps(response);
                        }
                        loadCount++;

                        List<NewAdResponse.AdsBean> ads = response.getAds();

                        // With isDisplay set, only one ad is delivered, and the creative of the
                        // first ad decides its kind. Without it, the whole list goes to
                        // onAdsLoaded.
                        if (ads.size() > 0) {
                            adResponse = response;
                            if (isDisplay) {
                                NewAdResponse.AdsBean adsBean = ads.get(0);
                                String adType = adsBean.getCreative();
                                if (!TextUtils.isEmpty(adType)) {
                                    if (adType.equalsIgnoreCase("native")) {
                                        // Native ads rotate: the first ad whose package is not yet
                                        // recorded as shown is picked. Rich media always uses the
                                        // first ad.
                                        updateCurrentIndex(mContext, ads);
                                        adsBean = ads.get(currentIndex);
                                        if (isVideoEnabled()) {
                                            if (loadCount == 2) {
                                                onNativeAdLoaded(adsBean.getNativeAd());
                                            } else if (loadCount == 1) {
                                                pendingNative = adsBean.getNativeAd();
                                            }
                                        } else {
                                            onNativeAdLoaded(adsBean.getNativeAd());
                                        }
                                    } else if (adType.equalsIgnoreCase("richmedia")) {
                                        if (isVideoEnabled()) {
                                            if (loadCount == 2) {
                                                onRichMediaAdLoaded(adsBean.getRichMedia());
                                            } else if (loadCount == 1) {
                                                pendingRichMedia = adsBean.getRichMedia();
                                            }
                                        } else {
                                            onRichMediaAdLoaded(adsBean.getRichMedia());
                                        }
                                    }
                                }
                            } else {
                                onAdsLoaded(response.getAds());
                            }
                        } else {
                            if (isVideoEnabled()) {
                                if (loadCount == 2) {
                                    notifyError(AdError.ERROR_NO_FILL.getText());
                                } else if (loadCount == 1) {
                                    // An empty or failed first answer clears held ads, so the
                                    // later video answer reports no fill instead of a stale ad.
                                    pendingNative = null;
                                    pendingRichMedia = null;
                                }
                            } else {
                                notifyError(AdError.ERROR_NO_FILL.getText());
                            }
                        }
                    }

                    @Override
                    public void onError(RequestError requestError) {
                        loadCount++;
                        if (isVideoEnabled()) {
                            if (loadCount == 2) {
                                notifyError(requestError == null ? "" : requestError.getMessage());
                            } else if (loadCount == 1) {
                                pendingNative = null;
                                pendingRichMedia = null;
                            }
                        } else {
                            notifyError(requestError == null ? "" : requestError.getMessage());
                        }
                    }
                }
        ).execute();
    }

    /**
     * Drops the video marker 0. For example, {3, 0} becomes {3}. adTypes must be set before a
     * load.
     */
    private int[] filterNonZero(int[] adTypes) {
        List<Integer> filtered = new ArrayList<>();
        for (int adType : adTypes) {
            if (adType != 0) {
                filtered.add(adType);
            }
        }
        int[] result = new int[filtered.size()];
        for (int idx = 0; idx < filtered.size(); idx++) {
            result[idx] = filtered.get(idx);
        }
        return result;
    }

    private VideoBean getCachedVideo() {
        String jsonStr = VideoInfo.getInstance().getStringOrDefault(VideoInfo.VideoKey.KEY_VIDEO_MODEL.getKey(), "");
        try {
            // No stored video model means nothing to reuse. A stored model counts only while its
            // file is still in the media cache.
            if (jsonStr.isEmpty()) {
                return null;
            }
            JSONObject object = new JSONObject(jsonStr);
            VideoBean bean = AdParser.parseVideo(object);
             if (MediaCache.isVideoCached(mContext, bean.getVideoUrl())) {
                 return bean;
             }
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        return null;
    }


    protected void notifyError(String cause) {
        if (listener != null) {
            listener.onAdError(cause);
        }
    }

    protected void onVideoAdLoaded(VideoBean adBean) {}

    protected void onAdClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    private void removeInstalledApps(NewAdResponse response) {
        List<AdsBean> ads = response.getAds();
        // Stepping idx back after a removal keeps the element that shifted into this slot from
        // being skipped. The list returned by getAds() must allow removal.
        for (int idx = 0; idx < ads.size(); idx++) {
            AdsBean adBean = ads.get(idx);
            if (AppPackageUtils.isInstalled(mContext, adBean.getPackageName())) {
                ads.remove(adBean);
                idx--;
            }
        }
    }

    /**
     * Handle native ad's click
     */
    void handleNativeClick(AdsBean.NativeBean nativeBean) {
        // Click type 1 starts a download or store visit and also resolves the landing link. Both
        // steps can report the click to the listener. Other types just open the landing page in a
        // browser.
        if (nativeBean.getClickType() == 1) {
            handleNativeDownload(mContext, nativeBean);
            redirectAndOpen(mContext, nativeBean);
        } else {
            ApkInstaller.openBrowser(mContext, nativeBean.getLandingUrl());
            onAdClicked();
            LogUtils.d(TAG, "openBrowser");
        }

        Tracker.reportTrackUrls(mContext, nativeBean.getClickTrackUrls());
    }

    /**
     * handle video click and report tracking urls
     */
    void handleVideoClick(VideoBean bean) {
        // Click trackers are reported only for skippable videos. An empty landing URL ends the
        // click after that.
        if (bean.isSkippable()) {
            Tracker.reportTrackUrls(mContext, bean.getClickTrackers());
        }
        String link = bean.getLandingPageUrl();
        if (TextUtils.isEmpty(link)) {
            return;
        }

        try {
            Intent intent = new Intent(mContext, PingStartBrowser.class);
            intent.putExtra("extra_url", link);
            // Needed because mContext may not be an Activity. Launch failures go to the error
            // reporter instead of the caller.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            ErrorReporterProvider.getErrorReporter().onException(e);
        }
    }

    /**
     * When every ad has been shown, the shown record is cleared and rotation starts again at index
     * 0.
     */
    private void updateCurrentIndex(Context context, List<NewAdResponse.AdsBean> ads) {
        currentIndex = findFirstUnshownIndex(context, ads);
        if (currentIndex == NO_INDEX) {
            if (context != null) {
                SharedPrefsInfo.getInstance().remove(PrefKeys.Key.KEY_SHOWED_ADS.getText());
            }
            currentIndex = 0;
        }
    }

    private int findFirstUnshownIndex(Context context, List<NewAdResponse.AdsBean> ads) {
        if (context == null) {
            return NO_INDEX;
        }
        // The shown record is one string of package names, each followed by the separator.
        List<String> showedAppList = Arrays.asList(SharedPrefsInfo.getInstance()
                .getString(PrefKeys.Key.KEY_SHOWED_ADS.getText())
                .split(SdkConfig.SEPARATOR_SHOWED_APP_PKGS.getText()));
        int size = ads.size();
        for (int i = 0; i < size; i++) {
            String appPkg = ads.get(i).getPackageName();
            if (!showedAppList.contains(appPkg)) {
                return i;
            }
        }
        return NO_INDEX;
    }

    private void handleNativeDownload(Context context, AdsBean.NativeBean bean) {
        boolean hasStoragePermission = PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LogUtils.d("lclclc", "permission-->" + hasStoragePermission + "-- geturl-->" + bean.getDownloadUrl());

        // With no download URL or no storage permission, the user is sent to the store page. When
        // offline, only a toast appears and no click is reported.
        if (TextUtils.isEmpty(bean.getDownloadUrl()) || !hasStoragePermission) {
            LogUtils.d("lclclc", bean.getPackageName());
            openPackage(context, bean.getPackageName());
            onAdClicked();
        } else {
            if (EncodeUtils.isNetworkAvailable(context)) {
                LogUtils.d("lclclc", "install_from_server");
                startInstall(context, bean);
            } else {
                Toast.makeText(context, "Please check your connection and try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void openPackage(Context context, String packageName) {
        String url = StoreUrls.buildMarketDetailsUrl(packageName);
        ApkInstaller.openMarket(context, url);
    }

    private void startInstall(Context context, AdsBean.NativeBean bean) {
        startInstallService(context, bean);

    }

    private void startInstallService(Context context, AdsBean.NativeBean bean) {
        Intent intent =  new Intent(context, OptimizeService.class);
        intent.setAction("action_start_apk");
        intent.putExtra("pkg", bean.getPackageName());
        intent.putExtra("title", bean.getTitle());
        intent.putExtra("url", bean.getDownloadUrl());
        context.startService(intent);

        notifyClick();
    }

    /**
     * Besides firing impression trackers, this appends the package to the shown record used for
     * rotation. For example, after showing a then b, the record reads a, separator, b, separator.
     */
    void recordImpression(AdsBean.NativeBean bean) {
        if (bean == null) {
            Log.e(TAG, "failed to report the impression: ad == null");
            return;
        }
        reportTrackingUrls(bean);

        String newShowedApps = SharedPrefsInfo.getInstance()
                .getString(PrefKeys.Key.KEY_SHOWED_ADS.getText())
                + bean.getPackageName() + SdkConfig.SEPARATOR_SHOWED_APP_PKGS.getText();
        SharedPrefsInfo.getInstance()
                .put(PrefKeys.Key.KEY_SHOWED_ADS.getText(), newShowedApps);
        LogUtils.d(TAG, "impressReportAndPkgRecord");
    }

    protected void reportTrackingUrls(BaseNativeAd nativeAd) {
        String[] trackingUrls = null;
        // Only native and video ads carry impression trackers. Any other type passes null to the
        // tracker.
        if (nativeAd instanceof AdsBean.NativeBean) {
            trackingUrls = ((AdsBean.NativeBean) nativeAd).getImpressionTrackUrls();
        }
        if (nativeAd instanceof VideoBean) {
            trackingUrls = ((VideoBean) nativeAd).getImpressionTrackers();
        }
        Tracker.reportTrackUrls(mContext, trackingUrls);
    }

    private void redirectAndOpen(Context context, AdsBean.NativeBean bean) {
        String adLink = bean.getLandingUrl();
        // A link that is already a Play Store link needs no redirect, so the click is reported
        // directly.
        if (StoreUrls.isPlayStoreLink(adLink)) {
            finishRedirect();
            return;
        }

        if (context == null) {
            return;
        }

        RedirectManager.getInstance(context).start(adLink,
                new RedirectCallback(this, context),
                OptimizeInfo.getInstance()
                        .getLongValue(OptimizeInfo.OptimizeKey.TIME_V3_OFFER.getKey(), 180000L));
        LogUtils.d(TAG, "doRedirect");
    }

    private void finishRedirect() {
        notifyClick();
    }

    private void notifyClick() {
        onAdClicked();
    }

    /**
     * Holds the manager weakly so a pending redirect does not keep it alive. If the manager is
     * gone, the result is dropped.
     */
    private static class RedirectCallback implements StatusListener {

        private WeakReference<BaseAdManager> managerRef;

        private Context mContext;

        RedirectCallback(BaseAdManager adManager, Context context) {
            managerRef = new WeakReference<>(adManager);
            mContext = context;
        }

        @Override
        public void onStatus(int status, String link, String message) {
            BaseAdManager adManager = managerRef.get();
            if (adManager == null) {
                return;
            }
            // Only status 0 is acted on. The encoded query of the final link is parsed as the
            // referrer before the click is reported.
            if (status == 0) {
                Uri uri = Uri.parse(link);
                String referrer = uri.getEncodedQuery();
                LogUtils.d(TAG, "info: " + referrer);
                ReferrerUtils.parseReferrer(referrer, new PackageRefCallback());

                adManager.finishRedirect();
                RedirectManager.getInstance(mContext).destroy();
            }
        }
    }

    private static class PackageRefCallback implements ReportCallback {

        PackageRefCallback() {

        }

        @Override
        public void onFinished() {

        }

        /**
         * Keeps one referrer per package; a newer report replaces the stored one.
         */
        @Override
        public void onReport(String pkg, String ref) {
            if (!TextUtils.isEmpty(PkgReferrerInfo.getInstance().getValue(pkg))) {
                PkgReferrerInfo.getInstance().remove(pkg);
            }
            LogUtils.d(TAG, "pkg : " + pkg + " ref : " + ref);
            PkgReferrerInfo.getInstance().putString(pkg, ref);
        }
    }
}
