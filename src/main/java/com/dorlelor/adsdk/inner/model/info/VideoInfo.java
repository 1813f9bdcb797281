/*
 * Singleton key-value store over the video_module table, with names in VideoKey, that adds a
 * string getter with a fallback.
 */
package com.dorlelor.adsdk.inner.model.info;

import android.text.TextUtils;

public class VideoInfo extends BaseInfo {

    private VideoInfo() {

    }

    public static VideoInfo getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    protected String getModule() {
        return VideoKey.VIDEO_MODULE.getKey();
    }

    /**
     * Returns defaultValue both when the key is missing and when the stored string is empty.
     */
    public String getStringOrDefault(String key, String defaultValue) {
        String s = getValue(key);
        return TextUtils.isEmpty(s) ? defaultValue : s;
    }

    public enum VideoKey {
        /**
         * VIDEO_MODULE is the table name; the other constants are not read in this class.
         */
        VIDEO_MODULE("video_module"), VIDEO_CONFIG("video_config"),
        VIDEO_ACTION_SCHEME("nbt"), VIDEO_ACTION_CLICK("click"), VIDEO_ACTION_CLOSE("close"),
        KEY_VIDEO_MODEL("key_video_model");

        private final String key;

        VideoKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    private static class InstanceHolder {
        private static final VideoInfo INSTANCE = new VideoInfo();
    }

}
