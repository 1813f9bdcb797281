/*
 * Runs one process-wide rewarded video flow through static methods on a single instance that
 * initialize has to create first; the entry points that check for it only log a warning before
 * then. loadAd fetches an ad, downloads its template and video unless VideoInfo already has them,
 * and tells the listener once the video file is ready; show then starts VideoAdActivity. The
 * report and track methods send tracking URLs for the current ad and return early when render is
 * true, and onClose notifies the listener and loads the next ad for the same unit. A handler
 * message trims the video cache once it passes 50 MB.
 */
package com.dorlelor.adsdk.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;

import com.dorlelor.adsdk.VideoAdActivity;
import com.dorlelor.adsdk.constants.AdError;
import com.dorlelor.adsdk.network.callback.ResponseCallback;
import com.dorlelor.adsdk.network.core.RequestError;
import com.dorlelor.adsdk.network.core.ResponseListeners;
import com.dorlelor.adsdk.network.request.DownloadRequest;
import com.dorlelor.adsdk.network.request.StringRequest;
import com.dorlelor.adsdk.network.request.VideoRequest;
import com.dorlelor.adsdk.inner.callback.MessageListener;
import com.dorlelor.adsdk.inner.callback.ReportCallback;
import com.dorlelor.adsdk.inner.callback.StatusListener;
import com.dorlelor.adsdk.inner.model.AdVideoResponse;
import com.dorlelor.adsdk.inner.model.NewAdResponse;
import com.dorlelor.adsdk.inner.model.info.OptimizeInfo;
import com.dorlelor.adsdk.inner.model.info.PkgReferrerInfo;
import com.dorlelor.adsdk.inner.model.info.VideoInfo;
import com.dorlelor.adsdk.listener.RewardVideoListener;
import com.dorlelor.adsdk.model.PingStartReward;
import com.dorlelor.adsdk.report.Tracker;
import com.dorlelor.adsdk.util.ApkInstaller;
import com.dorlelor.adsdk.util.HandlerUtils;
import com.dorlelor.adsdk.util.LogUtils;
import com.dorlelor.adsdk.util.MediaCache;
import com.dorlelor.adsdk.util.RedirectManager;
import com.dorlelor.adsdk.util.ReferrerUtils;
import com.dorlelor.adsdk.util.SdkInitializer;
import com.dorlelor.adsdk.util.StoreUrls;

import java.io.File;

public final class RewardVideoManager implements MessageListener {
    private static final String TAG = "PingStart";
    private static final String VIDEO_DIR = "video";
    /**
     * Message that asks handleMessage to trim the video cache.
     */
    private static final int MSG_CLEAN_CACHE = 1;
    /**
     * Created once by initialize and never replaced afterwards.
     */
    private static RewardVideoManager sInstance;
    private Context mContext;
    private AdVideoResponse currentAd;
    private RewardVideoListener listener;
    private String adUnitId;
    private boolean showing;
    /**
     * Delivers cache trim messages to handleMessage on this instance.
     */
    private HandlerUtils.WeakHandler handler;

    public static synchronized void initialize(Context context) {
        // SdkInitializer runs on every call, even when the instance already exists.
        SdkInitializer.init(context);
        if (sInstance == null) {
            sInstance = new RewardVideoManager(context);
        } else {
            LogUtils.w(TAG, "Tried to call initializeRewardedVideo more than once. Only the first initialization call has any effect.");
        }
    }

    private RewardVideoManager(Context context) {
        // Keeps the application context so the singleton does not hold on to an activity.
        mContext = context.getApplicationContext();
        handler = new HandlerUtils.WeakHandler(this);
    }

    /**
     * onClose clears the listener through resetAndLoad, so it has to be set again after each
     * close.
     */
    public static void setListener(RewardVideoListener listener) {
        if (sInstance != null) {
            sInstance.listener = listener;
        } else {
            logNotInitialized();
        }
    }

