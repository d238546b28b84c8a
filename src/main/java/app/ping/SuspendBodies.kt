/*
 * InstalledAppsCollector and PingBatchRunner get suspending run extensions, and each body runs
 * inside a new coroutineScope. That scope does not return until every child the body launches has
 * finished.
 */
package app.ping

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

// The Java-written coroutine bodies run in the caller's scope, the way the launch or async that
// takes them as its block would run them.

suspend fun InstalledAppsCollector.run(): Any? = coroutineScope { runBody<Any?>(this@run, this) }

suspend fun PingBatchRunner.run(): Int? = coroutineScope { runBody<Int?>(this@run, this) }

/**
 * Each body must be a suspend CoroutineScope block. The cast is unchecked, so the result type T is
 * never verified here.
 */
@Suppress("UNCHECKED_CAST")
private suspend fun <T> runBody(body: Any, scope: CoroutineScope): T =
    (body as suspend CoroutineScope.() -> T).invoke(scope)
