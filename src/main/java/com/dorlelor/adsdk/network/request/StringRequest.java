/*
 * Queues a GZipRequest with the given HTTP method and URL. The text it returns goes to the success
 * listener, and any failure goes, as a RequestError, to the error listener.
 */
package com.dorlelor.adsdk.network.request;

import com.android.volley.Response;
import com.dorlelor.adsdk.network.core.ResponseListeners;
import com.dorlelor.adsdk.util.GZipRequest;

/**
 * Fetches a text, such as a template page.
 */
public class StringRequest {
    private final GZipRequest request;

    public StringRequest(int method, String url, final ResponseListeners.SuccessListener<String> listener,
                         ResponseListeners.ErrorListener errorListener) {
        request = new GZipRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResponse(response);
            }
        }, Requests.toVolley(errorListener));
    }

    public void execute() {
        // Uses the application context stored by an earlier request that brought one.
        Requests.add(null, request);
    }
}
