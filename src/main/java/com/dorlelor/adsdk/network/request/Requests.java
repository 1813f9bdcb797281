/*
 * Shared plumbing for this package's requests. add stores the application context of any request
 * that brings one, then queues the request uncached on VolleyUtil's data queue. postJson builds a
 * POST whose JSON answer runs through a Parser before reaching a ResponseCallback. toVolley adapts
 * this package's error listener to Volley's.
 */
package com.dorlelor.adsdk.network.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dorlelor.adsdk.network.callback.ResponseCallback;
import com.dorlelor.adsdk.network.core.RequestError;
import com.dorlelor.adsdk.network.core.ResponseListeners;
import com.dorlelor.adsdk.util.VolleyUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request of this package joins VolleyUtil's data queue; the requests that come without a
 * context use the one the earlier ones brought.
 */
final class Requests {
    /**
     * Static and replaced on every add that gets a context; it holds the application context
     * rather than the caller's, so no Activity is kept here.
     */
    private static Context appContext;

    private Requests() {
    }

    static void add(Context context, Request<?> request) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        // Caching is switched off for every request queued here, whatever the request had set
        // before.
        request.setShouldCache(false);
        VolleyUtil.getDataRequestQueue(appContext).add(request);
    }

    interface Parser<T> {
        T parse(JSONObject answer) throws JSONException;
    }

    /**
     * Posts the JSON body; the callback gets the parsed answer, or the error of the transport or
     * of the parse.
     */
    static <T> JsonObjectRequest postJson(String url, JSONObject body, final Parser<T> parser,
                                          final ResponseCallback<T> callback) {
        return new JsonObjectRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject answer) {
                T result;
                try {
                    result = parser.parse(answer);
                } catch (JSONException e) {
                    callback.onError(new RequestError(e.getMessage()));
                    return;
                }
                callback.onResponse(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(new RequestError(error));
            }
        });
    }

    static Response.ErrorListener toVolley(final ResponseListeners.ErrorListener listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With a null error listener the error is simply dropped.
                if (listener != null) {
                    listener.onErrorResponse(new RequestError(error));
                }
            }
        };
    }
}
