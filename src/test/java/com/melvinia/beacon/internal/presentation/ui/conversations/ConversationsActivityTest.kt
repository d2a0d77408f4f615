package com.melvinia.beacon.internal.presentation.ui.conversations

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.presentation.common.widget.BeaconDataView
import com.melvinia.beacon.internal.presentation.ui.reply.ComposeReplyActivity
import com.melvinia.beacon.ui.R
import data.StandInTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConversationsActivityTest : StandInTest() {

    private lateinit var list: RecyclerView

    private fun open() = Robolectric.buildActivity(ConversationsActivity::class.java).setup().get().also {
        list = it.findViewById<BeaconDataView>(R.id.dataView).recyclerView
    }

    private fun row(position: Int): View {
        list.scrollToPosition(position)
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).run { if (visibility == View.VISIBLE) text.toString() else null }

    private fun View.unread() = findViewById<View>(R.id.unreadIndicator).visibility == View.VISIBLE

    @Test
    fun `lists conversations with threads page by page and opens one`() {
        val answered = send("Refund", "I want a refund")
        agentReply(answered.id, "Refund sent")
        repeat(5) { send("", "Question $it") }
        send("Empty", "")
        val activity = open()

        // Page 1 holds the conversation without threads, which is left out.
        waitUntil { list.adapter?.itemCount ?: 0 >= 4 }
        with(row(0)) {
            assertEquals("Question 4", text(R.id.subject))
            assertEquals("Message received. We'll get back to you soon", text(R.id.itemReceived))
            assertEquals(null, text(R.id.lastThread))
            assertEquals(false, unread())
        }
        row(3)
        waitUntil { list.adapter?.itemCount == 6 }
        with(row(5)) {
            assertEquals("Refund", text(R.id.subject))
            assertEquals("Refund sent", text(R.id.lastThread))
            assertEquals(null, text(R.id.itemReceived))
            assertEquals("2", text(R.id.totalThreads))
            assertEquals(true, unread())
            performClick()
        }
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(ComposeReplyActivity::class.java.name, started.component?.className)
        assertEquals(answered.id, started.getStringExtra("com.melvinia.beacon.ui.EXTRA_MESSAGE"))
    }

    @Test
    fun `an agent reply the customer has seen shows no unread dot`() {
        val answered = send("Refund", "I want a refund")
        agentReply(answered.id, "Refund sent")
        runBlocking { repository.fetchThreads(answered.id, 10) }
        open()
        waitUntil { list.adapter?.itemCount == 1 }
        assertEquals(false, row(0).unread())
    }

    @Test
    fun `a stopped stand-in shows an error whose retry loads, here the empty state`() {
        val port = server.address.port
        server.stop(0)
        val activity = open()
        val retry = activity.findViewById<View>(R.id.errorRetryButton)
        waitUntil { retry.isShown }
        server = BeaconApiStub.start(port)
        retry.performClick()
        waitUntil { activity.findViewById<TextView>(R.id.errorTitle).run { isShown && text == "No messages yet" } }
        assertEquals(View.GONE, retry.visibility)
    }
}
