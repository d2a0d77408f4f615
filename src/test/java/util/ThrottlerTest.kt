/*
 * Drives Throttler with a controllable clock to check its 500 ms window.
 */
package util

import org.junit.Assert.assertEquals
import org.junit.Test

class ThrottlerTest {

    @Test
    fun `a run within the window of the last one is dropped`() {
        var time = 1_000L
        var runs = 0
        val throttler = Throttler(500L) { time }

        throttler.throttle { runs++ }
        time += 499
        throttler.throttle { runs++ }
        // At 1,500 the gap from the first run reaches 500, so this run goes.
        time += 1
        throttler.throttle { runs++ }

        assertEquals(2, runs)
    }
}
