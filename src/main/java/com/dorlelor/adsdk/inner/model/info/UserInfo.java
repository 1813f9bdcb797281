/*
 * Singleton key-value store over the user_module table, with entry names in UserInfoKey. It adds
 * no accessors; after init, callers read and write through BaseInfo using each key's getKey value.
 */
package com.dorlelor.adsdk.inner.model.info;

public class UserInfo extends BaseInfo {
    private UserInfo() {

    }

    public static UserInfo getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    protected String getModule() {
        return UserInfoKey.USER_INFO.getKey();
    }

    public enum UserInfoKey {
        /**
         * This constant is the table name, not an entry key.
         */
        USER_INFO("user_module"),
        USER_INFO_GAID("user_gaid"),
        USER_INFO_PUBLISHER_ID("user_publisher_id"),
        USER_INFO_UA("user_ua"),
        USER_INFO_ANDROID_ID("user_android_id"),
        USER_INFO_UUID("user_uuid"),
        USER_INFO_CHANNEL_ID("channel_id"),
        USER_INFO_SUPPORT_VIDEO("support_video"),
        PROXY_CONTROL("proxy_control");

        private final String key;

        UserInfoKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    private static class InstanceHolder {
        private static final UserInfo INSTANCE = new UserInfo();
    }
}
