/*
 * It has one abstract method, so a Kotlin or Java lambda can implement it.
 */
package app.ping

/** Receives the VPN state that ValueFetcher queries. */
fun interface ValueCallback {
    fun onValue(value: Boolean)
}
