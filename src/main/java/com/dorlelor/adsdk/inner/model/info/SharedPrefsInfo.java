/*
 * Singleton key-value store in the pingstart_sp table, offering put and get overloads that call
 * the BaseInfo methods. Longs and booleans are stored as their string forms and parsed back on
 * read. Empty values give the caller's default. init must be called first.
 */
package com.dorlelor.adsdk.inner.model.info;

public class SharedPrefsInfo extends BaseInfo {
    private static final String PREF_NAME = "pingstart_sp";

    private SharedPrefsInfo() {

    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void put(String key, long value) {
        putObject(key, value);
    }

    public void put(String key, boolean value) {
        putObject(key, value);
    }

    /**
     * Returns the stored string as is, with no default.
     */
    public String getString(String key) {
        return getValue(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getBooleanValue(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return getLongValue(key, defaultValue);
    }

    /**
     * Values that cannot be parsed are reported and give defaultValue.
     */
    public int getInt(String key, int defaultValue) {
        return getIntValue(key, defaultValue);
    }

    public static SharedPrefsInfo getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    protected String getModule() {
        return PREF_NAME;
    }

    private static class InstanceHolder {
        private static final SharedPrefsInfo INSTANCE = new SharedPrefsInfo();
    }
}
