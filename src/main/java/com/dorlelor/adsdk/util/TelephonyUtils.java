package com.dorlelor.adsdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class TelephonyUtils {
    private TelephonyUtils() {
    }

    /**
     * MCC followed by MNC of the network, e.g. "46001"; null without telephony.
     */
    public static String getOperatorCode(Context context) {
        // The code is 3 MCC digits followed by 2 or 3 MNC digits.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? null : manager.getNetworkOperator();
    }
}
