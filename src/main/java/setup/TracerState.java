/*
 * Builds the shared tracer context once, and every reporter receives the same instance. The
 * constructor builds the API config from the URL and wraps the executor. It puts both the version
 * lookup and the drop-file setup behind Kotlin lazies, so no package-manager or file-path work
 * runs until first use. Feature limits, tags and the session are created with the object and
 * change only through their own contents.
 */
package setup;

import android.content.Context;

import api.ApiConfig;
import api.ApiUrlProvider;

import drops.DropStore;
import drops.ServiceHolder;

import java.io.File;
import java.util.concurrent.Executor;

import kotlin.Lazy;
import kotlin.LazyKt;

import limits.FeatureLimits;
import limits.ReportLimits;

import preferences.TracerSettings;

import session.SessionInfo;

import tags.Tags;

/**
 * What the tracer's reporters share: the app, the API URL and the library's token, the remote
 * settings, the feature limits, the executor, the tags, the drop store and the session. Once
 * disabled, reporters skip the settings lookup.
 */
public final class TracerState {
    /**
     * Volatile, so setting it on one thread is seen by reporters running on other threads.
     */
    public volatile boolean disabled;
    public final Context context;
    public final FeatureLimits featureLimits = new FeatureLimits();
    /** The same limits, as the report settings take them. */
    public final ReportLimits limits = this.featureLimits;
    public final TracerExecutors executors;
    public final Tags tags = new Tags();
    public final Lazy<TracerConfig> config;
    public final DropStore dropStore;
    public final ApiConfig apiConfig;
    public final SessionInfo sessionInfo = new SessionInfo();
    private final String libToken;
    private final TracerSettings settings;

    /**
     * @param apiUrl base URL of the tracer API
     * @param libToken the library's token, sent as crashToken; null when it has none
     * @param settings the remote settings; null when there are none
     * @param executor runs the uploads
     */
    public TracerState(Context context, String apiUrl, String libToken, TracerSettings settings, Executor executor) {
        this.context = context;
        this.apiConfig = new ApiConfig(new ApiUrlProvider(apiUrl));
        this.libToken = libToken;
        this.settings = settings;
        this.executors = new TracerExecutors(executor);
        // Lazy, so the package-manager lookup and its possible IllegalStateException are put off
        // until config is first read.
        this.config = LazyKt.lazy(() -> new TracerConfig(context));
        // Both drop files live in the app's files directory. The lazy puts off getFilesDir until
        // the store first needs them.
        this.dropStore = new DropStore(LazyKt.lazy(() -> new ServiceHolder(
                new File(context.getFilesDir(), "tracer_drops.json"),
                new File(context.getFilesDir(), "tracer_drops_sending.json"))));
    }

    public String libToken() {
        return this.libToken;
    }

    public TracerSettings settings() {
        return this.settings;
    }
}
