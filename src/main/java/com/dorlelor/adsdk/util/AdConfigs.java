/*
 * Reads two ad settings keyed through UserInfo: whether proxy control is on, and the per-placement
 * key under which video support is stored.
 */
package com.dorlelor.adsdk.util;

import com.dorlelor.adsdk.constants.SdkConfig;
import com.dorlelor.adsdk.inner.model.info.UserInfo;

public class AdConfigs {

    public static boolean isProxyControlEnabled() {
        // True only for the exact, case-sensitive string "y". A missing or any other value gives
        // false.
        return "y".equals(UserInfo.getInstance().getValue(UserInfo.UserInfoKey.PROXY_CONTROL.getKey()));
    }

    /**
     * Builds the video-support key prefix, then SEPARATOR_SHOWED_APP_PKGS, then placementId.
     */
    public static String buildSupportVideoKey(String placementId) {
        return UserInfo.UserInfoKey.USER_INFO_SUPPORT_VIDEO.getKey()
                + SdkConfig.SEPARATOR_SHOWED_APP_PKGS.getText()
                + placementId;
    }
}
