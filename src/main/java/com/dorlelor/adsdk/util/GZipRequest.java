package com.dorlelor.adsdk.util;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

/**
 * No decompression happens in this class. The body is decoded with the platform default charset.
 */
public class GZipRequest extends StringRequest {

    /**
     * Creates a new GET request.
     *
     * @param url      URL to fetch the string at
     * @param listener Listener to receive the String response
     */
    public GZipRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    /**
     * Creates a new request with the given method.
     *
     * @param method      the request {@link Method} to use
     * @param url         URL to fetch the string at
     * @param listener    Listener to receive the String response
     * @param errorListener Error listener, or null to ignore errors
     */
    public GZipRequest(int method, String url, Response.Listener<String> listener,
                    Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Bodies over 10000 bytes are left out of the Volley cache. The flag is set during
        // parsing, before the dispatcher decides whether to write a cache entry.
        if (response.data.length > 10000) {
            setShouldCache(false);
        }
        String  responseBody = new String(response.data);
        return Response.success(responseBody, HttpHeaderParser.parseCacheHeaders(response));
    }
}
