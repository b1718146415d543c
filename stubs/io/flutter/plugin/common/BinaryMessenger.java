// Stand-in for Flutter's BinaryMessenger, without a codec: the app side registers handlers by
// channel name, the Dart side (a player in the example and the tests) sends calls and listens.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);

    /** The Dart side invokes a method on a channel. */
    void send(String channel, MethodCall call, MethodChannel.Result result);

    /** The Dart side listens to an event channel. */
    void listen(String channel, Object arguments, EventChannel.EventSink sink);
}
