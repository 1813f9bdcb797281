/*
 * Hands a whole batch of native ads to a MultipleListener. The NativeAdManager base does the
 * loading, and onAdsLoaded turns each AdsBean into its native ad and passes the list in one
 * onAdLoaded call. registerViewActions and clearClick are overridden only to call the base
 * versions.
 */
package com.dorlelor.adsdk.manager;

import android.content.Context;
import android.view.View;

import com.dorlelor.adsdk.inner.model.NewAdResponse;
import com.dorlelor.adsdk.listener.MultipleListener;
import com.dorlelor.adsdk.model.BaseNativeAd;

import java.util.ArrayList;
import java.util.List;

final public class MultipleAdManager extends NativeAdManager<MultipleListener> {

    public MultipleAdManager(Context context, String pid) {
        super(context, pid);
    }

    @Override
    protected void onAdsLoaded(List<NewAdResponse.AdsBean> adsBeen) {
        if(listener != null){
            listener.onAdLoaded(toBaseAds(adsBeen));
        }
    }
    /**
     * Keeps the order and count of the response list; an empty response gives an empty list.
     */
    private List<BaseNativeAd> toBaseAds(List<NewAdResponse.AdsBean> adsBeen){
        List<BaseNativeAd> ads = new ArrayList<>();
        for(int i = 0; i < adsBeen.size(); i++){
            ads.add(adsBeen.get(i).getNativeAd());
        }
        return ads;
    }

    @Override
    public void registerViewActions(BaseNativeAd nativeAd, View adView) {
        super.registerViewActions(nativeAd, adView);
    }

    @Override
    public void clearClick(View adView) {
        super.clearClick(adView);
    }
}
