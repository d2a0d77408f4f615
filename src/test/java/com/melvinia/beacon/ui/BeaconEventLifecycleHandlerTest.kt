/*
 * Checks that the listeners passed to Beacon.init fire once when the first Beacon screen opens and
 * once when the last one is destroyed, and never for the host app's own activities.
 */
package com.melvinia.beacon.ui

import android.app.Activity
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.presentation.ui.home.HomeActivity
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BeaconEventLifecycleHandlerTest {

    /**
     * Port 0 lets the OS choose a free port, which the base URL below reads back.
     */
    private val server = BeaconApiStub.start(0)

    @After
    fun stop() {
        // Koin's context is global, so it is stopped so that the next test's init does not find
        // this one's.
        stopKoin()
        server.stop(0)
    }

    @Test
    fun openedWithTheFirstBeaconScreenAndClosedWithTheLastWhileHostScreensCallNeither() {
        val calls = mutableListOf<String>()
        Beacon.init(
            RuntimeEnvironment.getApplication(),
            baseUrl = "http://127.0.0.1:${server.address.port}/",
            onOpenedListener = { calls += "opened" },
            onClosedListener = { calls += "closed" }
        )
        Robolectric.buildActivity(Activity::class.java).setup().destroy()
        assertEquals(emptyList<String>(), calls)

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val form = Robolectric.buildActivity(SendMessageActivity::class.java).setup()
        assertEquals(listOf("opened"), calls)
        // The home screen is still alive, so destroying the form alone must not report closing.
        form.destroy()
        assertEquals(listOf("opened"), calls)
        home.destroy()
        assertEquals(listOf("opened", "closed"), calls)
    }
}
