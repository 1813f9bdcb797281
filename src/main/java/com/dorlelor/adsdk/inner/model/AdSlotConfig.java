/*
 * Holds a slot configuration: a count and an array of SlotItem, where each SlotItem pairs a cid
 * with a placement name. Both types can only be made through their nested builders, because their
 * constructors are private. Each constructor copies the builder's fields once, at build(). The
 * count is stored as given, with no link to the array's length. The array reference is kept as
 * passed.
 */
package com.dorlelor.adsdk.inner.model;

/**
 * Ad placement entity
 */
public class AdSlotConfig {
    private int count ;
    /**
     * Null if the builder's items() was never called; count is then still whatever was set.
     */
    private SlotItem[] items;

    private AdSlotConfig(AdSlotConfigBuilder builder) {
        count = builder.count;
        items = builder.items;
    }

    public static class AdSlotConfigBuilder {
        private int count ;
        private SlotItem[] items;

        public AdSlotConfigBuilder count(int count){
            this.count = count;
            return this;
        }

        public AdSlotConfigBuilder items(SlotItem[] items){
            this.items = items;
            return this;
        }

        /**
         * Each call creates a new AdSlotConfig from the builder's current values, so one builder
         * can produce several configs.
         */
        public AdSlotConfig build(){
            return new AdSlotConfig(this);
        }
    }

    public static class SlotItem {
        private String cid;
        private String placementName;

        private SlotItem(SlotItemBuilder builder) {
            cid = builder.cid;
            placementName = builder.placementName;
        }

        public static class SlotItemBuilder {
            private String cid;
            private String placementName;

            public SlotItemBuilder cid(String cid) {
                this.cid = cid;
                return this;
            }

            public SlotItemBuilder placementName(String placementName) {
                this.placementName = placementName;
                return this;
            }


            /**
             * Unset cid or placementName stay null in the built item.
             */
            public SlotItem build(){
                return new SlotItem(this);
            }
        }

        public String getCid() {
            return cid;
        }

        public String getPlacementName() {
            return placementName;
        }
    }

    public int getCount() {
        return count;
    }

    public SlotItem[] getItems() {
        return items;
    }
}
