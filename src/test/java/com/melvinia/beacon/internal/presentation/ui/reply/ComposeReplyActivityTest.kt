/*
 * Drives the reply screen under Robolectric against the BeaconApiStub server that StandInTest
 * starts before each test. The tests check three things: a reply with a picked file is stored as
 * the conversation's newest thread, back keeps the typed text as a draft for the next open, and a
 * failed send or load shows an error view whose retry works once the server is back. Each test
 * opens the screen through open(), which pumps the main looper until a view is shown. threads()
 * then reads back what the server stored.
 */
package com.melvinia.beacon.internal.presentation.ui.reply

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import app.conversations.ThreadsResult
import attachments.AttachmentContainerView
import com.melvinia.beacon.ui.R
import data.StandInTest
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ComposeReplyActivityTest : StandInTest() {

    private val conversationId by lazy { send("Order", "Where is my order?").id }

    /** Opens the reply screen as a host app does and waits for the form, or the view [shown]. */
    private fun open(shown: Int = R.id.replySend): ComposeReplyActivity {
        // The host activity gives start() something to launch from, so the intent it sends can be
        // taken from the host's shadow.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ComposeReplyActivity.start(host, conversationId)
        val activity = Robolectric.buildActivity(
            ComposeReplyActivity::class.java, shadowOf(host).nextStartedActivity
        ).setup().get()
        // The form appears only after an asynchronous load, so this polls while waitUntil advances
        // the main looper.
        waitUntil { activity.requireViewById<View>(shown).isShown }
        return activity
    }

    /**
     * The server lists threads from the last added backwards, so items[0] is the newest. If the
     * fetch gives an Error result, the cast throws and the test fails.
     */
    private fun threads() =
        (runBlocking { repository.fetchThreads(conversationId, 10) } as ThreadsResult.Success).threads.items

    private fun ComposeReplyActivity.message() = requireViewById<EditText>(R.id.replyMessage)

    private fun ComposeReplyActivity.click(id: Int) = requireViewById<View>(id).performClick()

    @Test
    fun `a reply with a file becomes a thread of the conversation`() {
        val activity = open()
        activity.message().setText("It arrived, thanks")
        activity.click(R.id.replyAttach)
        // Clicking attach is expected to start a picker for a result, which is answered next with
        // a file Uri as if the user had chosen it.
        val picker = shadowOf(activity).nextStartedActivityForResult
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo.txt").apply { writeText("box") }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val container = activity.requireViewById<AttachmentContainerView>(R.id.attachmentContainerView)
        // The upload finishes asynchronously, so sending before the container holds the attachment
        // would send the text alone.
        waitUntil { container.attachments.isNotEmpty() }

        activity.click(R.id.replySend)
        waitUntil { activity.isFinishing }

        // A finished send is expected to leave 101, while the back test below expects 100.
        assertEquals(101, shadowOf(activity).resultCode)
        val reply = threads().first()
        assertEquals("It arrived, thanks", reply.text)
        assertEquals(listOf("photo.txt"), reply.attachments.map { it.filename })
    }

    @Test
    fun `back keeps the typed text as a draft for the next open, an empty send sends nothing`() {
        val activity = open()
        // With no text, a send is expected to raise the keyboard and keep the form instead of
        // sending.
        activity.click(R.id.replySend)
        assertTrue(shadowOf(activity.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)
        assertTrue(activity.requireViewById<View>(R.id.replySend).isShown)

        activity.message().setText("Half written")
        activity.onBackPressed()
        shadowOf(activity.mainLooper).idle()
        assertTrue(activity.isFinishing)
        assertEquals(100, shadowOf(activity).resultCode)
        // open() builds a fresh activity, so the text has to come from the stored draft, not from
        // the finished instance.
        assertEquals("Half written", open().message().text.toString())

        // An empty text clears the draft.
        val second = open()
        second.message().setText("")
        second.onBackPressed()
        assertEquals("", open().message().text.toString())
    }

    @Test
    fun `a failed send shows the error, whose retry sends again`() {
        val activity = open()
        activity.message().setText("Hello?")
        // The restarted server must bind the same port, because the SDK keeps the base URL it was
        // started with.
        val port = server.address.port
        server.stop(0)
        activity.click(R.id.replySend)
        // Checked right after the click, without waiting, while the send is still in flight.
        assertTrue(activity.requireViewById<View>(R.id.beaconLoading).isShown)
        waitUntil { activity.requireViewById<View>(R.id.errorView).isShown }
        assertFalse(activity.isFinishing)

        // A new stand-in on the same port; its first conversation takes the same id.
        server = BeaconApiStub.start(port)
        // The new server starts empty, and its first conversation gets the same id. Without it,
        // the retried reply would go to an unknown conversation and get a 404.
        assertEquals(conversationId, send("Order", "Where is my order?").id)
        activity.click(R.id.errorRetryButton)
        waitUntil { activity.isFinishing }
        assertEquals("Hello?", threads().first().text)
    }

    @Test
    fun `back from a failed load keeps the draft, and its retry loads the form with the draft`() {
        open().run {
            message().setText("Saved")
            onBackPressed()
        }
        val port = server.address.port
        server.stop(0)
        // With the server down the form cannot load, so open waits for the error view instead, and
        // back from there must still keep the draft.
        open(R.id.errorView).onBackPressed()
        val activity = open(R.id.errorView)
        server = BeaconApiStub.start(port)
        activity.click(R.id.errorRetryButton)
        // The retry has to load the form and fill it with the saved draft.
        waitUntil { activity.requireViewById<View>(R.id.replySend).isShown }
        assertEquals("Saved", activity.message().text.toString())
    }
}
