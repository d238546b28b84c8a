// Stand-in for the Flutter engine's DartExecutor (the Flutter engine can't be had here). It is the
// messenger the channels register on, and it plays the Dart screens: invokeMethod sends a method
// call to a channel's handler, listen/cancel subscribe to an event channel.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DartExecutor implements BinaryMessenger {
    private final Map<String, Object> handlers = new ConcurrentHashMap<>();

    @Override
    public void setMessageHandler(String channel, Object handler) {
        // Handlers get Java objects directly; unlike Flutter's messenger, no message codec turns
        // calls into bytes on the way.
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public Object getMessageHandler(String channel) {
        return handlers.get(channel);
    }

    /** Sends a call as the Dart side would; a channel with no handler answers notImplemented. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result reply) {
        Object handler = handlers.get(channel);
        if (handler instanceof MethodChannel.MethodCallHandler) {
            ((MethodChannel.MethodCallHandler) handler).onMethodCall(new MethodCall(method, arguments), reply);
        } else {
            reply.notImplemented();
        }
    }

    public void listen(String channel, Object arguments, EventChannel.EventSink sink) {
        ((EventChannel.StreamHandler) handlers.get(channel)).onListen(arguments, sink);
    }

    public void cancel(String channel, Object arguments) {
        ((EventChannel.StreamHandler) handlers.get(channel)).onCancel(arguments);
    }
}
