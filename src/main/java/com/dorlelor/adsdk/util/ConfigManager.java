/*
 * A singleton that fetches a placement's config over Volley and delivers it through
 * RequestListener. requestConfig makes sure the SDK is initialised, adds placement_id to the
 * config URL and queues an uncached GZipRequest on the data queue. The listener is called later,
 * asynchronously. Success parses the body as a JSON array into AdPlacementConfig. Parse failures
 * and network failures both reach onRequestError as a message string.
 */
package com.dorlelor.adsdk.util;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlelor.adsdk.inner.callback.RequestListener;
import com.dorlelor.adsdk.inner.model.AdPlacementConfig;
import com.dorlelor.adsdk.network.core.RequestError;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fetches the placement config: the ad units to try for a placement, in the order of their
 * weight.
 */
public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void requestConfig(Context context, final RequestListener listener, String placementId) {
        // Runs before the request so the info stores are open; only the first call in the process
        // does any work.
        SdkInitializer.init(context);
        // appendQueryParameter encodes the id, so "a b" is sent as "a%20b".
        String url = Uri.parse(AdConstants.URL_CONFIG).buildUpon()
                .appendQueryParameter("placement_id", placementId).build().toString();
        GZipRequest request = new GZipRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The body must be a top-level JSON array. An object or malformed text throws
                    // JSONException, which becomes an error prefixed with "bad placement config:
                    // ".
                    listener.onRequestSuccess(new AdPlacementConfig(new JSONArray(response)));
                } catch (JSONException e) {
                    listener.onRequestError("bad placement config: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The VolleyError is wrapped in RequestError only to turn it into a message.
                listener.onRequestError(new RequestError(error).getMessage());
            }
        });
        // Turning off the cache makes every call reach the server instead of reusing an earlier
        // config.
        request.setShouldCache(false);
        VolleyUtil.getDataRequestQueue(context).add(request);
    }
}
