/*
 * Builds a JSON POST to the video ad URL asking for one ad of type 0 for the placement. The answer
 * is parsed by AdParser.parseVideoResponse and delivered to the callback. setRetryPolicy can
 * change the timeout and retries before execute queues the request.
 */
package com.dorlelor.adsdk.network.request;

import android.content.Context;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dorlelor.adsdk.inner.model.AdVideoResponse;
import com.dorlelor.adsdk.network.callback.ResponseCallback;
import com.dorlelor.adsdk.network.core.RetryPolicy;
import com.dorlelor.adsdk.request2.AdRequestBuilder;
import com.dorlelor.adsdk.util.AdConstants;
import com.dorlelor.adsdk.util.AdParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the ad server for one video ad (ad type 0) of the placement.
 */
public class VideoRequest {
    private final Context context;
    private final JsonObjectRequest request;

    public VideoRequest(Context context, String placement, ResponseCallback<AdVideoResponse> callback) {
        this.context = context;
        // new int[]{0} is the list of requested ad types and 1 the number of ads.
        request = Requests.postJson(AdConstants.URL_VIDEO_AD,
                AdRequestBuilder.buildRequest(context, placement, new int[]{0}, 1),
                new Requests.Parser<AdVideoResponse>() {
                    @Override
                    public AdVideoResponse parse(JSONObject answer) throws JSONException {
                        return AdParser.parseVideoResponse(answer);
                    }
                }, callback);
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        // Replaces Volley's default timeout, retry count and backoff for this one request.
        request.setRetryPolicy(retryPolicy);
    }

    public void execute() {
        Requests.add(context, request);
    }
}
