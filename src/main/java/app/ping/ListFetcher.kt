/*
 * Runs InstalledAppsCollector on the IO dispatcher, keeping the collection off the calling thread,
 * then passes its result to the Flutter channel result. invoke forwards to run, so the object can
 * be launched as a coroutine block.
 */
package app.ping

import com.quatetix.aurora.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ListFetcher(
    callback: MethodChannel.Result,
    activity: MainActivity
) : suspend (CoroutineScope) -> Unit {
    private val callback: MethodChannel.Result
    private val activity: MainActivity

    init {
        this.callback = callback
        this.activity = activity
    }

    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        val data = withContext(Dispatchers.IO) {
            InstalledAppsCollector(activity).run()
        }
        callback.success(data)
    }
}
