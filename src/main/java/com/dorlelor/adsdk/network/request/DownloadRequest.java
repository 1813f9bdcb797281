/*
 * Wraps a plain Volley GET that hands the response body bytes unchanged to the success listener.
 * Transport errors are mapped to RequestError through Requests.toVolley.
 */
package com.dorlelor.adsdk.network.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dorlelor.adsdk.network.core.ResponseListeners;

/**
 * Fetches the bytes of a file, such as a video.
 */
public class DownloadRequest {
    private final Request<byte[]> request;

    public DownloadRequest(String url, final ResponseListeners.SuccessListener<byte[]> listener,
                           ResponseListeners.ErrorListener errorListener) {
        request = new Request<byte[]>(Request.Method.GET, url, Requests.toVolley(errorListener)) {
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                // The body is returned as is, with cache headers parsed from the response, though
                // Requests.add turns caching off for it.
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(byte[] response) {
                listener.onResponse(response);
            }
        };
    }

    public void execute() {
        // No context is given here; the queue is built from the application context an earlier
        // request stored in Requests.
        Requests.add(null, request);
    }
}
