// Stand-in: React Native's Arguments, which makes the maps passed between Java and JS.
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    /** Nested Maps and Lists become maps and arrays; other values are kept as they are. */
    public static WritableNativeMap makeNativeMap(Map<String, Object> objects) {
        WritableNativeMap map = new WritableNativeMap();
        for (Map.Entry<String, Object> e : objects.entrySet()) {
            map.put(e.getKey(), convert(e.getValue()));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object value) {
        if (value instanceof Map) {
            return makeNativeMap((Map<String, Object>) value);
        }
        if (value instanceof List) {
            WritableNativeArray array = new WritableNativeArray();
            for (Object v : (List<?>) value) {
                array.push(convert(v));
            }
            return array;
        }
        return value;
    }
}
