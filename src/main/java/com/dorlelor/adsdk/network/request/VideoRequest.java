package com.dorlelor.adsdk.network.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dorlelor.adsdk.constants.SdkConfig;
import com.dorlelor.adsdk.inner.model.AdVideoResponse;
import com.dorlelor.adsdk.network.callback.ResponseCallback;
import com.dorlelor.adsdk.network.core.RequestError;
import com.dorlelor.adsdk.network.core.RetryPolicy;
import com.dorlelor.adsdk.request2.AdRequestBuilder;
import com.dorlelor.adsdk.util.AdParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the ad server for one video ad (ad type 0) of the placement.
 */
public class VideoRequest {
    private final Context context;
    private final JsonObjectRequest request;

    public VideoRequest(Context context, String placement, final ResponseCallback<AdVideoResponse> callback) {
        this.context = context;
        JSONObject body = AdRequestBuilder.buildRequest(context, placement, new int[]{0}, 1);
        request = new JsonObjectRequest(Request.Method.POST, SdkConfig.URL_VIDEO_AD.getText(), body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AdVideoResponse videoResponse;
                        try {
                            videoResponse = AdParser.parseVideoResponse(response);
                        } catch (JSONException e) {
                            callback.onError(new RequestError(e.getMessage()));
                            return;
                        }
                        callback.onResponse(videoResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(new RequestError(error));
            }
        });
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        request.setRetryPolicy(retryPolicy);
    }

    public void execute() {
        Requests.add(context, request);
    }
}
