package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Stand-in for Flutter's Dart executor: Flutter's engine is not rebuilt here. It plays the Dart
 * end of the channels: invokeFromDart calls native as Dart would, and callsToDart keeps every
 * call that native made to Dart, in order.
 */
public class DartExecutor implements BinaryMessenger {
    public static final String NOT_IMPLEMENTED = "not implemented";

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    public final List<MethodCall> callsToDart = new ArrayList<>();

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result callback) {
        callsToDart.add(call);
        if (callback != null) {
            callback.success(null);
        }
    }

    /** Calls native as Dart would; answers the handler's result, or NOT_IMPLEMENTED. */
    public Object invokeFromDart(String channel, String method, Map<String, Object> arguments) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            return NOT_IMPLEMENTED;
        }
        final Object[] answer = {null};
        handler.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) {
                answer[0] = result;
            }

            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer[0] = new IllegalStateException(errorCode + ": " + errorMessage);
            }

            public void notImplemented() {
                answer[0] = NOT_IMPLEMENTED;
            }
        });
        return answer[0];
    }
}
