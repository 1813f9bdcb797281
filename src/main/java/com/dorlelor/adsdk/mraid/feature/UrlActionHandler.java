package com.dorlelor.adsdk.mraid.feature;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dorlelor.adsdk.util.ApkInstaller;

/**
 * Opens a URL from a rich-media ad: tel and sms links only when the ad may use that feature,
 * every other link in the app that handles it.
 */
public class UrlActionHandler {
    private static final String TEL = "tel";
    private static final String SMS = "sms";
    private final Context context;
    private final NativeFeatureManager featureManager;

    public UrlActionHandler(Context context, NativeFeatureManager featureManager) {
        this.context = context;
        this.featureManager = featureManager;
    }

    /**
     * Returns false for an empty URL and for tel or sms links whose feature the ad lacks; those do
     * not fall through to the generic opener.
     */
    public boolean handleUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (TEL.equals(scheme) || SMS.equals(scheme)) {
            if (!featureManager.isSupported(scheme)) {
                return false;
            }
            // ACTION_DIAL only fills in the dialer; ACTION_SENDTO opens a message to the number.
            Intent intent = new Intent(TEL.equals(scheme) ? Intent.ACTION_DIAL : Intent.ACTION_SENDTO, uri);
            // The context may not be an Activity, and starting an activity from any other context
            // needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return ApkInstaller.openUrl(context, url);
    }
}
