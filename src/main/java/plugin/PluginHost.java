/*
 * Carries the FlutterLoader given at construction so plugin code can reach the engine loader
 * later.
 */
package plugin;

import io.flutter.embedding.engine.loader.FlutterLoader;

/**
 * The Flutter loader a plugin runs under; its engine's font manager is prefetched in the
 * background.
 */
public final class PluginHost {
    public final FlutterLoader engine;

    public PluginHost(FlutterLoader engine) {
        this.engine = engine;
    }
}
