/*
 * A string-keyed map that holds values of any type for a game.
 */
package com.selvora.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values a game keeps in the SDK.
 */
public class DataContainer {
    private final Map<String, Object> data = new HashMap<>();

    public <T> void putData(String name, T value) {
        data.put(name, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(String name, T def) {
        Object value = data.get(name);
        // A stored null and a missing name both give def; a wrong type fails only where the caller
        // uses the value as T.
        return value == null ? def : (T) value;
    }

    public void clear() {
        data.clear();
    }
}
