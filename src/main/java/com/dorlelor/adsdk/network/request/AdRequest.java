/*
 * Builds a JSON POST at construction: one ad request for a placement, with the wanted ad types,
 * size and count, sent to the ad URL. execute queues it through Requests. The callback receives
 * the answer parsed by AdParser.parseResponse, or the transport or parse error.
 */
package com.dorlelor.adsdk.network.request;

import android.content.Context;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dorlelor.adsdk.inner.model.NewAdResponse;
import com.dorlelor.adsdk.network.callback.ResponseCallback;
import com.dorlelor.adsdk.request2.AdRequestBuilder;
import com.dorlelor.adsdk.util.AdConstants;
import com.dorlelor.adsdk.util.AdParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the request body of AdRequestBuilder to the ad server and parses its answer into ads.
 */
public class AdRequest {
    private final Context context;
    private final JsonObjectRequest request;

    public AdRequest(Context context, String placement, int[] types, int[] size, int count,
                     ResponseCallback<NewAdResponse> callback) {
        this.context = context;
        request = Requests.postJson(AdConstants.URL_AD,
                AdRequestBuilder.buildRequestBody(context, placement, types, size, count),
                new Requests.Parser<NewAdResponse>() {
                    @Override
                    public NewAdResponse parse(JSONObject answer) throws JSONException {
                        return AdParser.parseResponse(answer);
                    }
                }, callback);
    }

    public void execute() {
        // Passing the context lets Requests store its application context for later requests that
        // come without one.
        Requests.add(context, request);
    }
}
