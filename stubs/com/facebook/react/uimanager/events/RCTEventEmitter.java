// Stand-in: React Native's RCTEventEmitter JS module; as the JS side, it records each event sent to it.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.WritableMap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RCTEventEmitter {
    public record Event(int targetTag, String eventName, WritableMap event) {
    }

    public final List<Event> events = new CopyOnWriteArrayList<>();

    public void receiveEvent(int targetTag, String eventName, WritableMap event) {
        events.add(new Event(targetTag, eventName, event));
    }
}
