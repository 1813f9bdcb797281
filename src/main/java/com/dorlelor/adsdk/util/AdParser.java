/*
 * Turns JSON answers from the ad server into the SDK's response models through their builders.
 * parseResponse walks the "ads" array and hands each entry to parseAd, which builds the native
 * part with parseNative and the rich-media part inline. parseVideoResponse handles a single video
 * object with parseVideo, and first stores that object's JSON text in VideoInfo as a side effect.
 * Missing strings become "" through optString, missing numbers 0 and missing booleans false.
 * Missing nested objects become null, and missing string lists become empty arrays through
 * strings().
 */
package com.dorlelor.adsdk.util;

import com.dorlelor.adsdk.inner.model.AdVideoResponse;
import com.dorlelor.adsdk.inner.model.NewAdResponse;
import com.dorlelor.adsdk.inner.model.NewAdResponse.AdsBean;
import com.dorlelor.adsdk.inner.model.NewAdResponse.AdsBean.VideoBean;
import com.dorlelor.adsdk.inner.model.info.VideoInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the ad server's answers (the JSON fields are listed in README) into the response models.
 */
public final class AdParser {
    private AdParser() {
    }

    /**
     * Throws only when an element of "ads" is not an object: getJSONObject fails there, so for
     * "ads": [{...}, 5] nothing is returned at all. Absent "settings" gives null settings, and
     * absent "ads" gives an empty list.
     */
    public static NewAdResponse parseResponse(JSONObject root) throws JSONException {
        JSONObject settings = root.optJSONObject("settings");
        JSONArray ads = root.optJSONArray("ads");
        ArrayList<AdsBean> list = new ArrayList<>();
        // The null test sits in the loop condition, so a response without "ads" yields an empty
        // list instead of a NullPointerException.
        for (int i = 0; ads != null && i < ads.length(); i++) {
            list.add(parseAd(ads.getJSONObject(i)));
        }
        // refresh_interval uses a null fallback rather than optString's "" default, so an absent
        // interval stays null and can be told apart from an empty one.
        return new NewAdResponse.Builder()
                .setRequestId(root.optString("request_id"))
                .setSettings(settings == null ? null : new NewAdResponse.AdSettings.Builder()
                        .setRefreshInterval(settings.optString("refresh_interval", null))
                        .build())
                .setAds(list)
                .build();
    }

    /**
     * package_name is read once from the outer ad and given both to the bean and to the native
     * part, so the two always carry the same value.
     */
    private static AdsBean parseAd(JSONObject ad) {
        JSONObject nativeAd = ad.optJSONObject("native");
        JSONObject richMedia = ad.optJSONObject("richmedia");
        String packageName = ad.optString("package_name");
        return new AdsBean.Builder()
                .setAdId(ad.optString("ad_id"))
                .setType(ad.optInt("type"))
                // the creative kind: "native" or "richmedia"
                .setCreative(ad.optString("creative"))
                .setPackageName(packageName)
                .setSource(ad.optString("source"))
                .setNativeAd(nativeAd == null ? null : parseNative(nativeAd, packageName))
                .setRichMedia(richMedia == null ? null : new AdsBean.RichMediaBean.Builder()
                        .setHtmlContent(richMedia.optString("html"))
                        .setWidth(richMedia.optInt("width"))
                        .setHeight(richMedia.optInt("height"))
                        .setClickTrackers(strings(richMedia, "click_trackers"))
                        .setImpressionTrackers(strings(richMedia, "impression_trackers"))
                        .build())
                .build();
    }

    /**
     * Here ad is the "native" sub-object, not the whole ad, so the package name must be passed in
     * from the outer object.
     */
    private static AdsBean.NativeBean parseNative(JSONObject ad, String packageName) {
        return new AdsBean.NativeBean.Builder()
                .setTitle(ad.optString("title"))
                .setDescription(ad.optString("description"))
                .setIconUrl(ad.optString("icon_url"))
                .setCoverImageUrl(ad.optString("cover_url"))
                .setCallToAction(ad.optString("call_to_action"))
                .setCategory(ad.optString("category"))
                .setPackageName(packageName)
                .setClickType(ad.optInt("click_type"))
                .setLandingUrl(ad.optString("landing_url"))
                .setDownloadUrl(ad.optString("download_url"))
                .setClickTrackUrls(strings(ad, "click_trackers"))
                .setImpressionTrackUrls(strings(ad, "impression_trackers"))
                .build();
    }

