package com.melvinia.common.analytics

import com.melvinia.common.utils.HsLog

/** One analytics destination: [AnalyticsManager] fans each call out to its trackers. */
interface AnalyticsTracker {
    fun identify(userInfo: AnalyticsUserInfo)
    fun track(eventName: String, payload: Map<String, Any>)
    fun clear()
}

/** @property userOptedIn whether the user agreed to be tracked; opted-out trackers are skipped */
data class AnalyticsConfig(val userOptedIn: Boolean)

data class AnalyticsUserInfo(val name: String?, val email: String?)

/** Logs every call instead of sending it anywhere; added when logs are enabled. */
class DebugAnalyticsTracker : AnalyticsTracker {

    override fun identify(userInfo: AnalyticsUserInfo) {
        HsLog.d("Analytics identify: $userInfo")
    }

    override fun track(eventName: String, payload: Map<String, Any>) {
        HsLog.d("Analytics track: $eventName $payload")
    }

    override fun clear() {
        HsLog.d("Analytics clear")
    }
}
