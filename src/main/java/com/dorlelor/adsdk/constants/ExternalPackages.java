/*
 * Names of outside packages, one intent action and one interface name that the SDK refers to, each
 * read through getText. The first reuses the store package constant from AdConstants.
 */
package com.dorlelor.adsdk.constants;

import com.dorlelor.adsdk.util.AdConstants;

/**
 * Packages, actions and interfaces of other apps that the SDK talks to.
 */
public enum ExternalPackages {
    NBT_ADS_SDK_GP_PKG(AdConstants.PKG_NAME_GOOGLE_PLAY),
    NBT_ADS_SDK_GMS_PKG("com.google.android.gms"),
    NBT_ADS_SDK_GMS_ADS_IDENTIFIER_SERVICE_INTENT_ACTION("com.google.android.gms.ads.identifier.service.START"),
    NBT_ADS_SDK_GMS_ADS_IDENTIFIER_INTERNAL_IADVERTISINGIDSERVICE("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");

    private final String text;

    ExternalPackages(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
