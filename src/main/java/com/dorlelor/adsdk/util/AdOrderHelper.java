/*
 * Fetches the server's ad configuration and turns it into a stored load order. loadData builds the
 * config URL through buildRequestUrl, sends it on the shared Volley queue, and stores the
 * response's status flag under KEY_HAS_AD. When that flag is true, the weight array goes to
 * setDataOrder, which ranks the platforms and writes the first two into preferences, along with
 * Facebook placement ids. trackAdAction fires a GET at a tracking URL and ignores the outcome;
 * network errors in both paths are dropped silently.
 */
package com.dorlelor.adsdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlelor.adsdk.model.AdWeights;
import com.dorlelor.adsdk.network.TrackUrlBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdOrderHelper {

    private static final String TAG = AdOrderHelper.class.getSimpleName();

    Context context;

    public AdOrderHelper(Context context) {
        this.context = context;
    }

    public String buildRequestUrl(int publisherId, int slotId) {

        // 1 when the Facebook app package is installed, 0 otherwise; passed on as the facebook
        // query value.
        int facebookInstalled = DeviceUtils.isApkInstalled(context, AdConstants.PKG_NAME_FACEBOOK) ? 1 : 0;
        return TrackUrlBuilder.getBuildUrl(context, facebookInstalled, publisherId, slotId);
    }

    public void loadData(int publisherId, int slotId) {
        String url = buildRequestUrl(publisherId, slotId);
        LogUtils.d(TAG, "loadData, requestUrl =  " + url);
        GZipRequest request = new GZipRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // An empty body is ignored. optBoolean yields false when status is
                        // missing, so KEY_HAS_AD is then overwritten with false and no order is
                        // written. A missing weight array throws into the catch only after
                        // KEY_HAS_AD has already been stored as true.
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                boolean hasAd = jsonResponse.optBoolean("status");
                                SettingHelper.setPreferenceBoolean(context, AdConstants.KEY_HAS_AD, hasAd);
                                if (hasAd) {
                                    JSONArray weight = jsonResponse.getJSONArray("weight");
                                    setDataOrder(weight);
                                }

                            } catch(JSONException error) {
                                return;
                            }

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Tagged "data", the same tag trackAdAction uses, so Volley can cancel both kinds of
        // request together by that tag.
        request.setTag("data");
        VolleyUtil.getDataRequestQueue(context).add(request);
    }

    /**
     * Returns false, before any preference is written, if reading any element or building its
     * AdWeights throws JSONException. Otherwise it returns true once the order is stored, or false
     * on any later exception.
     */
    public boolean setDataOrder(JSONArray jsonArray) {
        LogUtils.d(TAG, "setDataOrder");
        List<Integer> orderList = new ArrayList<>();
        List<AdWeights> weightsList = new ArrayList<>();

        for(int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AdWeights adWeights = new AdWeights(jsonObject);
                weightsList.add(adWeights);
            }  catch (JSONException e) {
                return false;
            }
        }

        try {
            // Sorts by weight, highest first. Example: entries with weights 30 and 70 put the 70
            // entry at index 0, so its platform is loaded first.
            Collections.sort(weightsList, new Comparator<AdWeights>() {
                @Override
                public int compare(final AdWeights model1, final AdWeights model2) {
                    return (model2.getWeight() - model1.getWeight());
                }
            });

            for(int i = 0; i < weightsList.size(); i++) {
                AdWeights adWeights = weightsList.get(i);
                LogUtils.d(TAG, "i = " + i + ", adWeights.getPlatform() = " + adWeights.getPlatform());
                // Entries with any other platform name are skipped and take no slot in the order.
                // A null platform name throws into the catch below, so the method returns false.
                if(adWeights.getPlatform().equals("pingstart")) {
                   orderList.add(AdConstants.ORDER_PS);
                } else if(adWeights.getPlatform().equals("facebook")) {
                   // With several facebook entries, each overwrites the stored ids, so the
                   // lowest-weighted one is written last and wins.
                   SettingHelper.setPreferenceString(context, AdConstants.KEY_FB_BANNER_ADS_ID, adWeights.getBannerId());
                   SettingHelper.setPreferenceString(context, AdConstants.KEY_FB_NATIVE_ADS_ID, adWeights.getNativeId());
                   orderList.add(AdConstants.ORDER_FB);
                }
            }

            // An empty order list writes nothing, so any earlier stored order stays in place.
            if(!orderList.isEmpty()) {
                LogUtils.i(TAG, "loadorder(1 for fb,2 for ps) " + orderList);
                SettingHelper.setPreferenceInt(context, AdConstants.LOAD_ORDER_FIRST, orderList.get(0));
                // a list of one known platform has no second
                if (orderList.size() > 1) {
                    SettingHelper.setPreferenceInt(context, AdConstants.LOAD_ORDER_SECOND, orderList.get(1));
                }
            }
          return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sends a GET to url on the same queue as loadData; both the response and any error are
     * ignored.
     */
    public void trackAdAction(String url) {
        LogUtils.d(TAG, "trackAdAction, url = " + url);
        GZipRequest request = new GZipRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setTag("data");
        VolleyUtil.getDataRequestQueue(context).add(request);
    }

}
