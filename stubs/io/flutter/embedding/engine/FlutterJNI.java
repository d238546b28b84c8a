// Stand-in for Flutter's FlutterJNI (the Flutter engine and its native library can't be had here):
// only prefetchDefaultFontManager, which the loader runs on a background thread. Nothing native is
// loaded here, so the prefetch only records that it was asked for.
package io.flutter.embedding.engine;

public class FlutterJNI {
    private volatile boolean defaultFontManagerPrefetched;

    public void prefetchDefaultFontManager() {
        defaultFontManagerPrefetched = true;
    }

    public boolean isDefaultFontManagerPrefetched() {
        return defaultFontManagerPrefetched;
    }
}
