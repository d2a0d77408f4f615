/*
 * Checks that Beacon.init binds an AnalyticsManager whose debug tracker writes each event to the
 * log under the Beacon tag when logs are enabled. It also checks that a manager built directly
 * forwards identify and track only to opted-in trackers, while clear reaches every tracker.
 * RecordingTracker stores each call as text so the order can be compared.
 */
package com.melvinia.common.analytics

import com.melvinia.beacon.Beacon
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AnalyticsManagerTest {

    private class RecordingTracker : AnalyticsTracker {
        val calls = mutableListOf<String>()
        override fun identify(userInfo: AnalyticsUserInfo) { calls += "identify ${userInfo.name}" }
        override fun track(eventName: String, payload: Map<String, Any>) { calls += "track $eventName" }
        override fun clear() { calls += "clear" }
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * ShadowLog keeps Robolectric's log calls in memory, so the test can read back exactly what
     * was logged under this tag.
     */
    private fun logLines() = ShadowLog.getLogsForTag("Beacon").map { it.msg }

    @Test
    fun theStartBindsTheManagerWhoseDebugTrackerLogsWhenLogsAreEnabled() {
        Beacon.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/", logsEnabled = true)
        val tracker = GlobalContext.get().get<AnalyticsTracker>()

        tracker.track("opened", mapOf("screen" to "chat"))

        assertTrue(tracker is AnalyticsManager)
        // The line holds the event name followed by the payload map's text form.
        assertEquals(listOf("Analytics track: opened {screen=chat}"), logLines())
    }

    @Test
    fun optedOutTrackersAreSkippedButCleared() {
        val optedIn = RecordingTracker()
        val optedOut = RecordingTracker()
        // The default config is opted in, and the second tracker overrides it with its own
        // opted-out config.
        val manager = AnalyticsManager.build(AnalyticsConfig(userOptedIn = true)) {
            addTracker(optedIn)
            addTracker(optedOut, AnalyticsConfig(userOptedIn = false))
        }

        manager.identify(AnalyticsUserInfo("Ann", "ann@example.com"))
        manager.track("opened", emptyMap())
        manager.clear()

        assertEquals(listOf("identify Ann", "track opened", "clear"), optedIn.calls)
        // identify and track skip the opted-out tracker, but clear still reaches it.
        assertEquals(listOf("clear"), optedOut.calls)
        // A manager built this way, without Beacon.init, logs nothing.
        assertEquals(emptyList<String>(), logLines())
    }
}
