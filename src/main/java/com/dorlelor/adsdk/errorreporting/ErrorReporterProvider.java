package com.dorlelor.adsdk.errorreporting;

import android.util.Log;

import com.dorlelor.adsdk.inner.callback.ErrorListener;

/**
 * Hands out the one reporter that the SDK sends its caught failures to; it writes them to the log.
 */
public final class ErrorReporterProvider {
    private static final String TAG = "PingStart";
    /**
     * One shared reporter that only logs. It never rethrows, so callers carry on after reporting.
     */
    private static final ErrorListener REPORTER = new ErrorListener() {
        @Override
        public void onExceptionWithMessage(Exception e, String message) {
            Log.e(TAG, message, e);
        }

        @Override
        public void onException(Exception e) {
            Log.e(TAG, "caught exception", e);
        }

        @Override
        public void onErrorThrown(Error e) {
            Log.e(TAG, "caught error", e);
        }
    };

    private ErrorReporterProvider() {
    }

    public static ErrorListener getErrorReporter() {
        return REPORTER;
    }
}
