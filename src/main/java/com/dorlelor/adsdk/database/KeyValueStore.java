package com.dorlelor.adsdk.database;

/**
 * String values under string keys, kept apart per module: each module is a table of its own.
 */
public interface KeyValueStore {
    /**
     * Creates the module's table if it is absent; it must run before the module's other methods.
     */
    void createTable(String module);

    /**
     * Stores the value under the key, replacing the one stored before.
     */
    void insert(String module, String key, String value);

    void delete(String module, String key);

    /**
     * Returns "" when the key holds no value.
     */
    String query(String module, String key);

    /**
     * Removes every value of the module; the module stays usable.
     */
    void clearTable(String module);
}