    /**
     * The answer to a video request; its video object is also kept as the cached video model.
     */
    public static AdVideoResponse parseVideoResponse(JSONObject root) throws JSONException {
        // The raw video JSON text is stored under KEY_VIDEO_MODEL before the model is built,
        // replacing whatever was stored earlier. An answer without "video" leaves the stored value
        // untouched.
        JSONObject video = root.optJSONObject("video");
        if (video != null) {
            VideoInfo.getInstance().putString(VideoInfo.VideoKey.KEY_VIDEO_MODEL.getKey(), video.toString());
        }
        return new AdVideoResponse.Builder()
                .adId(root.optString("ad_id"))
                .adType(root.optString("ad_type"))
                .pkgName(root.optString("package_name"))
                .videoBean(video == null ? null : parseVideo(video))
                .build();
    }

    /**
     * The flat fields are read straight from the video object. reward and vast are set only when
     * their objects exist, so otherwise the builder keeps its own defaults.
     */
    public static VideoBean parseVideo(JSONObject video) {
        JSONObject vast = video.optJSONObject("vast");
        JSONObject reward = video.optJSONObject("reward");
        VideoBean.Builder builder = new VideoBean.Builder()
                .setSkippable(video.optBoolean("skippable"))
                .setVideoUrl(video.optString("template_url"))
                .setVideoFileUrl(video.optString("video_file_url"))
                .setClickUrl(video.optString("click_url"))
                .setVideoDuration(video.optInt("duration"))
                .setLandingPageUrl(video.optString("landing_page_url"))
                .setPlayTimeUrls(strings(video, "play_time_urls"))
                .setClickTrackers(strings(video, "click_trackers"))
                .setImpressionTrackers(strings(video, "impression_trackers"))
                .setTitle(video.optString("title"))
                .setDescription(video.optString("description"))
                .setIconUrl(video.optString("icon_url"))
                .setCoverImageUrl(video.optString("cover_url"))
                .setCallToAction(video.optString("call_to_action"))
                .setCategory(video.optString("category"));
        if (reward != null) {
            builder.setReward(reward.optString("type"), reward.optInt("amount"));
        }
        if (vast != null) {
            // Each tracking event maps to its own string list, and a missing event key gives an
            // empty array. A vast object without "tracking" gives null tracking rather than empty
            // lists.
            JSONObject tracking = vast.optJSONObject("tracking");
            builder.setVast(new VideoBean.VastBean.Builder()
                    .setSkipOffset(vast.optInt("skip_offset"))
                    .setDuration(vast.optInt("duration"))
                    .setTracking(tracking == null ? null : new VideoBean.VastBean.TrackingBean.Builder()
                            .setImpressionUrls(strings(tracking, "impression"))
                            .setStartUrls(strings(tracking, "start"))
                            .setFirstQuartileUrls(strings(tracking, "first_quartile"))
                            .setMidpointUrls(strings(tracking, "midpoint"))
                            .setThirdQuartileUrls(strings(tracking, "third_quartile"))
                            .setCompleteUrls(strings(tracking, "complete"))
                            .setPauseUrls(strings(tracking, "pause"))
                            .setResumeUrls(strings(tracking, "resume"))
                            .setMuteUrls(strings(tracking, "mute"))
                            .setUnmuteUrls(strings(tracking, "unmute"))
                            .setSkipUrls(strings(tracking, "skip"))
                            .setCloseUrls(strings(tracking, "close"))
                            .setClickUrls(strings(tracking, "click"))
                            .setErrorUrls(strings(tracking, "error"))
                            .build())
                    .build());
        }
        return builder.build();
    }

    /**
     * Never returns null: a key that is absent or not an array gives a zero-length array. Elements
     * are converted by optString, so a number 5 becomes "5".
     */
    private static String[] strings(JSONObject object, String key) {
        JSONArray array = object.optJSONArray(key);
        if (array == null) {
            return new String[0];
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.optString(i);
        }
        return result;
    }
}
