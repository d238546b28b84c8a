// Stand-in for Flutter's FlutterLoader (the Flutter engine can't be had here): it holds the
// FlutterJNI it was built with, which the app's code reads as fontManager.
package io.flutter.embedding.engine.loader;

import io.flutter.embedding.engine.FlutterJNI;

public final class FlutterLoader {
    public final FlutterJNI fontManager;

    public FlutterLoader(FlutterJNI flutterJNI) {
        this.fontManager = flutterJNI;
    }
}
