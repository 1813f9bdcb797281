/*
 * Base for key-value stores, each tied to one table of the shared KeyValueDatabase, named by the
 * subclass through getModule. init must run before any read or write, or checkInitialized throws
 * IllegalArgumentException. Values are stored as strings. The typed getters parse them and return
 * the given default when the value is empty, and for long and int also when parsing fails.
 */
package com.dorlelor.adsdk.inner.model.info;

import android.content.Context;
import android.text.TextUtils;

import com.dorlelor.adsdk.database.KeyValueDatabase;
import com.dorlelor.adsdk.database.KeyValueStore;
import com.dorlelor.adsdk.errorreporting.ErrorReporterProvider;

abstract class BaseInfo {
    private KeyValueStore store;
    private String module;

    /**
     * Does work only while store or module is unset, so repeat calls are no-ops. It creates the
     * module's table before first use.
     */
    public void init(Context context) {
        if (store == null || module == null) {
            store = KeyValueDatabase.getInstance(context);
            module = getModule();
            store.createTable(module);
        }
    }

    public void putString(String key, String value) {
        checkInitialized();
        store.insert(module, key, value);
    }

    public void putObject(String key, Object value) {
        // Stores the String.valueOf form: 42L becomes "42", true becomes "true", and null becomes
        // "null".
        putString(key, String.valueOf(value));
    }

    public void remove(String key) {
        checkInitialized();
        store.delete(module, key);
    }

    public String getValue(String key) {
        checkInitialized();
        return store.query(module, key);
    }

    /**
     * A value such as "abc" reports the NumberFormatException and returns defaultValue.
     */
    public long getLongValue(String key, long defaultValue) {
        String result = getValue(key);
        if (TextUtils.isEmpty(result)) {
            return defaultValue;
        } else {
            try {
                return Long.parseLong(result);
            } catch (NumberFormatException e) {
                ErrorReporterProvider.getErrorReporter().onException(e);
                return defaultValue;
            }
        }
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        String result = getValue(key);
        if (TextUtils.isEmpty(result)) {
            return defaultValue;
        } else {
            // Boolean.parseBoolean is true only for "true", ignoring case; any other non-empty
            // text gives false, not the default.
            return Boolean.parseBoolean(result);
        }
    }

    public int getIntValue(String key, int defaultValue) {
        String result = getValue(key);
        if (TextUtils.isEmpty(result)) {
            return defaultValue;
        } else {
            try {
                return Integer.parseInt(result);
            } catch (NumberFormatException e) {
                ErrorReporterProvider.getErrorReporter().onException(e);
                e.printStackTrace();
                return defaultValue;
            }
        }
    }

    public void clear() {
        checkInitialized();
        store.clearTable(module);
    }

    /**
     * Checks only store; init sets store and module together.
     */
    private void checkInitialized() {
        if (store == null) {
            throw new IllegalArgumentException("you should init the info bean first");
        }
    }

    protected abstract String getModule();
}
