/*
 * Loads the system build.prop file once, when the object is built, into a Properties table. It
 * then answers read queries by delegating each one to that table. Instances come only from
 * loadBuildProperties, so every instance holds a file that was read successfully.
 */
package com.dorlelor.adsdk.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

class BuildProperties {

    private final Properties properties = new Properties();

    /**
     * The stream is closed by try-with-resources even if loading fails. An IOException, for
     * example from an unreadable file, propagates, and no instance is created.
     */
    private BuildProperties()  throws IOException {
        try (FileInputStream in = new FileInputStream(
                new File(Environment.getRootDirectory(), "build.prop"))) {
            properties.load(in);
        }
    }

    static BuildProperties loadBuildProperties() throws IOException {
        return new BuildProperties();
    }

    public boolean containsKey(Object key) {
        return properties.containsKey( key );
    }

    public boolean containsValue(Object value) {
        return properties.containsValue( value );
    }

    /**
     * The entry, key and value views returned here are backed by the Properties table, so changes
     * made through them alter this object.
     */
    public Set<Map.Entry<Object, Object>> entrySet() {
        return properties.entrySet();
    }

    public String getProperty(String name) {
        return properties.getProperty( name );
    }

    /**
     * Returns defaultValue only when the key is absent from the file.
     */
    String getProperty(String name, String defaultValue) {
        return properties.getProperty( name, defaultValue );
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }

    public Enumeration<Object> keys() {
        return properties.keys();
    }

    public Set<Object> keySet() {
        return properties.keySet();
    }

    public int size() {
        return properties.size();
    }

    public Collection<Object> values() {
        return properties.values();
    }
}