    public static void loadAd(String adUnitId) {
        if (sInstance == null) {
            logNotInitialized();
            return;
        }

        if (TextUtils.isEmpty(adUnitId)) {
            LogUtils.w(TAG, "the adUnit id is null");
            return;
        }

        // The showing flag blocks a second load while one is in flight; it is cleared by
        // notifyError, destroy and the reload after a close, and a successful load leaves it set.
        if (sInstance.showing) {
            LogUtils.w(TAG, "the ad is showing");
            return;
        }
        sInstance.showing = true;
        // The unit id is kept so onClose can reload the same unit.
        sInstance.adUnitId = adUnitId;
        VideoRequest videoRequest = new VideoRequest(sInstance.mContext, adUnitId, new ResponseCallback<AdVideoResponse>() {
            @Override
            public void onResponse(final AdVideoResponse response) {
                if (response != null) {
                    NewAdResponse.AdsBean.VideoBean bean = response.getVideoAd();
                    if (bean != null) {
                        // currentAd is set before any download so the download can check on
                        // completion that its ad is still current.
                        sInstance.currentAd = response;
                        String videoFileUrl = bean.getVideoFileUrl();
                        String templateUrl = bean.getVideoUrl();
                        // The video file URL keys the cached local video path and the template URL
                        // keys the cached template text; an empty value means nothing is cached
                        // yet.
                        String videoPath = VideoInfo.getInstance().getValue(videoFileUrl);
                        String templateContent = VideoInfo.getInstance().getValue(templateUrl);
                        // The template download runs on its own and does not affect when the
                        // listener hears of the load; its failure is only logged.
                        if (!TextUtils.isEmpty(templateUrl) && TextUtils.isEmpty(templateContent)) {
                            LogUtils.d(TAG, "download template");
                            sInstance.downloadTemplate(templateUrl);
                        }
                        if (TextUtils.isEmpty(videoPath)) {
                            // A cache trim is queued only when the video has to be downloaded.
                            sInstance.handler.sendEmptyMessage(MSG_CLEAN_CACHE);
                            LogUtils.d(TAG, "download Video");
                            sInstance.downloadVideo(response);
                        } else {
                            LogUtils.d(TAG, "video path is : " + videoPath);
                            // A cached path counts as loaded at once, and the listener is told
                            // without a download.
                            sInstance.currentAd.setLoaded(true);
                            if (sInstance.listener != null) {
                                sInstance.listener.onVideoLoaded();
                            }
                        }
                    } else {
                        notifyError(AdError.ERROR_NO_FILL.getText());
                    }
                }
            }

            @Override
            public void onError(RequestError error) {
                notifyError(error.getMessage());
            }
        });

        videoRequest.execute();
    }

