package com.dorlelor.adsdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlelor.adsdk.inner.model.NewAdResponse.AdsBean.VideoBean;
import com.dorlelor.adsdk.util.GZipRequest;
import com.dorlelor.adsdk.util.LogUtils;
import com.dorlelor.adsdk.util.VolleyUtil;

/**
 * Fires tracking URLs with plain GET requests; their answers are not read.
 */
public final class Tracker {
    private static final String TAG = "Tracker";

    private Tracker() {
    }

    /**
     * A null array and empty URLs are skipped.
     */
    public static void reportTrackUrls(Context context, String[] urls) {
        // A null context skips everything as well.
        if (context == null || urls == null) {
            return;
        }
        for (final String url : urls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            // One request per URL; answers are only logged.
            GZipRequest request = new GZipRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogUtils.d(TAG, "tracked " + url);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.w(TAG, "failed to track " + url);
                }
            });
            // Not cached, so a repeated URL reaches the server again.
            request.setShouldCache(false);
            VolleyUtil.getDataRequestQueue(context).add(request);
        }
    }

    /**
     * The length in seconds that the play reports follow: the VAST duration, or else the video's.
     */
    public static int videoDuration(VideoBean video) {
        // The VAST duration is used only when positive; otherwise the video's own length.
        return video.getVast() != null && video.getVast().getDuration() > 0
                ? video.getVast().getDuration() : video.getVideoDuration();
    }

    /**
     * Called once a second of play: fires the VAST start URLs at 0 s, the quartile URLs when a
     * quarter, half and three quarters of the duration are reached, and the complete URLs at its
     * end.
     */
    public static void reportVideoTrack(Context context, VideoBean video, int seconds) {
        // Without VAST tracking data nothing is fired.
        if (video == null || video.getVast() == null || video.getVast().getTracking() == null) {
            return;
        }
        VideoBean.VastBean.TrackingBean tracking = video.getVast().getTracking();
        int duration = videoDuration(video);
        // Only exact seconds match, and at most one event fires per call. With 30 s: start at 0,
        // quartiles at 7, 15 and 22 (integer division), complete at 30.
        if (seconds == 0) {
            reportTrackUrls(context, tracking.getStartUrls());
        } else if (seconds == duration / 4) {
            reportTrackUrls(context, tracking.getFirstQuartileUrls());
        } else if (seconds == duration / 2) {
            reportTrackUrls(context, tracking.getMidpointUrls());
        } else if (seconds == duration * 3 / 4) {
            reportTrackUrls(context, tracking.getThirdQuartileUrls());
        } else if (seconds == duration) {
            reportTrackUrls(context, tracking.getCompleteUrls());
        }
    }
}
