// Stand-in for Flutter's MethodChannel (Flutter embedding): named method calls both ways over a messenger; a
// reply reaches Dart as "success value", "error code message details" or "notImplemented"; a handler that throws
// answers "error error message null".
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, method + " " + arguments);
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            try {
                handler.onMethodCall((MethodCall) message, new Result() {
                    @Override
                    public void success(Object result) {
                        reply.reply("success " + result);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        reply.reply("error " + errorCode + " " + errorMessage + " " + errorDetails);
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply("notImplemented");
                    }
                });
            } catch (RuntimeException e) {
                // as Flutter does: the handler's exception is logged and answered as an error
                android.util.Log.e("MethodChannel#" + name, "Failed to handle method call", e);
                // Flutter's error envelope for a throwing handler also carries the stack trace;
                // this reply drops it.
                reply.reply("error error " + e.getMessage() + " null");
            }
        });
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
