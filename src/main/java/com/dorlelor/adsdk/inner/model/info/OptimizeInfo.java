/*
 * Singleton key-value store in the optimize_info table, with entry names in OptimizeKey. The
 * holder class creates the instance on first getInstance. init(Context) must still be called
 * before any read.
 */
package com.dorlelor.adsdk.inner.model.info;

public class OptimizeInfo extends BaseInfo {
    private OptimizeInfo() {

    }

    public static OptimizeInfo getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    protected String getModule() {
        return OptimizeKey.OPTIMIZE_INFO.getKey();
    }

    public long getTaskInterval() {
        // Falls back to 8 hours in milliseconds (28,800,000) when the stored value is missing or
        // is not a valid long.
        return getLongValue(OptimizeKey.OPTIMIZE_TASK_INTERVAL.getKey(), 8 * 60 * 60 * 1000);
    }

    /**
     * OPTIMIZE_INFO names the table itself; the other constants are entry keys.
     */
    public enum OptimizeKey {
        OPTIMIZE_INFO("optimize_info"),
        OPTIMIZE_TASK_INTERVAL("optimize_task_interval"),
        OPTIMIZE_OFFER_INTERVAL("optimize_offer_interval"),
        TIME_V1_OFFER("time_v1_offer"),
        TIME_V3_OFFER("time_v3_offer"),
        SWITCH_POST_LOAD("switch_post_load"),
        SWITCH_POST_LOAD_DOWNLOAD("switch_post_load_download");

        private final String key;

        OptimizeKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    private static class InstanceHolder {
        private static final OptimizeInfo INSTANCE = new OptimizeInfo();
    }
}
