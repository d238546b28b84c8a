/*
 * Reads MainActivity.queryVpnState for the activity and sends the value unchanged to the Flutter
 * channel result. invoke forwards to run, so the object serves as a coroutine block.
 */
package app.ping

import com.quatetix.aurora.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope

class StatusFetcher(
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
        val result = MainActivity.queryVpnState(activity)
        callback.success(result)
    }
}
