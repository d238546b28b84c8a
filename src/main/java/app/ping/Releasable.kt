package app.ping

import io.flutter.plugin.common.MethodChannel

/** The Flutter reply the runners answer through. */
typealias Releasable = MethodChannel.Result

fun Releasable.onResult(value: Any?) = success(value)
