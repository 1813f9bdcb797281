/*
 * Parses a JSON array of placement entries into PlacementItem objects, then sorts them by
 * descending weight and builds three parallel lists: platform#custom_cls keys, weights, and
 * width/height pairs. The same index in getKeys, getWeights and getSizes refers to the same entry.
 * It also fills a map from weight plus custom_cls to each entry's placement-id map. That map is a
 * HashMap, so it has no order. All the work happens once, in the constructor. The getters return
 * the internal collections themselves.
 */
package com.dorlelor.adsdk.inner.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdPlacementConfig {
    private List<PlacementItem> items = new ArrayList<>();
    private List<String> keys = new ArrayList<>();
    private List<Integer> weights = new ArrayList<>();
    private Map<String, Map<String, String>> placementMap = new HashMap<>();
    private List<int[]> sizes = new ArrayList<>();

    public AdPlacementConfig(JSONArray placementConfig) {
        parse(placementConfig);
    }

    private void parse(JSONArray placementConfig) {
        int count = placementConfig.length();
        for (int i = 0; i < count; i++) {
            // A non-object element yields null here; PlacementItem then keeps its defaults (weight
            // 0, null strings), so it still gets a list slot and a map entry.
            JSONObject placementItem = placementConfig.optJSONObject(i);
            PlacementItem placement = new PlacementItem(placementItem);
            int weight = placement.getWeight();
            String tag = placement.getCustomCls();
            // The key joins weight and tag with no separator: weight 10 with tag "ab" gives
            // "10ab", and a null tag gives "10null". A later entry with the same weight and tag
            // replaces the earlier one.
            placementMap.put(weight + tag, placement.getPlacementIdMap());
            items.add(placement);
        }
        // highest weight first
        Collections.sort(items, new Comparator<PlacementItem>() {
            @Override
            public int compare(PlacementItem lhs, PlacementItem rhs) {
                // Subtracting lhs from rhs gives descending order: weights 3 and 7 return 4, so 7
                // comes first. Collections.sort is stable, so entries with equal weight keep their
                // input order.
                return rhs.getWeight() - lhs.getWeight();
            }
        });

        // Runs after the sort, so all three lists follow the descending-weight order rather than
        // the input order.
        for (PlacementItem item : items) {
            keys.add(item.getPlatform() + "#" + item.getCustomCls());
            weights.add(item.getWeight());
            int[] size = {item.getWidth(), item.getHeight()};
            sizes.add(size);
        }
    }

    public List<int[]> getSizes() {
        return sizes;
    }

    public List<String> getKeys() {
        return keys;
    }

    public List<Integer> getWeights() {
        return weights;
    }

    public Map<String, Map<String, String>> getPlacementMap() {
        return placementMap;
    }

    public static class PlacementItem {
        private int weight;
        private String platform;
        private String customCls;
        private JSONObject placementIds;
        private int width;
        private int height;

        public PlacementItem(JSONObject jsonObject) {
            if (jsonObject != null) {
                weight = jsonObject.optInt("weight");
                platform = jsonObject.optString("platform");
                customCls = jsonObject.optString("custom_cls");
                placementIds = jsonObject.optJSONObject("placement_id");
                width = jsonObject.optInt("width");
                height = jsonObject.optInt("height");
            }
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getWeight() {
            return weight;
        }

        public String getCustomCls() {
            return customCls;
        }

        public String getPlatform() {
            return platform;
        }

        /**
         * Builds a new map on each call. Names are copied out of the JSON first, then empty names
         * are skipped. A missing placement_id object gives an empty map.
         */
        public Map<String, String> getPlacementIdMap() {
            List<String> keys = new ArrayList<>();
            // an entry without a placement_id object has no ids
            Iterator<String> keyIterator = placementIds == null ? Collections.emptyIterator() : placementIds.keys();
            while (keyIterator.hasNext()) {
                keys.add(keyIterator.next());
            }
            Map<String, String> idMap = new HashMap<>();
            for (String key : keys) {
                if (!TextUtils.isEmpty(key)) {
                    idMap.put(key, placementIds.optString(key));
                }
            }
            return idMap;
        }
    }
}
