package com.dorlelor.adsdk.network.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlelor.adsdk.network.core.RequestError;
import com.dorlelor.adsdk.network.core.ResponseListeners;
import com.dorlelor.adsdk.util.VolleyUtil;

/**
 * Every request of this package joins VolleyUtil's data queue; the requests that come without a
 * context use the one the earlier ones brought.
 */
final class Requests {
    private static Context appContext;

    private Requests() {
    }

    static void add(Context context, Request<?> request) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        request.setShouldCache(false);
        VolleyUtil.getDateRequestQueue(appContext).add(request);
    }

    static Response.ErrorListener toVolley(final ResponseListeners.ErrorListener listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onErrorResponse(new RequestError(error));
                }
            }
        };
    }
}