    /**
     * Downloads the file at the video file URL into the private video directory and records two
     * mappings: URL to absolute path, and file name to URL.
     */
    private void downloadVideo(AdVideoResponse response) {
        final String videoFileUrl = response.getVideoAd().getVideoFileUrl();
        DownloadRequest videoDownload = new DownloadRequest(
                videoFileUrl, new ResponseListeners.SuccessListener<byte[]>() {
            @Override
            public void onResponse(byte[] bytes) {
                LogUtils.d(TAG, " download video data success");
                // destroy or a close may have dropped this ad while it was downloading
                if (sInstance.currentAd != response) {
                    return;
                }
                // Example: a URL ending in /abc.mp4 is saved as video/abc under the app files
                // directory.
                File videoFile = new File(getVideoDir(mContext), getVideoFileName(videoFileUrl));
                boolean result = MediaCache.writeBytes(videoFile, bytes);
                // A failed write marks the ad not loaded, so isReady stays false.
                sInstance.currentAd.setLoaded(result);
                if (result) {
                    // The reverse mapping from file name to URL lets the cache trim clear both
                    // entries when it deletes the file.
                    VideoInfo.getInstance().putString(response.getVideoAd().getVideoFileUrl(), videoFile.getAbsolutePath());
                    VideoInfo.getInstance().putString(videoFile.getName(), response.getVideoAd().getVideoFileUrl());
                    if (sInstance.listener != null) {
                        sInstance.listener.onVideoLoaded();
                    }
                } else {
                    notifyError("write video to file error");
                }
            }
        }, new ResponseListeners.ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                LogUtils.w(TAG, "Video download fail :" + error.getMessage());
                notifyError(error.getMessage());
            }
        });
        videoDownload.execute();
    }

    /**
     * The listener sees the message first; clearing showing then lets the next loadAd start.
     */
    private static void notifyError(String message) {
        if (sInstance.listener != null) {
            sInstance.listener.onAdError(message);
        }
        if (sInstance != null) {
            sInstance.showing = false;
        }
    }

    /**
     * Fetches the template text and caches it under its URL; an empty body or an error leaves
     * nothing cached, so the next load with this template requests it again.
     */
    private void downloadTemplate(final String templateUrl) {
        StringRequest stringRequest = new StringRequest(0, templateUrl,
                new ResponseListeners.SuccessListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d(TAG, "tmp_url:" + Html.fromHtml(response));
                        if (!TextUtils.isEmpty(response)) {
                            VideoInfo.getInstance().putString(templateUrl, response);
                        }
                    }
                },
                new ResponseListeners.ErrorListener() {
                    @Override
                    public void onErrorResponse(RequestError error) {
                        LogUtils.d(TAG, "error:" + error.getMessage());
                    }
                });
        stringRequest.execute();
    }

    public static boolean isReady() {
        if (sInstance == null) {
            logNotInitialized();
            return false;
        }
        // Ready means a current ad whose video is marked loaded, either by a cache hit or by a
        // successful write.
        return isPlayable();
    }

    public static void show() {
        if (sInstance != null) {
            // Nothing happens while the ad is not yet playable.
            if (isPlayable()) {
                Intent intent = new Intent(sInstance.mContext, VideoAdActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sInstance.mContext.startActivity(intent);
            }
        } else {
            logNotInitialized();
        }
    }

    public static void destroy() {
        if (sInstance != null) {
            // The singleton stays in place, so a later loadAd works without calling initialize
            // again.
            sInstance.currentAd = null;
            sInstance.listener = null;
            sInstance.adUnitId = null;
            sInstance.showing = false;
        }
    }

    public static void notifyVideoStarted(boolean render){
        // With render true nothing is reported; the same flag gates each report method below that
        // takes it.
        if(render){
            return;
        }
        if (sInstance == null) {
            logNotInitialized();
            return;
        }

        // Needs currentAd to be set; the ad's click trackers are reported as the start event.
        Tracker.reportTrackUrls(sInstance.mContext, sInstance.currentAd.getVideoAd().getClickTrackers());
        if (sInstance.listener != null) {
            sInstance.listener.onVideoStarted();
        }
    }

    public static void trackPlayStart() {
        if (sInstance == null) {
            logNotInitialized();
            return;
        }
        // Follows the click URL through RedirectManager with a long value from OptimizeInfo, 60000
        // by default; the ad's format value is passed to VideoClickCallback as its package name.
        RedirectManager.getInstance(sInstance.mContext).start(sInstance.currentAd.getVideoAd().getClickUrl(),
                new VideoClickCallback(sInstance.currentAd.getFormat()), OptimizeInfo.getInstance().getLongValue(OptimizeInfo.OptimizeKey.TIME_V3_OFFER.getKey(), 60000L));
        // Impression trackers are reported right after the redirect is started.
        Tracker.reportTrackUrls(sInstance.mContext, sInstance.currentAd.getVideoAd().getImpressionTrackers());
    }

    public static void onClose() {
        if (sInstance == null) {
            logNotInitialized();
            return;
        }

        if (sInstance.listener != null) {
            sInstance.listener.onVideoAdClosed();
        }
        // Closing clears the current ad and the listener and then loads the next ad for the same
        // unit.
        resetAndLoad(sInstance.adUnitId);
    }

    public static void reportReward(String type, float count) {
        if (sInstance == null) {
            logNotInitialized();
            return;
        }

        if (sInstance.listener != null) {
            // The float count is truncated toward zero, so 2.9 becomes 2.
            sInstance.listener.onVideoCompleted(PingStartReward.success(type, (int) count));
        }
    }

    public static void reportPlayTime(int totalTime, int playTime, boolean render) {
        if(render){
            return;
        }
        if (sInstance == null) {
            logNotInitialized();
            return;
        }
        // Only the first play-time URL is used; the code assumes the array is non-empty.
        String playTimeUrl = sInstance.currentAd.getVideoAd().getPlayTimeUrls()[0];
        LogUtils.d(TAG, "total : " + totalTime + " position: " + playTime);
        LogUtils.d(TAG, "playTimeUrl : " + playTimeUrl);

        if (!TextUtils.isEmpty(playTimeUrl)) {
            // Example: with play time 15 and total 30, {PLAT_TIME} becomes 15 and
            // {PLAT_TOTAL_TIME} becomes 30; the %7B...%7D forms cover URLs whose braces were
            // percent-encoded.
            playTimeUrl = playTimeUrl.replace("{PLAT_TIME}", playTime + "");
            playTimeUrl = playTimeUrl.replace("{PLAT_TOTAL_TIME}", totalTime + "");

            playTimeUrl = playTimeUrl.replace("%7BPLAT_TIME%7D", playTime + "");
            playTimeUrl = playTimeUrl.replace("%7BPLAT_TOTAL_TIME%7D", totalTime + "");
            Tracker.reportTrackUrls(sInstance.mContext, new String[]{playTimeUrl});
        }
    }

    private static void resetAndLoad(String adUnitId) {
        // showing has to be cleared first, or loadAd would refuse the reload as already showing.
        sInstance.currentAd = null;
        sInstance.listener = null;
        sInstance.showing = false;
        loadAd(adUnitId);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_CLEAN_CACHE) {
            // Reads sInstance, which exists because only the instance sends this message.
            File dir = new File(getVideoDir(sInstance.mContext));

            String[] files = dir.list();
            if (files != null && files.length != 0) {
                // Sums the sizes of regular files only.
                long fileSize = 0;
                for (String fileName : files) {
                    LogUtils.d(TAG, "video file name: " + fileName);
                    File file = new File(dir, fileName);
                    if (file.exists() && !file.isDirectory()) {
                        fileSize += file.length();
                        LogUtils.d(TAG, "video file size: " + fileSize / 1024 / 1024);
                    }
                }
                // Example: 60 MB in 7 files deletes the first (7+1)/2 = 4 names in the order
                // dir.list returns them, an order File.list does not guarantee; with 5 or fewer
                // files nothing is deleted even above 50 MB.
                if (fileSize > 50 * 1024 * 1024) {
                    if (files.length <= 5) {
                        return;
                    }
                    for (int i = 0; i < (files.length + 1) / 2; i++) {
                        File file = new File(dir, files[i]);
                        String videoFileUrl = VideoInfo.getInstance().getValue(files[i]);
                        // Both VideoInfo mappings are dropped only when the name maps back to a
                        // URL; the file is deleted either way.
                        if (!TextUtils.isEmpty(videoFileUrl)) {
                            VideoInfo.getInstance().remove(videoFileUrl);
                            VideoInfo.getInstance().remove(files[i]);
                        }
                        file.delete();
                    }
                }
            }
        }
    }

    public static AdVideoResponse getCurrentAd() {
        if (sInstance == null) {
            logNotInitialized();
            return null;
        }
        return sInstance.currentAd;
    }

    private static boolean isPlayable() {
        return sInstance.currentAd != null && sInstance.currentAd.isLoaded();
    }

    private static void logNotInitialized() {
        LogUtils.w(TAG, "PingStart rewarded ad was not initialized. You must call PingStart.initializeRewardedVideo() before loading or attempting to play rewarded ads.");
    }

    private String getVideoDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + VIDEO_DIR;
    }

    private String getVideoFileName(String url) {
        String result = "";
        if (!TextUtils.isEmpty(url)) {
            // Takes the text after the last slash up to the first ".mp4"; without ".mp4" it runs
            // to the end, so a.com/v/x.webm gives x.webm.
            int end = url.indexOf(".mp4");
            result = url.substring(url.lastIndexOf("/") + 1, end < 0 ? url.length() : end);
        }
        return result;
    }

    public static void reportProgress(final int seconds, boolean render){
        if(render){
            return;
        }
        // Precondition: initialize has run and currentAd is set; neither is checked here or in the
        // report methods below.
        Tracker.reportVideoTrack(sInstance.mContext, sInstance.currentAd.getVideoAd(), seconds);
        LogUtils.d(TAG, "report:::trackProgress"+seconds);
    }
    public static void reportClick(boolean render){
        if(render){
            return;
        }
        NewAdResponse.AdsBean.VideoBean videoBean = sInstance.currentAd.getVideoAd();
        // Only skippable videos report anything here; this sends the impression trackers.
        if(videoBean.isSkippable()) {
            Tracker.reportTrackUrls(sInstance.mContext, videoBean.getImpressionTrackers());
            LogUtils.d(TAG, "report:::trackClick");
        }
    }

    public static void reportImpression(boolean render){
        if(render){
            return;
        }
        NewAdResponse.AdsBean.VideoBean videoBean = sInstance.currentAd.getVideoAd();
        // For skippable videos this sends the click trackers; the log line runs either way.
        if(videoBean.isSkippable()) {
            Tracker.reportTrackUrls(sInstance.mContext, videoBean.getClickTrackers());
        }
        LogUtils.d(TAG, "report:::trackImpression");
    }

    public static void reportCreateView(boolean render){
        if(render){
            return;
        }
        NewAdResponse.AdsBean.VideoBean videoBean = sInstance.currentAd.getVideoAd();
        if(videoBean.isSkippable()) {
            // Sends the VAST tracking impression URLs of a skippable video.
            NewAdResponse.AdsBean.VideoBean.VastBean.TrackingBean trackingBean = videoBean.getVast().getTracking();
            Tracker.reportTrackUrls(sInstance.mContext,trackingBean.getImpressionUrls());
            LogUtils.d(TAG, "report:::trackCreateView");
        }

    }

    public static void reportSkip(boolean render){
        if(render){
            return;
        }
        NewAdResponse.AdsBean.VideoBean videoBean = sInstance.currentAd.getVideoAd();
        if(videoBean.isSkippable()) {
            // Sends the VAST tracking error URLs of a skippable video.
            NewAdResponse.AdsBean.VideoBean.VastBean.TrackingBean trackingBean = videoBean.getVast().getTracking();
            Tracker.reportTrackUrls(sInstance.mContext,trackingBean.getErrorUrls());
            LogUtils.d(TAG, "report:::trackSkip");
        }
    }

    /**
     * Opens the store after the click redirect ends: code 0 opens the market form of the final
     * link and stores its referrer per package, and any other code opens the market details page
     * for packageName. The listener hears of the click in both cases.
     */
    private static class VideoClickCallback implements StatusListener {
        // the package of the clicked ad, kept because a close clears currentAd before the redirect ends
        private final String packageName;

        VideoClickCallback(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void onStatus(int code, String link, String message) {
            if (code == 0) {
                ApkInstaller.openUrl(sInstance.mContext, StoreUrls.toMarketUrl(link));
                // The encoded query of the final link is parsed as the referrer, and
                // ReferrerCallback stores each result.
                String referrer = Uri.parse(link).getEncodedQuery();
                LogUtils.d(TAG, "info: " + referrer);
                ReferrerUtils.parseReferrer(referrer, new ReferrerCallback());
            } else {
                ApkInstaller.openUrl(sInstance.mContext, StoreUrls.buildMarketDetailsUrl(packageName));
            }
            if (sInstance.listener != null) {
                sInstance.listener.onAdClicked();
            }
        }
    }

    /**
     * Keeps one referrer per package, replacing any earlier value.
     */
    private static class ReferrerCallback implements ReportCallback {

        @Override
        public void onReport(String pkg, String referrer) {
            if (!TextUtils.isEmpty(PkgReferrerInfo.getInstance().getValue(pkg))) {
                PkgReferrerInfo.getInstance().remove(pkg);
            }
            LogUtils.d(TAG, "pkg : " + pkg + " ref : " + referrer);
            PkgReferrerInfo.getInstance().putString(pkg, referrer);
        }

        @Override
        public void onFinished() {

        }
    }
}
