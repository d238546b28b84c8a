package app.ping

import com.quatetix.aurora.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PingResultRunner(
    callback: MethodChannel.Result,
    activity: MainActivity,
    configs: List<String>,
    testUrl: List<String>,
    windowTitle: String,
    unmatchedValue: Int,
    outputVariable: String
) : suspend (CoroutineScope) -> Unit {
    private val callback: MethodChannel.Result
    private val activity: MainActivity
    private val configs: List<String>
    private val testUrl: List<String>
    private val windowTitle: String
    private val unmatchedValue: Int
    private val outputVariable: String

    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        // Measurement runs on the IO dispatcher. The result must be a Number or the cast throws.
        // toInt truncates, so 12.9 becomes 12.
        val result = withContext(Dispatchers.IO) {
            val runner = PingRunner(activity, configs, testUrl, windowTitle, unmatchedValue, outputVariable)
            runner.run()
        } as Number
        callback.success(result.toInt())
    }

    init {
        this.callback = callback
        this.activity = activity
        this.configs = configs
        this.testUrl = testUrl
        this.windowTitle = windowTitle
        this.unmatchedValue = unmatchedValue
        this.outputVariable = outputVariable
    }
}
