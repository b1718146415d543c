/*
 * registerWith creates a plugin and attaches it as the stream handler of its event channel. Dart's
 * listen hands over a sink through onListen, and cancel clears it. send forwards a value only
 * while a sink is set.
 */
package com.priribex.yuyin.util;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

/**
 * Sends scan progress to Dart over its own event channel. Values sent while nobody listens are
 * dropped.
 */
public class EventChannelPlugin implements EventChannel.StreamHandler {
    public static final String CHANNEL = "com.priribex.map3/event_channel";
    /**
     * Shared by the listen callbacks and send; null before the first listen and after a cancel.
     */
    private EventChannel.EventSink eventSink;

    public static EventChannelPlugin registerWith(BinaryMessenger messenger) {
        EventChannelPlugin plugin = new EventChannelPlugin();
        new EventChannel(messenger, CHANNEL).setStreamHandler(plugin);
        return plugin;
    }

    public void send(Object event) {
        if (eventSink != null) {
            eventSink.success(event);
        }
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        eventSink = null;
    }
}
