/*
 * Fans analytics calls out to a set of trackers, each paired with its own config. A Builder
 * collects the trackers, giving each one the shared config unless an override is passed, and
 * build() hands the map to the manager. identify and track reach a tracker only when its config
 * has userOptedIn set, while clear reaches every tracker.
 */
package com.melvinia.common.analytics

import com.melvinia.common.utils.HsLog

class AnalyticsManager private constructor(
    private val trackers: Map<AnalyticsTracker, AnalyticsConfig>,
    private val logsEnabled: Boolean
) : AnalyticsTracker {

    fun getTrackers(): Map<AnalyticsTracker, AnalyticsConfig> = trackers

    override fun identify(userInfo: AnalyticsUserInfo) {
        trackers.forEach { (tracker, config) ->
            if (canTrack(tracker, config)) {
                tracker.identify(userInfo)
            }
        }
    }

    override fun track(eventName: String, payload: Map<String, Any>) {
        trackers.forEach { (tracker, config) ->
            if (canTrack(tracker, config)) {
                tracker.track(eventName, payload)
            }
        }
    }

    override fun clear() {
        trackers.forEach { (tracker) ->
            tracker.clear()
        }
    }

    /**
     * Only identify and track use this check. When logs are on, an opted-out tracker also writes a
     * debug line on every call.
     */
    private fun canTrack(tracker: AnalyticsTracker, config: AnalyticsConfig): Boolean {
        if (!config.userOptedIn && logsEnabled) {
            HsLog.d("Tracker \"${tracker.javaClass.simpleName}\": User opted out!")
        }
        return config.userOptedIn
    }

    class Builder(private val config: AnalyticsConfig) {

        private val trackers = mutableMapOf<AnalyticsTracker, AnalyticsConfig>()
        private var logsEnabled = false

        fun addTracker(
            tracker: AnalyticsTracker,
            configOverride: AnalyticsConfig? = null
        ): Builder {
            // The tracker is the map key, so adding the same tracker again replaces its config
            // instead of adding a second entry.
            trackers[tracker] = configOverride ?: config
            return this
        }

        fun enableLogs(enable: Boolean): Builder {
            logsEnabled = enable
            if (enable) {
                // The debug tracker always gets the shared config. enableLogs(false) only clears
                // the flag and removes no tracker added before.
                trackers[DebugAnalyticsTracker()] = config
            }
            return this
        }

        fun build() = AnalyticsManager(trackers, logsEnabled)
    }

    companion object {

        fun build(config: AnalyticsConfig, options: Builder.() -> Unit): AnalyticsManager {
            return Builder(config).apply(options).build()
        }
    }
}
