// Stand-in for Flutter's EventChannel (the Flutter engine can't be had here): the stream handler is
// registered on the messenger under the channel's name.
package io.flutter.plugin.common;

public final class EventChannel {
    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        // Registers the handler itself, not the codec-decoding wrapper Flutter uses; null still
        // unregisters it.
        messenger.setMessageHandler(name, handler);
    }
}
