// Stand-in for Flutter's BasicMessageChannel (the Flutter engine can't be had here): only its Reply
// callback, through which a message's answer is sent back.
package io.flutter.plugin.common;

public final class BasicMessageChannel<T> {
    private BasicMessageChannel() {
    }

    public interface Reply<T> {
        void reply(T reply);
    }
}
