// Stand-in for Flutter's DartExecutor: the messenger between the app and the Dart side. No codec:
// it keeps the handlers by channel name, and the Dart-side player calls them directly.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        methodHandlers.put(channel, handler);
    }

    @Override
    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        handlerOn(methodHandlers, channel).onMethodCall(call, result);
    }

    @Override
    public void listen(String channel, Object arguments, EventChannel.EventSink sink) {
        handlerOn(streamHandlers, channel).onListen(arguments, sink);
    }

    /**
     * A channel with no handler throws IllegalStateException in this stub; in Flutter the Dart
     * caller gets an empty reply instead, which its MethodChannel reports as
     * MissingPluginException.
     */
    private static <T> T handlerOn(Map<String, T> handlers, String channel) {
        T handler = handlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("no handler on " + channel);
        }
        return handler;
    }
}
