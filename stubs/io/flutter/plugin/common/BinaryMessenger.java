package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's BinaryMessenger: Flutter's engine is not rebuilt here, so calls pass
 * as MethodCall objects instead of encoded bytes.
 */
public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall call, MethodChannel.Result callback);
}
