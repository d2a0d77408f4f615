package util

import android.os.SystemClock

/**
 * Runs a block unless the previous run was less than [windowMillis] ago, which drops repeated
 * taps. [clock] gives the time in milliseconds.
 */
class Throttler(
    private val windowMillis: Long = 500L,
    private val clock: () -> Long = SystemClock::elapsedRealtime
) {
    private var lastRun: Long? = null

    fun throttle(block: () -> Unit) {
        val now = clock()
        val last = lastRun
        if (last == null || now - last >= windowMillis) {
            lastRun = now
            block()
        }
    }
}
