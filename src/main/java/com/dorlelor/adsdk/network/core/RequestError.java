package com.dorlelor.adsdk.network.core;

import com.android.volley.VolleyError;

/**
 * Why a request failed: the HTTP status the server answered with, or the transport's message.
 */
public class RequestError extends Exception {

    public RequestError(String message) {
        super(message);
    }

    public RequestError(VolleyError error) {
        // "HTTP 404" when the server answered, else the VolleyError's own string.
        super(error.networkResponse != null ? "HTTP " + error.networkResponse.statusCode
                : String.valueOf(error));
    }
}
