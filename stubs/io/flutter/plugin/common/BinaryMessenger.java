// Stand-in for the Flutter engine's BinaryMessenger (the Flutter engine can't be had here):
// channels register their handlers by name; the Dart side is played by DartExecutor.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /**
     * Takes any Object, unlike Flutter's BinaryMessageHandler parameter.
     */
    void setMessageHandler(String channel, Object handler);
}
