/*
 * Singleton key-value store over the pkg_referrer_info table, with its constants in
 * PkgReferrerKey. It adds no accessors, so callers use the BaseInfo methods after init.
 */
package com.dorlelor.adsdk.inner.model.info;

public class PkgReferrerInfo extends BaseInfo {

    private PkgReferrerInfo() {

    }

    public static PkgReferrerInfo getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    protected String getModule() {
        return PkgReferrerKey.MODULE_PKG_REFERRER_INFO.getKey();
    }

    /**
     * Only MODULE_PKG_REFERRER_INFO is read in this class, as the table name.
     */
    public enum PkgReferrerKey {
        PS_PKG_NAME("com.dorlelor.adsdk"),
        MODULE_PKG_REFERRER_INFO("pkg_referrer_info"),
        PREFIX_INSTALL("install"),
        PREFIX_LAUNCH("launch");

        private final String key;

        PkgReferrerKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    private static class InstanceHolder {
        private static final PkgReferrerInfo INSTANCE = new PkgReferrerInfo();
    }
}
