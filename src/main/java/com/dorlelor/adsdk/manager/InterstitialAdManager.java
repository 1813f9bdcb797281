/*
 * Loads one interstitial ad through the RichMediaManager base and records in adState which kind
 * arrived: native, video or rich media shown in a MraidView. Native and video ads count as ready
 * as soon as their load callback accepts them. Rich media is only laid out in loadMraid and
 * becomes ready when onMraidViewLoaded fires. showInterstitial dispatches on adState: rich media
 * is shown through featureHost, while native and video ads start InterstitialAdActivity and
 * register an InterstitialReceiver that is handed this manager. clickAd and notifyAdShown act only
 * on the native or video ad, and onPrepare resets adState to 0 so isAdReady is false until the
 * next load.
 */
package com.dorlelor.adsdk.manager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RelativeLayout;

import com.dorlelor.adsdk.InterstitialAdActivity;
import com.dorlelor.adsdk.constants.AdError;
import com.dorlelor.adsdk.mraid.MraidView;
import com.dorlelor.adsdk.inner.model.NewAdResponse;
import com.dorlelor.adsdk.inner.model.info.UserInfo;
import com.dorlelor.adsdk.inner.model.info.VideoInfo;
import com.dorlelor.adsdk.listener.InterstitialListener;
import com.dorlelor.adsdk.manager.rcv.InterstitialReceiver;
import com.dorlelor.adsdk.model.BaseNativeAd;
import com.dorlelor.adsdk.report.Tracker;
import com.dorlelor.adsdk.util.AdConfigs;
import com.dorlelor.adsdk.util.AesCipher;
import com.dorlelor.adsdk.util.DisplayUtils;
import com.dorlelor.adsdk.util.LogUtils;

final public class InterstitialAdManager extends RichMediaManager<InterstitialListener> {
    private static final String TAG = InterstitialAdManager.class.getCanonicalName();
    /**
     * adState values; 0, set by onPrepare, means nothing is ready and is the only value isAdReady
     * rejects.
     */
    private static final int STATE_NATIVE_READY = 1;
    private static final int STATE_MRAID_READY = 2;
    private static final int STATE_VIDEO_READY = 3;
    /**
     * Kept after loading so showInterstitial, clickAd and notifyAdShown can reach the same ad
     * later.
     */
    private NewAdResponse.AdsBean.NativeBean nativeAd;
    /**
     * Created on the first native or video show; registerReceiver reuses it afterwards.
     */
    private InterstitialReceiver receiver;
    private int adState;
    private NewAdResponse.AdsBean.VideoBean videoAd;

    public InterstitialAdManager(Context context, String pid) {
        super(context);
        // adTypes order follows the support-video flag for this pid: {2, 0} once it is set, otherwise
        // only {2}.
        boolean supportsVideo = UserInfo.getInstance().getBooleanValue(AdConfigs.buildSupportVideoKey(pid), false);
        if(supportsVideo){
            adTypes = new int[]{2, 0};
        }else{
            adTypes = new int[]{2};
        }
    }

    @Override
    protected void onNativeAdLoaded(NewAdResponse.AdsBean.NativeBean nativeBean) {
        super.onNativeAdLoaded(nativeBean);
        nativeAd = nativeBean;
        adState = STATE_NATIVE_READY;
        // With no listener set the ad is still stored and marked ready, only silently.
        if(listener != null){
            listener.onAdLoaded();
        }
    }

    @Override
    protected void onRichMediaAdLoaded(NewAdResponse.AdsBean.RichMediaBean richMediaBean) {
        super.onRichMediaAdLoaded(richMediaBean);
        this.richMediaBean = richMediaBean;
        LogUtils.i(TAG, "mraid response  ::: " + richMediaBean.toString());
        String htmlContent = richMediaBean.getHtmlContent();
        // HTML of 100 characters or fewer is treated as no fill, so an 80-character snippet goes
        // to notifyError. adState is not set here; only onMraidViewLoaded moves it to
        // STATE_MRAID_READY.
        if (htmlContent.length() > 100) {
            loadMraid(htmlContent, richMediaBean.getWidth(),richMediaBean.getHeight());
        } else {
            notifyError(AdError.ERROR_NO_FILL.getText());
        }
    }

