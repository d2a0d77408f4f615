package com.melvinia.beacon.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * This class listens to the [Activity] lifecycle to know if any Beacon view is
 * being presented to the end user and forwards this information to the registered callbacks
 * [onOpenedListener] and/or [onClosedListener].
 *
 * [onOpenedListener] is called when the first Beacon activity is created, and [onClosedListener]
 * when the last Beacon activity is destroyed.
 */
class BeaconEventLifecycleHandler(
    private val onOpenedListener: BeaconOnOpenedListener?,
    private val onClosedListener: BeaconOnClosedListener?
) : Application.ActivityLifecycleCallbacks {

    /**
     * Number of Beacon activities created and not yet destroyed. The listeners fire only when this
     * goes from 0 to 1 and from 1 to 0, so opening nested Beacon screens never repeats onOpened.
     */
    private var created = 0

    companion object {
        private const val UI_PACKAGE = "com.melvinia.beacon.ui"
        private const val INTERNAL_PACKAGE = "com.melvinia.beacon.internal"
    }

    // region lifecycle impl

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity.isBeaconActivity()) {
            if (created == 0) {
                beaconOpened()
            }
            created++
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity.isBeaconActivity()) {
            // Checked before decrementing, so onClosed fires as the last Beacon activity goes
            // away. If the only one is destroyed and then re-created, onClosed fires and then
            // onOpened.
            if (created == 1) {
                beaconClosed()
            }
            created--
        }
    }

    // endregion

    // region Non-implemented methods

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStopped(activity: Activity) {}

    // endregion

    // region private helpers
    private fun beaconClosed() {
        onClosedListener?.onClosed()
    }

    private fun beaconOpened() {
        onOpenedListener?.onOpened()
    }

    /**
     * Prefix match on localClassName, so any class under either package, including subpackages,
     * counts.
     */
    private fun Activity.isBeaconActivity(): Boolean =
        localClassName.startsWith(UI_PACKAGE) ||
            localClassName.startsWith(INTERNAL_PACKAGE)

    // endregion
}
