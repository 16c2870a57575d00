// Stand-in for Flutter's NavigationChannel (Flutter embedding): route messages to Dart on "flutter/navigation".
package io.flutter.embedding.engine.systemchannels;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class NavigationChannel {
    private final MethodChannel channel;

    public NavigationChannel(BinaryMessenger messenger) {
        channel = new MethodChannel(messenger, "flutter/navigation");
    }

    public void setInitialRoute(String initialRoute) {
        // Goes out as a plain string, without Flutter's JSON method codec.
        channel.invokeMethod("setInitialRoute", initialRoute);
    }
}
