/*
 * Holds the SDK's shared constants: endpoint URLs, the SDK version string, package names checked
 * for installation, SharedPreferences keys, and integer codes for platforms and ad formats.
 * AdOrderHelper writes ORDER_FB and ORDER_PS under LOAD_ORDER_FIRST and LOAD_ORDER_SECOND, and
 * stores Facebook placement ids under the KEY_FB_* keys.
 */
package com.dorlelor.adsdk.util;

public class AdConstants {
    /**
     * polymer info
     */

    public static final int POLYMER_FACEBOOK = 1;                                        // fb


    /**
     * Sent as version_code in the config URL and as versioncode in tracking URLs, so both requests
     * report the same SDK version.
     */
    public static final String VERSION_CODE = "3.1.1";
    public static final String URL_CONFIG = "https://api.adplatform.example/platform/config";
    public static final String URL_AD = "https://api.adplatform.example/v3/ads";
    public static final String URL_VIDEO_AD = "https://api.adplatform.example/v3/video";
    public static final String URL_CLICK_TRACK = "https://api.adplatform.example/v3/event/click";
    public static final String URL_IMPRESSION_TRACK = "https://api.adplatform.example/v3/event/impression";
    public static final String URL_COLLECTION_APPS = "https://api.adplatform.example/v3/event/collection_apps";
    public static final String URL_PRELOAD = "https://api.adplatform.example/v1/apps?page=1&size=40";


    public static final String FB_BANNER_ID = "";
    public static final String FB_NATIVE_ID = "";
    /**
     * Checked by AdOrderHelper to set the facebook flag in the config request.
     * PKG_NAME_GOOGLE_PLAY decides whether AdvertisingIdUtils attempts an advertising id lookup at
     * all.
     */
    public static final String PKG_NAME_FACEBOOK = "com.facebook.katana";
    public static final String PKG_NAME_GOOGLE_PLAY = "com.android.vending";

    public static final String KEY_HAS_AD = "key_has_ad";
    public static final String KEY_FB_BANNER_ADS_ID = "key_fb_banner_adsid";
    public static final String KEY_FB_NATIVE_ADS_ID = "key_fb_native_adsid";
    public static final String KEY_PS_PUBLISHER_ID = "key_ps_publisher_id";
    public static final String KEY_PS_SLOT_ID = "key_ps_slot_id";
    public static final String KEY_last_init_time = "key_init_lasttime";


    public static final String LOAD_ORDER_FIRST = "loadorder_first";
    public static final String LOAD_ORDER_SECOND = "loadorder_second";
    public static final String LOAD_ORDER_ACTUAL = "loadorder_actual";


    public static final String LAST_SHOW_AD = "last_show_ad";



    /**
     * Codes written to the load order preferences by AdOrderHelper.setDataOrder: 1 for a weight
     * entry named facebook, 2 for one named pingstart.
     */
    public static final int ORDER_FB = 1;
    public static final int ORDER_PS = 2;




    public static final int POLYMER_NUMBER = 2;                  //  now only support two platform: fb and ps

    public static final int AD_BANNER = 100;
    public static final int AD_NATIVE = 200;



}
