/*
 * Wraps a java.util.Properties table of SDK settings read from a stream; the typed getters parse
 * the stored text on each call, so a value changed through put shows up at the next read.
 */
package com.selvora.game.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The SDK settings; {@link #put} changes a value for this run.
 */
public class YJSDKParams {
    private final Properties props = new Properties();

    /**
     * Wrapping the stream in a UTF-8 reader keeps non-ASCII values intact, where Properties.load
     * on a raw InputStream would read ISO-8859-1.
     */
    void load(InputStream in) throws IOException {
        props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    public boolean contains(String key) {
        return props.containsKey(key);
    }

    public Object get(String key, Object def) {
        Object value = props.get(key);
        return value == null ? def : value;
    }

    public void put(String key, String value) {
        props.setProperty(key, value);
    }

    public String getString(String key) {
        return props.getProperty(key);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    public int getInt(String key) {
        try {
            // A missing key makes getString return null and trim throw, so the catch answers 0;
            // text such as "abc" also gives 0, while " 12 " gives 12.
            return Integer.parseInt(getString(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean isLogDebug() {
        return getBoolean("LOG_DEBUG");
    }

    public boolean isAllowRegister() {
        return getBoolean("ALLOW_REGISTER");
    }

    /** True unless the server's IS_SDK_REPORT is 0 or false. */
    public boolean isSdkReport() {
        String value = getString("IS_SDK_REPORT");
        return !"0".equals(value) && !"false".equalsIgnoreCase(value);
    }
}
