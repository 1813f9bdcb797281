/*
 * Static entry points for rewarded video that pass straight to the static RewardVideoManager, so a
 * single shared state serves the whole app. A null context and a null or empty placement are
 * ignored with no callback.
 */
package com.dorlelor.adsdk.mediation;

import android.content.Context;
import android.text.TextUtils;

import com.dorlelor.adsdk.listener.RewardVideoListener;
import com.dorlelor.adsdk.manager.RewardVideoManager;

public class PingStartVideo {

    public static void initializeRewardedVideo(final Context pContext) {
        if(pContext == null){
            return;
        }
        RewardVideoManager.initialize(pContext);
    }

    public static void setRewardedVideoListener(RewardVideoListener listener) {
        RewardVideoManager.setListener(listener);
    }

    public static void loadRewardedVideo(String pPlacement) {
        // TextUtils.isEmpty is true for both null and "", so neither reaches the manager.
        if(TextUtils.isEmpty(pPlacement)){
            return;
        }
        RewardVideoManager.loadAd(pPlacement);
    }

    public static boolean hasRewardedVideo() {
        return RewardVideoManager.isReady();
    }

    public static void showRewardedVideo() {
        RewardVideoManager.show();
    }

    public static void destroy() {
        RewardVideoManager.destroy();
    }

}
