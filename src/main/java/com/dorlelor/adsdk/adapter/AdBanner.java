/*
 * Adapts the SDK's banner manager to the mediation layer's custom banner contract. loadBanner
 * validates the context and the server extras, records the publisher id, parses the banner size
 * and starts a BannerManager that reports back to this object. The BannerListener callbacks
 * forward load, error and click events to the mediation listener saved at the start of the load,
 * and destroy releases the manager when one was created.
 */
package com.dorlelor.adsdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dorlelor.adsdk.constants.AdError;
import com.dorlelor.adsdk.inner.model.info.UserInfo;
import com.dorlelor.adsdk.listener.BannerListener;
import com.dorlelor.adsdk.manager.BannerManager;
import com.dorlelor.adsdk.mediation.CustomEventBanner;
import com.dorlelor.adsdk.util.SdkInitializer;

import java.util.Map;

public class AdBanner extends CustomEventBanner implements BannerListener {


    private static final String PUBLISHER_ID = "publisher_id";
    private static final String SLOT_ID = "slot_id";

    private BannerManager manager;
    private CustomEventBanner.CustomEventBannerListener listener;

    @Override
    public void loadBanner(Context context, Map<String, String> map, CustomEventBannerListener listener) {
        // Saved before any check so that every early failure below, and every later callback,
        // reaches the same listener.
        this.listener = listener;
        if (context == null) {
            this.listener.onBannerFailed(AdError.ERROR_INVALID_CONTEXT.getText());
            return;
        }

        // Both "publisher_id" and "slot_id" must be non-empty; TextUtils.isEmpty treats null and
        // "" alike, so either form of a missing id fails.
        if (!hasRequiredIds(map)) {
            this.listener.onBannerFailed(AdError.ERROR_ADAPTER_CONFIGURATION_ERROR.getText());
            return;
        }
        String slotId = map.get(SLOT_ID);
        // the ad request sends the publisher id of the placement config
        SdkInitializer.init(context);
        UserInfo.getInstance().putString(UserInfo.UserInfoKey.USER_INFO_PUBLISHER_ID.getKey(), map.get(PUBLISHER_ID));
        // "size" must be "width#height", for example "320#50" gives {320, 50}. A missing key, a
        // missing '#' or a non-numeric part is a configuration error.
        int[] size;
        try {
            // Only the first two parts are read, so "320#50#1" still gives {320, 50}, while "320"
            // has a single part and fails.
            String[] sizes = map.get("size").split("#");
            size = new int[]{Integer.parseInt(sizes[0]), Integer.parseInt(sizes[1])};
        } catch (NullPointerException | ArrayIndexOutOfBoundsException | NumberFormatException e) {
            this.listener.onBannerFailed(AdError.ERROR_ADAPTER_CONFIGURATION_ERROR.getText());
            return;
        }
        // Only the exact lowercase string "true" turns auto refresh on; "TRUE", "1" or a missing
        // key leave it off.
        boolean autoLoad = "true".equals(map.get("autoLoad"));
        manager = new BannerManager(context, size);
        // The listener is set before loadAd so that a result reported during the load is not lost.
        manager.setListener(this);
        manager.setAutoRefresh(autoLoad);
        manager.loadAd(slotId);
    }

    @Override
    public void destroy() {
        // The manager is null when loadBanner was never called or returned early on a failed
        // check, so destroy is then a no-op.
        if (manager != null) {
            Log.i("PingStart", "pingstart banner destroy ");
            manager.destroy();
        }
    }

    @Override
    public void onAdLoaded(View view) {
        if (listener != null) {
            Log.d("PingStart", "PingStart banner ad loaded successfully.");
            listener.onBannerLoaded(view);
        }

    }

    @Override
    public void onAdError(String error) {
        if (listener != null) {
            Log.d("PingStart", "PingStart banner ad failed to load:" + error);
            listener.onBannerFailed(error);
        }
    }

    @Override
    public void onAdClicked() {
        if (listener != null) {
            Log.d("PingStart", "PingStart banner ad clicked.");
            listener.onBannerClicked();
        }
    }

    private boolean hasRequiredIds(Map<String, String> serverExtras) {
        String publisherId = serverExtras.get(PUBLISHER_ID);
        String slotId = serverExtras.get(SLOT_ID);
        return !(TextUtils.isEmpty(publisherId) || TextUtils.isEmpty(slotId));
    }

}
