/*
 * Reads the default WebView user-agent string by creating a throwaway SafeWebView.
 */
package com.dorlelor.adsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;

import com.dorlelor.adsdk.errorreporting.ErrorReporterProvider;
import com.dorlelor.adsdk.base.SafeWebView;

public class UserAgents {

    /**
     * The view is destroyed straight after reading. Returns null when construction throws one of
     * the caught exceptions, which are reported.
     */
    public static String getUserAgent(Context context) {
        String ua = null;
        try {
            SafeWebView view = new SafeWebView(context);
            ua=view.getUserAgent();
            view.destroy();
        } catch (PackageManager.NameNotFoundException | SQLiteException | ClassNotFoundException e) {
            ErrorReporterProvider.getErrorReporter().onException(e);
        }
        return ua;
    }
}
