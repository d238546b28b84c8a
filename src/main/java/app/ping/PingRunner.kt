package app.ping

import com.quatetix.aurora.MainActivity

class PingRunner(
    activity: MainActivity,
    configs: List<String>,
    testUrl: List<String>,
    windowTitle: String,
    unmatchedValue: Int,
    outputVariable: String
) {
    private val activity: MainActivity
    private val configs: List<String>
    private val testUrl: List<String>
    private val windowTitle: String
    private val unmatchedValue: Int
    private val outputVariable: String
    /**
     * windowTitle is kept but not forwarded to measurePingLatency, and the result is returned
     * untyped.
     */
    suspend fun run(): Any {
        return MainActivity.measurePingLatency(activity, configs, testUrl, unmatchedValue, outputVariable)
    }

    init {
        this.activity = activity
        this.configs = configs
        this.testUrl = testUrl
        this.windowTitle = windowTitle
        this.unmatchedValue = unmatchedValue
        this.outputVariable = outputVariable
    }
}
