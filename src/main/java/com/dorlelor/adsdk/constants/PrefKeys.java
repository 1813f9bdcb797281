package com.dorlelor.adsdk.constants;

/**
 * Keys of the values kept in SharedPrefsInfo.
 */
public final class PrefKeys {
    private PrefKeys() {
    }

    /**
     * Values are stored under getText(), so changing a text loses what was stored under it.
     */
    public enum Key {
        // the packages of the ads already shown, each followed by SEPARATOR_SHOWED_APP_PKGS
        KEY_SHOWED_ADS("key_showed_ads");

        private final String text;

        Key(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
