/*
 * Checks that the SDK's JSON parsers, Parcelable models, placement config, AES helper and referrer
 * parser keep every field that other SDK code reads back. Each test builds inline JSON or uses a
 * builder. It runs that input through AdParser or a Parcel round trip, then compares getters,
 * often joined with "|" so one assertion covers many fields. setUp clears the shared stores first.
 * This matters because parseVideoResponse writes the video model into VideoInfo, and the video
 * test reads it back from there.
 */
package com.dorlelor.adsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.dorlelor.adsdk.inner.callback.ReportCallback;
import com.dorlelor.adsdk.inner.model.NewAdResponse;
import com.dorlelor.adsdk.inner.model.NewAdResponse.AdsBean;
import com.dorlelor.adsdk.inner.model.NewAdResponse.AdsBean.VideoBean;
import com.dorlelor.adsdk.inner.model.info.VideoInfo;
import com.dorlelor.adsdk.inner.model.AdPlacementConfig;
import com.dorlelor.adsdk.util.AdParser;
import com.dorlelor.adsdk.util.AesCipher;
import com.dorlelor.adsdk.util.ReferrerUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParsingRulesTest {
    /**
     * One video object shared by the parse test and the parcel test. It nests a reward object and
     * a vast object with a skip offset and per-event tracking lists, so the nested beans are
     * exercised too.
     */
    private static final String VIDEO = "{\"skippable\":true,\"template_url\":\"t.html\",\"video_file_url\":\"v.mp4\","
            + "\"click_url\":\"c\",\"landing_page_url\":\"l\",\"duration\":8,\"play_time_urls\":[\"p\"],"
            + "\"click_trackers\":[\"ct\"],\"impression_trackers\":[\"it\"],\"title\":\"V\",\"cover_url\":\"cv\","
            + "\"category\":\"Games\","
            + "\"reward\":{\"type\":\"gems\",\"amount\":25},"
            + "\"vast\":{\"skip_offset\":5,\"duration\":8,\"tracking\":{\"start\":[\"s\"],\"midpoint\":[\"m\"]}}}";

    @Before
    public void setUp() throws Exception {
        // Clears the info stores and singletons, so a model that another test saved into VideoInfo
        // cannot satisfy this test's reads.
        TestSupport.reset();
    }

    @Test
    public void adResponseFillsWhatTheManagersRead() throws Exception {
        // The second ad has only a creative and its richmedia body, with no ad_id, type or
        // package_name. Parsing must therefore tolerate missing top-level keys. refresh_interval
        // is sent as the string "30".
        NewAdResponse response = AdParser.parseResponse(new JSONObject("{\"request_id\":\"r\","
                + "\"settings\":{\"refresh_interval\":\"30\"},\"ads\":["
                + "{\"ad_id\":\"a\",\"type\":4,\"creative\":\"native\",\"package_name\":\"com.p\",\"source\":\"aol\","
                + "\"native\":{\"title\":\"T\",\"description\":\"D\",\"icon_url\":\"i\",\"cover_url\":\"c\","
                + "\"call_to_action\":\"Go\",\"category\":\"G\",\"click_type\":1,\"landing_url\":\"l\","
                + "\"download_url\":\"d\",\"click_trackers\":[\"c1\"],\"impression_trackers\":[\"i1\",\"i2\"]}},"
                + "{\"creative\":\"richmedia\",\"richmedia\":{\"html\":\"<p>\",\"width\":320,\"height\":50,"
                + "\"click_trackers\":[\"rc\"],\"impression_trackers\":[\"ri\"]}}]}"));
        assertEquals("30", response.getSettings().getRefreshInterval());
        AdsBean ad = response.getAds().get(0);
        assertEquals("native", ad.getCreative());
        assertEquals("com.p", ad.getPackageName());
        assertEquals("aol", ad.getSource());
        AdsBean.NativeBean bean = ad.getNativeAd();
        // package_name sits only on the ad, not inside "native", yet the native bean returns
        // "com.p". So the parser copies the ad's package name down into its native bean.
        assertEquals("T|D|i|c|Go|G|com.p", bean.getTitle() + "|" + bean.getDescription() + "|" + bean.getIconUrl()
                + "|" + bean.getCoverImageUrl() + "|" + bean.getAdCallToAction() + "|" + bean.getCategory()
                + "|" + bean.getPackageName());
        assertEquals(1, bean.getClickType());
        assertEquals("l", bean.getLandingUrl());
        assertEquals("d", bean.getDownloadUrl());
        assertArrayEquals(new String[]{"c1"}, bean.getClickTrackUrls());
        // Tracker arrays become String arrays in their JSON order; both impression trackers are
        // kept.
        assertArrayEquals(new String[]{"i1", "i2"}, bean.getImpressionTrackUrls());
        AdsBean.RichMediaBean rich = response.getAds().get(1).getRichMedia();
        assertEquals("richmedia", response.getAds().get(1).getCreative());
        // Width and height come back as the numbers 320 and 50, so they print without quotes in
        // the joined string.
        assertEquals("<p>|320|50|rc|ri", rich.getHtmlContent() + "|" + rich.getWidth() + "|" + rich.getHeight()
                + "|" + rich.getClickTrackers()[0] + "|" + rich.getImpressionTrackers()[0]);
    }

    @Test
    public void videoResponseIsParsedAndKeptAsTheCachedModel() throws Exception {
        VideoBean video = AdParser.parseVideoResponse(new JSONObject("{\"ad_id\":\"v\",\"package_name\":\"com.v\","
                + "\"video\":" + VIDEO + "}")).getVideoAd();
        // getVideoUrl returns template_url ("t.html"), while getVideoFileUrl returns
        // video_file_url ("v.mp4"). The reward type and amount come from the nested reward object.
        assertEquals("t.html|v.mp4|c|l|8|p|V|gems|25", video.getVideoUrl() + "|" + video.getVideoFileUrl() + "|"
                + video.getClickUrl() + "|" + video.getLandingPageUrl() + "|" + video.getVideoDuration() + "|"
                + video.getPlayTimeUrls()[0] + "|" + video.getTitle() + "|" + video.getRewardType() + "|" + video.getRewardAmount());
        assertTrue(video.isSkippable());
        // The skip offset is read from the vast object (5), not from the top-level duration of 8.
        assertEquals(5, video.getVast().getSkipOffset());
        assertArrayEquals(new String[]{"m"}, video.getVast().getTracking().getMidpointUrls());
        // parseVideoResponse also stores the video model in VideoInfo. Parsing that stored string
        // again with parseVideo must give the same file URL, so the stored form is something
        // parseVideo accepts.
        String kept = VideoInfo.getInstance().getValue(VideoInfo.VideoKey.KEY_VIDEO_MODEL.getKey());
        assertEquals("v.mp4", AdParser.parseVideo(new JSONObject(kept)).getVideoFileUrl());
    }

    @Test
    public void adsSurviveTheParcelTheScreensReceive() throws Exception {
        AdsBean.NativeBean nativeAd = new AdsBean.NativeBean.Builder().setTitle("T").setDescription("D")
                .setIconUrl("i").setCoverImageUrl("c").setCallToAction("Go").setCategory("G").setPackageName("com.p")
                .setClickType(1).setLandingUrl("l").setDownloadUrl("d").setClickTrackUrls(new String[]{"c1"})
                .setImpressionTrackUrls(new String[]{"i1"}).build();
        // The network name is set after build() and must still travel through the parcel.
        nativeAd.setNetworkName("PingStart");
        // If a field is left out of writeToParcel, or read in a different order, every later value
        // shifts, and the joined string no longer matches.
        AdsBean.NativeBean nativeCopy = roundTrip(nativeAd, AdsBean.NativeBean.CREATOR);
        assertEquals("T|D|i|c|Go|G|com.p|PingStart|1|l|d|c1|i1", nativeCopy.getTitle() + "|" + nativeCopy.getDescription()
                + "|" + nativeCopy.getIconUrl() + "|" + nativeCopy.getCoverImageUrl() + "|" + nativeCopy.getAdCallToAction()
                + "|" + nativeCopy.getCategory() + "|" + nativeCopy.getPackageName() + "|" + nativeCopy.getNetworkName()
                + "|" + nativeCopy.getClickType() + "|" + nativeCopy.getLandingUrl() + "|" + nativeCopy.getDownloadUrl()
                + "|" + nativeCopy.getClickTrackUrls()[0] + "|" + nativeCopy.getImpressionTrackUrls()[0]);

        // Parse, then parcel. The nested reward and the vast tracking lists must survive, which is
        // checked through the first start URL "s".
        VideoBean video = roundTrip(AdParser.parseVideo(new JSONObject(VIDEO)), VideoBean.CREATOR);
        assertEquals("V|Games|cv|v.mp4|t.html|gems|25|s", video.getTitle() + "|" + video.getCategory() + "|"
                + video.getCoverImageUrl() + "|"
                + video.getVideoFileUrl() + "|" + video.getVideoUrl() + "|" + video.getRewardType() + "|"
                + video.getRewardAmount() + "|" + video.getVast().getTracking().getStartUrls()[0]);
    }

    @Test
    public void placementEntriesWithoutIdsAndSecondModelAdsParseAndParcel() throws Exception {
        // The array holds a null entry and an entry with weight 5 but no id. The expected weights
        // [5, 0] put 5 first, although the null comes first in the input, so the list is not kept
        // in input order.
        AdPlacementConfig config = new AdPlacementConfig(new org.json.JSONArray("[null,{\"weight\":5,\"platform\":\"ps\"}]"));
        assertEquals(java.util.Arrays.asList(5, 0), config.getWeights());
        // The weight-5 entry has no ids, so its placement list under key "5" is empty rather than
        // missing.
        assertTrue(config.getPlacementMap().get("5").isEmpty());

        // A second AdsBean class, in the model package, built with only a source. Its unset fields
        // must not stop writeToParcel or createFromParcel.
        com.dorlelor.adsdk.model.NewAdResponse.AdsBean ad =
                new com.dorlelor.adsdk.model.NewAdResponse.AdsBean.AdsBeanBuilder().setSource("aol").build();
        assertEquals("aol", roundTrip(ad, com.dorlelor.adsdk.model.NewAdResponse.AdsBean.CREATOR).getSource());
    }

    @Test
    public void encryptionDiffersEachTimeAndDecryptsBack() {
        String key = "0123456789abcdef";
        String first = new String(AesCipher.encryptBase64("slot=1", key));
        // Two encryptions of the same text with the same key must give different Base64 output,
        // and decryption must still return the plain text.
        assertNotEquals(first, new String(AesCipher.encryptBase64("slot=1", key)));
        assertEquals("slot=1", AesCipher.decryptBase64(first, key));
    }

    /**
     * Writes the value into a fresh Parcel, reads a copy back with the creator, and recycles the
     * parcel.
     */
    private static <T extends android.os.Parcelable> T roundTrip(T value, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds to the start. Without this, createFromParcel would read from the end of the
        // written data.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void referrerQueryGivesEachPackageItsDecodedReferrer() {
        final List<String> reports = new ArrayList<>();
        ReportCallback callback = new ReportCallback() {
            @Override
            public void onReport(String pkg, String referrer) {
                reports.add(pkg + "=" + referrer);
            }

            @Override
            public void onFinished() {
                reports.add("finished");
            }
        };
        // The query pairs each id with the referrer that follows it. com.b has no referrer, so
        // nothing is reported for it. The referrer is decoded once, after the query is split, so
        // the encoded %26 does not split the outer query. "utm_source%3Dad%26c%3D1" becomes
        // "utm_source=ad&c=1".
        ReferrerUtils.parseReferrer("id=com.a&referrer=utm_source%3Dad%26c%3D1&id=com.b", callback);
        ReferrerUtils.parseReferrer(null, callback);
        // onFinished runs once per call, even for null input, which gives two "finished" entries.
        assertEquals("[com.a=utm_source=ad&c=1, finished, finished]", reports.toString());
    }
}
