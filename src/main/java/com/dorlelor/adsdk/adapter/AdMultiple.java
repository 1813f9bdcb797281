/*
 * Adapts the SDK's multiple native ad manager to the mediation layer's contract for loading
 * several native ads at once. loadMultipleAds validates the context and ids, stores the publisher
 * id and asks a MultipleAdManager for adNumToRequest ads on the slot, with this object receiving
 * the results. Loaded ads are stamped with a network name and passed on as a list, while errors
 * and clicks are forwarded; when no listener is set, each callback only logs. registerAdView and
 * unregisterAdView attach and clear the manager's click handling on a view shown by the app.
 */
package com.dorlelor.adsdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dorlelor.adsdk.constants.AdError;
import com.dorlelor.adsdk.inner.model.info.UserInfo;
import com.dorlelor.adsdk.listener.MultipleListener;
import com.dorlelor.adsdk.manager.MultipleAdManager;
import com.dorlelor.adsdk.mediation.CustomEventMultiple;
import com.dorlelor.adsdk.model.BaseNativeAd;
import com.dorlelor.adsdk.util.SdkInitializer;

import java.util.List;
import java.util.Map;

public class AdMultiple extends CustomEventMultiple implements MultipleListener {

    private static final String PUBLISHER_ID = "publisher_id";
    private static final String SLOT_ID = "slot_id";
    private CustomEventMultipleListener listener;
    private MultipleAdManager manager;

    @Override
    public void loadMultipleAds(Context context, Map<String, String> map, int adNumToRequest, CustomEventMultipleListener listener) {
            // Assigned before the checks so that their failures reach the caller's listener.
            this.listener = listener;
        if (context == null) {
            this.listener.onMultipleFailed(AdError.ERROR_INVALID_CONTEXT.getText());
            return;
        }

        if (!hasRequiredIds(map)) {
            this.listener.onMultipleFailed(AdError.ERROR_ADAPTER_CONFIGURATION_ERROR.getText());
            return;
        }
        String slotId = map.get(SLOT_ID);
        // the ad request sends the publisher id of the placement config
        SdkInitializer.init(context);
        UserInfo.getInstance().putString(UserInfo.UserInfoKey.USER_INFO_PUBLISHER_ID.getKey(), map.get(PUBLISHER_ID));
        manager = new MultipleAdManager(context,slotId);
        manager.setListener(this);
        // adNumToRequest is passed to the manager unchanged.
        manager.loadAdWithCount(slotId,adNumToRequest,false);
    }

    @Override
    public void destroy() {
        if (manager != null) {
            Log.i("PingStart", " pingstart native ad destroy");
            manager.destroy();
        }
    }

    @Override
    public void registerAdView(BaseNativeAd baseNativeAd, View parentView) {
        if (manager != null) {
            // Does nothing until a load has created the manager.
            manager.registerViewActions(baseNativeAd, parentView);
        }
    }

    @Override
    public void unregisterAdView(BaseNativeAd baseNativeAd, View parentView) {
        if (manager != null) {
            // Only the parent view is used to clear click handling; the ad argument is ignored.
            manager.clearClick(parentView);
        }
    }

    @Override
    public void onAdLoaded(List<BaseNativeAd> nativeAds) {
        if (listener != null) {
            // Each ad gets the network name before the list is handed on, so the receiver sees it
            // on every entry.
            for (BaseNativeAd nativeAd : nativeAds) {
                nativeAd.setNetworkName("PingStart");
            }
            listener.onMultipleLoaded(nativeAds);
        } else {
            Log.d("PingStart", "MultipleNatives listener not instantiated. Please load MultipleNatives again.");
        }
    }

    @Override
    public void onAdError(String error) {
        if (listener != null) {
            listener.onMultipleFailed(error);
        } else {
            Log.d("PingStart", "MultipleNatives listener not instantiated. Please load MultipleNatives again." + error);
        }
    }

    @Override
    public void onAdClicked() {
        if (listener != null) {
            listener.onMultipleClicked();
        } else {
            Log.d("PingStart", "MultipleNatives listener not instantiated. Please load MultipleNatives again.");
        }
    }

    /**
     * Null and "" both fail TextUtils.isEmpty, so an absent or empty id of either kind rejects the
     * load.
     */
    private boolean hasRequiredIds(Map<String, String> serverExtras) {
        String publisherId = serverExtras.get(PUBLISHER_ID);
        String slotId = serverExtras.get(SLOT_ID);
        return !(TextUtils.isEmpty(publisherId) || TextUtils.isEmpty(slotId));
    }
}
