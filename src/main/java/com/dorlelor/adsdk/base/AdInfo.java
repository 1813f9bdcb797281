/*
 * Holds the description of one ad: its id, category, format and source, plus a nested AdSettings.
 * AdInfo has only getters over protected fields, which are filled from outside this class.
 * AdSettings values are copied from an AdSettingsBuilder when build() is called, so settings are
 * written with chained builder calls and read back through getters. Both classes implement
 * Serializable.
 */
package com.dorlelor.adsdk.base;

import java.io.Serializable;

/**
 * This is data of ad
 */
public class AdInfo implements Serializable {

    protected String adId;
    protected String category;
    protected String format;
    protected String source;
    /**
     * AdSettings implements Serializable as well, which an AdInfo holding one needs in order to
     * serialize without a NotSerializableException.
     */
    protected AdSettings settings;

    public String getSource() {
        return source;
    }

    public String getFormat() {
        return format;
    }

    /**
     * Returns the adId field; the getter name differs from the field name.
     */
    public String getId() {
        return adId;
    }

    public String getCategory() {
        return category;
    }

    public AdSettings getSettings() {
        return settings;
    }

    /**
     * Has no setters, so its values stay as they were copied from the builder.
     */
    public static class AdSettings implements Serializable {

        private int priority;
        private boolean autoLoad;
        private int limit;
        private String label;
        private int frequency;
        private String title;
        private String body;
        private String iconUrl;
        private String clickUrl;
        private boolean enabled;

        /**
         * Copies each builder field, so changing the builder after build() does not alter this
         * instance.
         */
        public AdSettings(AdSettingsBuilder builder) {
            priority = builder.priority;
            autoLoad = builder.autoLoad;
            limit = builder.limit;
            label = builder.label;
            frequency = builder.frequency;
            title = builder.title;
            body = builder.body;
            iconUrl = builder.iconUrl;
            clickUrl = builder.clickUrl;
            enabled = builder.enabled;
        }

        public int getPriority() {
            return priority;
        }

        public boolean isAutoLoad() {
            return autoLoad;
        }

        public int getLimit() {
            return limit;
        }

        public String getLabel() {
            return label;
        }

        public int getFrequency() {
            return frequency;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Fields left unset keep Java defaults: 0 for priority, limit and frequency, false for
         * autoLoad and enabled, null for the strings. For example, new
         * AdSettingsBuilder().setPriority(2).build() gives priority 2, isEnabled() false and
         * getTitle() null.
         */
        public static class AdSettingsBuilder {
            private int priority;
            private boolean autoLoad;
            private int limit;
            private String label;
            private int frequency;
            private String title;
            private String body;
            private String iconUrl;
            private String clickUrl;
            private boolean enabled;

            /**
             * Each setter returns the builder itself so that calls can be chained.
             */
            public AdSettingsBuilder setPriority(int priority) {
                this.priority = priority;
                return this;
            }

            public AdSettingsBuilder setAutoLoad(boolean autoLoad) {
                this.autoLoad = autoLoad;
                return this;
            }

            public AdSettingsBuilder setLimit(int limit) {
                this.limit = limit;
                return this;
            }

            public AdSettingsBuilder setLabel(String label) {
                this.label = label;
                return this;
            }

            public AdSettingsBuilder setFrequency(int frequency) {
                this.frequency = frequency;
                return this;
            }

            public AdSettingsBuilder setTitle(String title) {
                this.title = title;
                return this;
            }

            public AdSettingsBuilder setBody(String body) {
                this.body = body;
                return this;
            }

            public AdSettingsBuilder setIconUrl(String iconUrl) {
                this.iconUrl = iconUrl;
                return this;
            }

            public AdSettingsBuilder setClickUrl(String clickUrl) {
                this.clickUrl = clickUrl;
                return this;
            }

            public AdSettingsBuilder setEnabled(boolean enabled) {
                this.enabled = enabled;
                return this;
            }

            /**
             * Every call creates a new AdSettings, so one builder can produce several independent
             * instances.
             */
            public AdSettings build() {
                return new AdSettings(this);
            }
        }

    }


}
