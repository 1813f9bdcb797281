/*
 * Keeps the ads from one wall load, tells the listener whether any arrived, and hands the list to
 * a wall activity started in a new task. onAdsLoaded, overridden from the base class, stores the
 * list and reports either a load or a no-fill error. showWall also registers a broadcast receiver
 * bound to this manager for the wall callback action, and destroy unregisters it and drops the
 * list. clickAd and openAd pass the indexed ad's native data to the base click and impression
 * handling, and ignore indexes outside the list.
 */
package com.dorlelor.adsdk.manager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import com.dorlelor.adsdk.AdsWallActivity;
import com.dorlelor.adsdk.constants.AdError;
import com.dorlelor.adsdk.constants.SdkConfig;
import com.dorlelor.adsdk.errorreporting.ErrorReporterProvider;
import com.dorlelor.adsdk.inner.model.NewAdResponse;
import com.dorlelor.adsdk.listener.AdsWallListener;
import com.dorlelor.adsdk.manager.rcv.AdsWallReceiver;
import com.dorlelor.adsdk.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the ads of the ads wall and shows them in {@link AdsWallActivity}.
 */
public class AdsWallManager extends BaseAdManager<AdsWallListener> {
    /**
     * Latest ads given to onAdsLoaded; null before the first load and after destroy, and it may be
     * an empty list.
     */
    private List<NewAdResponse.AdsBean> adsList;
    /**
     * Created on the first registration and bound to this manager; set back to null once it is
     * unregistered.
     */
    private AdsWallReceiver callbackReceiver;

    public AdsWallManager(Context context) {
        super(context);
        // Requests ads of type 1 only.
        adTypes = new int[]{1};
    }


    @Override
    public void setListener(AdsWallListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        // Empties the list object itself before dropping it, so a caller that kept the reference
        // from getAds sees it emptied.
        if (adsList != null) {
            adsList.clear();
            adsList = null;
        }
        unregisterCallbackReceiver();
        super.destroy();
    }

    public List<NewAdResponse.AdsBean> getAds() {
        return adsList;
    }

    public void clickAd(final int index) {
        // The index must lie in 0..size-1; any other index, or no loaded list, does nothing.
        if (index >= 0 && adsList != null && index < adsList.size()) {
            handleNativeClick(adsList.get(index).getNativeAd());
        }
    }

    public void notifyClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    public void openAd(final int index) {
        // Records an impression for the ad at the index, with the same bounds rule as clickAd.
        if (index >= 0 && adsList != null && index < adsList.size()) {
            recordImpression(adsList.get(index).getNativeAd());
        }
    }

    @Override
    protected void onAdsLoaded(List<NewAdResponse.AdsBean> ads) {
        adsList = ads;
        if (listener != null) {
            // CollectionUtils decides emptiness; an empty result is reported as no fill instead of
            // a load, and with no listener the list is still stored.
            if (CollectionUtils.isListEmpty(adsList)) {
                listener.onAdError(AdError.ERROR_NO_FILL.getText());
            } else {
                listener.onAdLoaded();
            }
        }
    }

    public void showWall() {
        Intent targetIntent = new Intent(mContext, AdsWallActivity.class);
        // The list goes to the activity as a parcelable extra under the key "ads", which needs it
        // to be an ArrayList at runtime.
        targetIntent.putParcelableArrayListExtra("ads", (ArrayList<? extends Parcelable>) adsList);
        // NEW_TASK is needed because mContext may not be an activity.
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(targetIntent);
        // The receiver listens for the wall callback action until destroy unregisters it.
        registerCallbackReceiver();
    }


    private void registerCallbackReceiver() {
        IntentFilter filter = new IntentFilter(SdkConfig.ACTION_CALLBACK_ADSWALL.getText());
        if (callbackReceiver == null) {
            callbackReceiver = new AdsWallReceiver();
            callbackReceiver.setManager(this);
        }
        mContext.registerReceiver(callbackReceiver, filter);
    }

    private void unregisterCallbackReceiver() {
        // unregisterReceiver throws when the receiver is not registered; such exceptions go to the
        // error reporter and are not passed to the caller.
        try {
            if (callbackReceiver != null) {
                mContext.unregisterReceiver(callbackReceiver);
                callbackReceiver = null;
            }
        } catch (Exception e) {
            ErrorReporterProvider.getErrorReporter().onException(e);
        }
    }
}
