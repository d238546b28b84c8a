/*
 * Reads MainActivity.queryVpnState for the activity and hands the value to ValueCallback.onValue
 * rather than to a Flutter channel result.
 */
package app.ping

import com.quatetix.aurora.MainActivity

class ValueFetcher(
    callback: ValueCallback,
    activity: MainActivity
) {
    private val activity: MainActivity

    private val callback: ValueCallback

    init {
        this.callback = callback
        this.activity = activity
    }

    suspend fun run() {
        val value = MainActivity.queryVpnState(activity)
        callback.onValue(value)
    }
}
