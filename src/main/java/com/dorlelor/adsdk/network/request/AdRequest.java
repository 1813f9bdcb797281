package com.dorlelor.adsdk.network.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dorlelor.adsdk.constants.SdkConfig;
import com.dorlelor.adsdk.inner.model.NewAdResponse;
import com.dorlelor.adsdk.network.callback.ResponseCallback;
import com.dorlelor.adsdk.network.core.RequestError;
import com.dorlelor.adsdk.request2.AdRequestBuilder;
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
                     final ResponseCallback<NewAdResponse> callback) {
        this.context = context;
        JSONObject body = AdRequestBuilder.buildRequestBody(context, placement, types, size, count);
        request = new JsonObjectRequest(Request.Method.POST, SdkConfig.URL_AD.getText(), body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        NewAdResponse adResponse;
                        try {
                            adResponse = AdParser.parseResponse(response);
                        } catch (JSONException e) {
                            callback.onError(new RequestError(e.getMessage()));
                            return;
                        }
                        callback.onResponse(adResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(new RequestError(error));
            }
        });
    }

    public void execute() {
        Requests.add(context, request);
    }
}
