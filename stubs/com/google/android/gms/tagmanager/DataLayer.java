// Stand-in: Google Tag Manager's DataLayer; records every push, in order.
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {
    private final List<Map<String, Object>> pushes = new ArrayList<>();

    /**
     * A push here is only recorded; unlike the real DataLayer, it never evaluates container rules
     * or fires tags.
     */
    public synchronized void push(Map<String, Object> update) {
        pushes.add(new LinkedHashMap<>(update));
    }

    public void push(String key, Object value) {
        push(mapOf(key, value));
    }

    /** Pushes the update with "event" set to the event name. */
    public void pushEvent(String eventName, Map<String, Object> update) {
        Map<String, Object> map = new LinkedHashMap<>(update);
        map.put("event", eventName);
        push(map);
    }

    /** Key, value, key, value, ... as a map. */
    public static Map<String, Object> mapOf(Object... objects) {
        if (objects.length % 2 != 0) {
            throw new IllegalArgumentException("expected key and value pairs");
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < objects.length; i += 2) {
            map.put((String) objects[i], objects[i + 1]);
        }
        return map;
    }

    /** The pushes so far, oldest first. */
    public synchronized List<Map<String, Object>> getPushes() {
        return new ArrayList<>(pushes);
    }
}
