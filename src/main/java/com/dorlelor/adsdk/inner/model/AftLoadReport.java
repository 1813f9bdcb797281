/*
 * Records how loading went for one campaign's URLs (a duration and an error per URL) and turns it
 * into a JSON object. Callers set the campaign id and timeout flag, raise originLen with
 * incrementOriginLen, create entries with newInfo and attach them with setInfos. toJson writes
 * only complete entries. Because of that, origin_len and jsonurl_len can differ.
 */
package com.dorlelor.adsdk.inner.model;

import android.text.TextUtils;

import com.dorlelor.adsdk.errorreporting.ErrorReporterProvider;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AftLoadReport {
    private String campaignId;
    private boolean timeout;
    private int originLen;

    private AftLoadInfo[] infos;

    @Override
    public String toString() {
        return "AftLoadReport{" +
                "mCampaignId='" + campaignId + '\'' +
                ", isTimeout=" + timeout +
                ", mOriginLen=" + originLen +
                ", mInfos=" + Arrays.toString(infos) +
                '}';
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public boolean isTimeout() {
        return timeout;
    }

    public void setTimeout(boolean timeout) {
        this.timeout = timeout;
    }

    public AftLoadInfo[] getInfos() {
        return infos;
    }

    public void setInfos(AftLoadInfo[] infos) {
        this.infos = infos;
    }

    public void incrementOriginLen() {
        originLen ++;
    }

    public int getOriginLen() {
        return originLen;
    }

    public AftLoadInfo newInfo() {
        return new AftLoadInfo();
    }

    /**
     * Serializes the report passed in, not necessarily this instance; every scalar is written as a
     * string. setInfos must have been called on that report, because a null array makes the loop
     * throw NullPointerException, which the catch below does not cover.
     */
    public JSONObject toJson(AftLoadReport report) {
        JSONObject result = new JSONObject();
        try {
            result.put("campaign_id", report.getCampaignId());
            result.put("timeout", Boolean.toString(report.isTimeout()));
            result.put("origin_len", String.valueOf(report.getOriginLen()));
            JSONArray array = new JSONArray();
            for (AftLoadReport.AftLoadInfo aftLoadInfo : report.getInfos()) {
                // Null and incomplete entries are dropped: three infos where one has no URL give
                // jsonurl_len "2".
                if (aftLoadInfo == null || !aftLoadInfo.isComplete()) {
                    continue;
                }
                JSONObject temp = new JSONObject();
                temp.put("url", aftLoadInfo.getUrl());
                temp.put("duration", Long.toString(aftLoadInfo.getDuration()));
                temp.put("error", aftLoadInfo.getError());
                array.put(temp);
            }
            result.put("jsonurl_len", String.valueOf(array.length()));
            result.put("urls", array);
        } catch (JSONException e) {
            ErrorReporterProvider.getErrorReporter().onException(e);
        }
        return result;
    }

    /**
     * Non-static inner class, so each instance belongs to a report; newInfo is how code outside
     * the class gets one.
     */
    public class AftLoadInfo {
        private String url;
        private long duration;
        private String error;

        @Override
        public String toString() {
            return "InnerAftLoadInfo{" +
                    "mUrl='" + url + '\'' +
                    ", duration=" + duration +
                    ", mError='" + error + '\'' +
                    '}';
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public String getError() {
            // Stores an empty string in place of null, so later reads and the JSON always get a
            // string.
            if (TextUtils.isEmpty(error)) {
                error = "";
            }
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        public boolean isComplete() {
            // An entry is complete when it has a URL and either a duration above -2 or a non-empty
            // error. Duration defaults to 0, so an entry with only a URL counts as complete.
            // Duration -2 with no error does not.
            return !TextUtils.isEmpty(url) && (duration > -2 || !TextUtils.isEmpty(error));
        }
    }
}
