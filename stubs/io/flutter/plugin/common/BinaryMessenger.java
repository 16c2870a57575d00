// Stand-in for Flutter's BinaryMessenger (Flutter embedding): the link between Android and Dart. Messages stay
// in-process as objects, so there is no codec.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void send(String channel, Object message);

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
