/*
 * Holds one offer read from a JSON object: app link, package name, click URL, show type, interval,
 * platform and campaign id. Keys that are missing become empty strings through optString.
 * getInterval and getShowType replace an empty value with a default and store it in the field.
 */
package com.dorlelor.adsdk.inner.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * AppOffer entity
 */
public class AppOffer {
    private static final String ONCE_VALUE = "1";
    private String campaignId;

    private String appLink;
    private String pkgName;

    private String clickUrl;

    private String showType;
    private String interval;
    private String platform;

    public AppOffer() {

    }

    /**
     * obj must be a JSONObject; any other type throws ClassCastException, and null throws
     * NullPointerException.
     */
    public AppOffer(Object obj) {
        JSONObject offerObject = (JSONObject) obj;
        appLink = offerObject.optString("app_link");
        pkgName = offerObject.optString("packageName");

        clickUrl = offerObject.optString("pingStart_click_url");

        showType = offerObject.optString("f");
        interval = offerObject.optString("g");
        platform = offerObject.optString("platform");
        campaignId = offerObject.optString("cid");
    }

    public String getInterval() {
        if(TextUtils.isEmpty(interval)) {
            // The default is stored in the field, so later reads return the same string without
            // checking again.
            interval = "14400000";
        }
        return interval;
    }

    public String getShowType() {
        if(TextUtils.isEmpty(showType)) {
            showType = "2";
        }
        return showType;
    }

    public boolean isOnce() {
        // Checks the raw field, so an empty showType is not once even though getShowType would
        // return "2".
        return ONCE_VALUE.equals(showType);
    }

    public String getPackageName() { return pkgName; }
    public String getAppLink() { return appLink; }
    public String getPlatform() { return platform; }
    public String getCampaignId() { return campaignId; }
}
