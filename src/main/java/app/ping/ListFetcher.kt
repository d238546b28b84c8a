package app.ping

import com.quatetix.aurora.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ListFetcher(
    callback: Releasable,
    activity: MainActivity
) : suspend (CoroutineScope) -> Unit {
    private val callback: Releasable
    private val activity: MainActivity

    init {
        this.callback = callback
        this.activity = activity
    }

    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        // App collection runs on the IO dispatcher, and the callback runs back in the caller's
        // context once it finishes.
        val data = withContext(Dispatchers.IO) {
            InstalledAppsCollector(activity).run()
        }
        callback.onResult(data)
    }
}
