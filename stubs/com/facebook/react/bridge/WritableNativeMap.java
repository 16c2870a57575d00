// Stand-in: React Native's WritableNativeMap, the map Arguments makes, kept in a HashMap.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
    private final HashMap<String, Object> mValues = new HashMap<>();

    void put(String key, Object value) {
        mValues.put(key, value);
    }

    private Object get(String name) {
        if (!mValues.containsKey(name)) {
            throw new NoSuchKeyException(name);
        }
        return mValues.get(name);
    }

    @Override
    public boolean hasKey(String name) {
        return mValues.containsKey(name);
    }

    @Override
    public String getString(String name) {
        return (String) get(name);
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) get(name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) get(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) get(name);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> e : mValues.entrySet()) {
            Object v = e.getValue();
            map.put(e.getKey(), v instanceof ReadableMap ? ((ReadableMap) v).toHashMap()
                    : v instanceof WritableNativeArray ? ((WritableNativeArray) v).toArrayList() : v);
        }
        return map;
    }

    @Override
    public void putInt(String key, int value) {
        // This stub keeps the Integer, so toHashMap returns it as one; React Native's native map
        // gives back every number from toHashMap as a Double.
        mValues.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