    @Override
    protected void onVideoAdLoaded(NewAdResponse.AdsBean.VideoBean videoBean) {
        super.onVideoAdLoaded(videoBean);
        // Stored even when the check below rejects it, but adState then stays as it was.
        videoAd = videoBean;
        // A video ad counts as loaded only if VideoInfo holds true for its Base64-encoded
        // video file URL; otherwise it is reported as no fill and adState stays unchanged.
        if(VideoInfo.getInstance().getBooleanValue(AesCipher.encodeBase64(videoBean.getVideoFileUrl()), false)){
            adState = STATE_VIDEO_READY;
            if(listener!= null){
                listener.onAdLoaded();
            }
        }else{
            notifyError(AdError.ERROR_NO_FILL.getText());
        }
    }
    private void loadMraid(String htmlContent,int adSizeX,int adSizeY) {
        // A zero size falls back to 320x480 dp before the pixel conversion, so a bean with width 0
        // and height 250 is laid out at 320x250 dp, centred in its parent.
        if (adSizeX == 0) adSizeX = 320;
        if (adSizeY == 0) adSizeY = 480;
        String[] supportServices = new String[] {"calendar", "inlineVideo", "sms", "storePicture", "tel"};
        int adWidth = DisplayUtils.dpToPx(adSizeX, mContext);
        int adHeight = DisplayUtils.dpToPx(adSizeY, mContext);
        RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(adWidth,adHeight);
        // showInterstitial needs this featureHost to be non-null and also needs the state set by
        // onMraidViewLoaded before it shows rich media.
        featureHost = new MraidView(mContext, htmlContent,false,
                supportServices, this, this,true);
        adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        featureHost.setLayoutParams(adLayoutParams);

        LogUtils.i(TAG, "interstitial is filled");
    }
    @Override
    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPrepare() {
        // Clearing both the state and featureHost stops a previous ad from being shown while a new
        // request is pending.
        adState = 0;
        featureHost = null;
    }

    @Override
    public void destroy() {
        // The receiver is unregistered before the base class tears down the rest.
        unregisterReceiver();
        super.destroy();
    }

    public boolean isAdReady() {
        return adState != 0;
    }

    public void showInterstitial() {
        // Rich media is checked first and needs both a built view and the MRAID state; any other
        // state falls through to the native and video branches.
        if(featureHost != null && adState == STATE_MRAID_READY){
            showMraidAd();
        }else if(adState == STATE_NATIVE_READY){
            showNativeAd(nativeAd);
        }else if (adState == STATE_VIDEO_READY) {
            // The video bean goes through the same activity path as a native ad, since
            // showNativeAd accepts any BaseNativeAd.
            showNativeAd(videoAd);
        }else {
            Log.e(TAG, "interstitial is not ready to show");
        }
    }

    private void showNativeAd(BaseNativeAd nativeAd) {
        Intent intent = new Intent(mContext,InterstitialAdActivity.class);
        // The activity gets the ad under "ad" and the current orientation under
        // "predefinedOrientationKey".
        intent.putExtra("ad", nativeAd);
        intent.putExtra("predefinedOrientationKey", DisplayUtils.getOrientation(mContext));
        // With a null mContext the intent is built but nothing is started and no receiver is
        // registered.
        if(mContext != null) {
            mContext.startActivity(intent);
            registerReceiver();
        }
    }

    private void showMraidAd() {
        // Falls back to 320x250 when no rich media bean is held.
        featureHost.show(richMediaBean != null ? richMediaBean.getWidth() : 320,
                richMediaBean != null ? richMediaBean.getHeight() : 250);
        Tracker.reportTrackUrls(mContext, richMediaBean.getImpressionTrackers());
    }

    private void registerReceiver() {
        // The null check keeps repeated shows from creating and registering a second receiver.
        if(receiver == null) {
            receiver = new InterstitialReceiver();
            receiver.setManager(this);
            receiver.register(mContext);
        }
    }

    private void unregisterReceiver(){
        if(receiver != null){
            receiver.unregister(mContext);
        }
    }

    public void clickAd() {
        // Clicks are ignored in the MRAID state and when no ad is ready.
        if(adState == STATE_NATIVE_READY){
            handleNativeClick(nativeAd);
        }else if(adState == STATE_VIDEO_READY){
            handleVideoClick(videoAd);
        }
    }

    public void notifyAdClosed() {
        if(listener != null){
            listener.onAdClosed();
        }
    }

    public void notifyAdShown() {
        // Native impressions go through recordImpression and video impressions through
        // reportTrackingUrls; the MRAID state records nothing here.
        if(adState == STATE_NATIVE_READY){
            recordImpression(nativeAd);
        }
        if(adState == STATE_VIDEO_READY){
            reportTrackingUrls(videoAd);
        }
    }

    @Override
    public void onMraidViewLoaded(MraidView view, boolean impressionFired) {
        LogUtils.i(TAG + "-MRAIDViewListener", "mraidViewLoaded");
        adState = STATE_MRAID_READY;
        // The listener hears about the load only when the view reports that no impression was
        // fired yet.
        if(listener != null && !impressionFired){
            listener.onAdLoaded();
        }
    }
}
