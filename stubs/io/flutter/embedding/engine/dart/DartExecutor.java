// Stand-in for Flutter's DartExecutor (Flutter embedding). There is no Dart VM: this messenger plays the Dart
// side in-process. It records, in order, every message and reply Dart receives, and handleMessageFromDart
// delivers a call from Dart to the handler the app set on that channel.
package io.flutter.embedding.engine.dart;

import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DartExecutor implements BinaryMessenger {
    /** What Dart has received: "channel message" and "channel method -> reply". */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private boolean isApplicationRunning;

    /**
     * Only sets the running flag and ignores the entrypoint, unlike Flutter, which loads the
     * bundle and starts that entrypoint in the Dart VM.
     */
    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        if (isApplicationRunning) {
            Log.w("DartExecutor", "Attempted to run a DartExecutor that is already running.");
            return;
        }
        isApplicationRunning = true;
    }

    public boolean isExecutingDart() {
        return isApplicationRunning;
    }

    /**
     * Returns this executor itself, where Flutter returns a separate messenger that wraps it.
     */
    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void send(String channel, Object message) {
        received.add(channel + " " + message);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** A call made by Dart; without a handler on the channel Dart gets a missing-plugin reply. */
    public void handleMessageFromDart(String channel, MethodCall call) {
        String head = channel + " " + call.method + " -> ";
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            received.add(head + "MissingPluginException");
            return;
        }
        handler.onMessage(call, reply -> received.add(head + reply));
    }

    public static class DartEntrypoint {
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String dartEntrypointFunctionName) {
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("main");
        }
    }
}
