/*
 * Holds a single native or video ad for a NativeListener. Whichever load callback runs last sets
 * nativeAd. registerView then binds click handling for that ad to the given view, and
 * unregisterAdView clears clicks on the view remembered from the last registerView.
 */
package com.dorlelor.adsdk.manager;

import android.content.Context;
import android.view.View;

import com.dorlelor.adsdk.inner.model.NewAdResponse;
import com.dorlelor.adsdk.listener.NativeListener;
import com.dorlelor.adsdk.model.BaseNativeAd;

public class SingleNativeAdManager extends NativeAdManager<NativeListener> {

    /**
     * The view from the last registerView call; unregisterAdView clears clicks on this view.
     */
    private View adView;
    private BaseNativeAd nativeAd;

    public SingleNativeAdManager(Context context, String pid) {
        super(context, pid);
    }

    @Override
    protected void onNativeAdLoaded(NewAdResponse.AdsBean.NativeBean nativeBean) {
        super.onNativeAdLoaded(nativeBean);
        nativeAd = nativeBean;
        if(listener != null){
            listener.onAdLoaded(nativeBean);
        }
    }

    @Override
    protected void onVideoAdLoaded(NewAdResponse.AdsBean.VideoBean videoBean) {
        super.onVideoAdLoaded(videoBean);
        // The video ad shares the native field, so registerView treats both kinds the same way.
        nativeAd = videoBean;
        if(listener != null){
            listener.onAdLoaded(videoBean);
        }
    }

    public void registerView(View view) {
        registerViewActions(nativeAd, view);
        adView = view;
    }

    public void unregisterAdView(){
        clearClick(adView);
    }
}
