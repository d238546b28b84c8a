// Stand-in for a Flutter platform-views internal (the Flutter engine can't be had here; R8 name
// io.flutter.plugin.platform.j_2, its role unknown): c(boolean) is the one member the app calls.
package io.flutter.plugin.platform;

public interface j_2 {
    void c(boolean value);
}
