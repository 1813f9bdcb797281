/*
 * Provides null-tolerant list and map helpers, where null counts as empty.
 */
package com.dorlelor.adsdk.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectionUtils {
    /**
     * Clears the given list in place and returns it. Callers must pass an ArrayList or null,
     * because any other List type fails the cast with ClassCastException.
     */
    public static <T>  ArrayList<T> asClearedArrayList(List<T> list) {
        if (list == null) {
            return new ArrayList<T>();
        }
        list.clear();
        return (ArrayList<T>) list;
    }

    public static boolean isListEmpty(List list) {
        return (list == null || list.isEmpty());
    }

    public static boolean isMapEmpty(Map map) {
        return (map == null || map.isEmpty());
    }

    /**
     * Returns null for a null or empty list or a position past the end. A negative position still
     * reaches list.get, which throws.
     */
    public static<T> T getOrNull(ArrayList<T> list, int position) {
        return isListEmpty(list) || position >= list.size() ? null : list.get(position);
    }
}
