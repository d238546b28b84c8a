/*
 * Writes each config JSON to its own cache file and pairs the file path with the selected id at
 * the same index. It pings those pairs in groups of five, each group run concurrently through
 * PingBatchRunner on the IO dispatcher. batchId keeps file names from separate batches apart, and
 * the finally block deletes every written file whatever the outcome.
 */
package app.ping

import com.quatetix.aurora.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import java.io.File

class PingBatchTester(
    private val scope: CoroutineScope,
    private val selectedIds: List<Any?>,
    private val configs: List<String>,
    private val activity: MainActivity,
    private val batchId: Int
) {

    suspend fun run(): Int? {
        val targetUrls = selectedIds
        val ids = configs
        // Entries are matched by index, so lists of different length, or empty lists, give null.
        if (targetUrls.size != ids.size) return null
        if (ids.isEmpty()) return null

        val files = ArrayList<File>(ids.size)
        val targetConfigs = ArrayList<kotlin.Pair<String, Any?>>(ids.size)

        ids.forEachIndexed { index, json ->
            val file = File(activity.cacheDir, "aurora_ping_${batchId}_$index.json")
            try {
                file.writeText(json)
                files.add(file)
                targetConfigs.add(kotlin.Pair(file.absolutePath, targetUrls[index]))
            } catch (_: Exception) {
            }
        }
        if (targetConfigs.isEmpty()) return null

        // Split the configs into chunks of five
        val chunks = ArrayList<List<kotlin.Pair<String, Any?>>>()
        var chunkStart = 0L
        val configCount = targetConfigs.size.toLong()
        // For 12 configs the chunks hold 5, 5 and 2 entries. chunkEnd is the size of the current
        // chunk, not an end index.
        while (chunkStart < configCount) {
            val chunkEnd = minOf(5L, configCount - chunkStart)
            val chunk = ArrayList<kotlin.Pair<String, Any?>>(chunkEnd.toInt())
            var idx = 0L
            while (idx < chunkEnd) {
                chunk.add(targetConfigs[(idx + chunkStart).toInt()])
                idx++
            }
            chunks.add(chunk)
            chunkStart += 5L
        }

        return try {
            val deferred = chunks.map { chunk ->
                scope.async(Dispatchers.IO) {
                    val ping = PingBatchRunner(chunk).run()
                    ping
                }
            }
            val results = deferred.awaitAll()
            var bestValue: Int? = null
            // The loop only checks whether some chunk gave a non-null result. At the first one, it
            // returns the smallest non-negative value across all chunks, or -1 if none is
            // non-negative. If every chunk gave null, the result is null.
            for (element in results) {
                if (element == null) {
                    continue
                } else {
                    val nonNull = results.filterNotNull()
                    val positive = nonNull.filter { it >= 0 }
                    bestValue = positive.minOrNull() ?: -1
                    return bestValue
                }
            }
            bestValue
        } finally {
            files.forEach { it.delete() }
        }
    }
}
