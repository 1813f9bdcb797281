package com.dorlelor.adsdk.constants;

import com.dorlelor.adsdk.util.AdConstants;

/**
 * Broadcast actions and extras between the ad screens and their managers, download paths, the
 * separator of the shown-packages list and the SDK version.
 */
public enum SdkConfig {
    /**
     * The screens and their managers must agree on these texts; changing one side alone cuts the
     * callbacks.
     */
    ACTION_CALLBACK_ADSWALL("com.dorlelor.adsdk.action.ADSWALL_CALLBACK"),
    ACTION_CALLBACK_ADSWALL_EXTRA_POSITION("position"),
    ACTION_CALLBACK_TYPE_ADSWALL("adswall_event"),
    ACTION_CALLBACK_CLICK_ADSWALL("click"),
    ACTION_CALLBACK_CLOSE_ADSWALL("close"),
    ACTION_CALLBACK_SHOWN_ADSWALL("shown"),
    // the package name is appended to this prefix
    ACTION_CALLBACK_INTERSTITIAL("com.dorlelor.adsdk.action.INTERSTITIAL_CALLBACK."),
    ACTION_CALLBACK_TYPE_INTERSTITIAL("interstitial_event"),
    ACTION_CALLBACK_CLICK_INTERSTITIAL("click"),
    ACTION_CALLBACK_CLOSE_INTERSTITIAL("close"),
    ACTION_CALLBACK_SHOWN_INTERSTITIAL("shown"),
    /**
     * The root download folder, with the APK folder below it; "apk/" ends in a slash so a file
     * name can be appended.
     */
    FILE_PATH_ROOT_APK_DOWNLOAD("adsdk"),
    FILE_PATH_ACTUAL_APK_DOWNLOAD("apk/"),
    /**
     * Each stored package ends with this separator, so "a#b#" holds two packages.
     */
    SEPARATOR_SHOWED_APP_PKGS("#"),
    VERSION_CODE(AdConstants.VERSION_CODE);

    private final String text;

    SdkConfig(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
