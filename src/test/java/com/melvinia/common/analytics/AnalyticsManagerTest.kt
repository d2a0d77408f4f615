package com.melvinia.common.analytics

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsManagerTest {

    private class RecordingTracker : AnalyticsTracker {
        val calls = mutableListOf<String>()
        override fun identify(userInfo: AnalyticsUserInfo) { calls += "identify ${userInfo.name}" }
        override fun track(eventName: String, payload: Map<String, Any>) { calls += "track $eventName" }
        override fun clear() { calls += "clear" }
    }

    @Test
    fun optedOutTrackersAreSkippedButClearedAndLogsAddTheDebugTracker() {
        val optedIn = RecordingTracker()
        val optedOut = RecordingTracker()
        val manager = AnalyticsManager.build(AnalyticsConfig(userOptedIn = true)) {
            addTracker(optedIn)
            addTracker(optedOut, AnalyticsConfig(userOptedIn = false))
            enableLogs(true)
        }

        manager.identify(AnalyticsUserInfo("Ann", "ann@example.com"))
        manager.track("opened", mapOf("screen" to "chat"))
        manager.clear()

        assertEquals(listOf("identify Ann", "track opened", "clear"), optedIn.calls)
        assertEquals(listOf("clear"), optedOut.calls)
        assertEquals(1, manager.getTrackers().keys.count { it is DebugAnalyticsTracker })
        val quiet = AnalyticsManager.build(AnalyticsConfig(userOptedIn = true)) { enableLogs(false) }
        assertEquals(0, quiet.getTrackers().size)
    }
}
