/*
 * Builds Android log tags capped at 23 characters from a string or a class's simple name, and
 * offers level-named logging methods whose bodies are empty, so calls to them write nothing.
 */
package com.dorlelor.adsdk.util;

public class LogUtils {
    public static final boolean DEBUG = false;

    private LogUtils() {
    }

    /**
     * Shortens the given name to at most 23 characters, the length limit of Android log tags.
     */
    public static String makeLogTag(String name) {
        // A null name throws NullPointerException here, while a 30-character name is cut to its
        // first 23 characters.
        if (name.length() > 23) {
            try {
                return name.substring(0, 23);
            } catch (Exception e) {
                return name;
            }
        }
        return name;
    }

    public static String makeLogTag(Class clazz) {
        return makeLogTag(clazz.getSimpleName());
    }

    public static void d(String tag, String msg) {
    }

    public static void v(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void w(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }
}
