/*
 * Follows a host app's path through the SDK: it calls Beacon.init with the API's base URL and an
 * open listener, then starts the home screen from its own activity. From home it opens the message
 * form and the previous-messages list, waiting each time for a view to appear. The listener must
 * fire exactly once across all three Beacon screens.
 */
package example

import android.app.Activity
import android.os.Looper
import android.view.View
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.presentation.ui.conversations.ConversationsActivity
import com.melvinia.beacon.internal.presentation.ui.home.HomeActivity
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageActivity
import com.melvinia.beacon.ui.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The README's example: a host app starts the SDK, then opens its home screen. */
@RunWith(RobolectricTestRunner::class)
class HostAppExampleTest {

    /**
     * Started on a free port when the test object is built, and stopped after the test together
     * with Koin.
     */
    private val server = BeaconApiStub.start(0)

    @After
    fun stop() {
        stopKoin()
        server.stop(0)
    }

    @Test
    fun hostStartsBeaconAndOpensTheHomeScreen() {
        var opened = 0
        // The host's part: init once with the API's base URL, then open the home screen.
        Beacon.init(
            RuntimeEnvironment.getApplication(),
            baseUrl = "http://127.0.0.1:${server.address.port}/",
            onOpenedListener = { opened++ }
        )
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The home screen's intent is captured from the host's shadow and then built into a real
        // activity.
        HomeActivity.start(host)

        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Opening the first Beacon screen counts once.
        assertEquals(1, opened)
        home.findViewById<View>(R.id.homeSendMessage).performClick()
        // The form is started for a result, so its intent is read from
        // nextStartedActivityForResult; the list below uses nextStartedActivity.
        val form = Robolectric.buildActivity(
            SendMessageActivity::class.java, shadowOf(home).nextStartedActivityForResult.intent
        ).setup().get()
        waitUntilShown(form.findViewById(R.id.messageForm))

        home.findViewById<View>(R.id.homePreviousMessages).performClick()
        val conversations = Robolectric.buildActivity(
            ConversationsActivity::class.java, shadowOf(home).nextStartedActivity
        ).setup().get()
        // Against this server, the list screen is expected to end on its error view.
        waitUntilShown(conversations.findViewById(R.id.errorView))
        // Opening more Beacon screens does not fire the listener again.
        assertEquals(1, opened)
    }

    private fun waitUntilShown(view: View) {
        val end = System.currentTimeMillis() + 5000
        // Unlike waitUntil, idle() runs only the queued tasks without moving the clock forward.
        // The loop stops on success or after 5 seconds, and the assert below turns a timeout into
        // a test failure.
        while (!view.isShown && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(view.isShown)
    }
}
