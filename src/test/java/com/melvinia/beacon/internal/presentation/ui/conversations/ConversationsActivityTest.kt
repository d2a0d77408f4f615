/*
 * Runs ConversationsActivity and ConversationActivity against the server that StandInTest
 * provides, seeding conversations with send and agentReply. open starts the list screen and keeps
 * its RecyclerView in list. row scrolls to a position and waits until that holder is bound, which
 * also lets the list load further pages. text and unread read a row's views. The tests cover
 * paging past conversations without threads, opening a conversation and using its show more, file
 * and reply steps, the unread dot once threads have been fetched, and the error state with retry
 * after the server is stopped and restarted.
 */
package com.melvinia.beacon.internal.presentation.ui.conversations

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.presentation.common.widget.BeaconDataView
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationActivity
import com.melvinia.beacon.internal.presentation.ui.reply.ComposeReplyActivity
import com.melvinia.beacon.ui.R
import data.StandInTest
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConversationsActivityTest : StandInTest() {

    private lateinit var list: RecyclerView

    private fun open() = Robolectric.buildActivity(ConversationsActivity::class.java).setup().get().also {
        list = it.findViewById<BeaconDataView>(R.id.dataView).recyclerView
    }

    private fun row(position: Int): View {
        // Scrolling is what brings the holder into layout and lets the list ask for the next page
        // near its end.
        list.scrollToPosition(position)
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Only VISIBLE counts as shown, so GONE and INVISIBLE both give null.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).run { if (visibility == View.VISIBLE) text.toString() else null }

    private fun View.unread() = findViewById<View>(R.id.unreadIndicator).visibility == View.VISIBLE

    @Test
    fun `lists conversations with threads page by page and opens one`() {
        val answered = send("Refund", "I want a refund")
        agentReply(answered.id, "Refund sent")
        // These five have a blank subject, so their rows show the message text as the subject.
        repeat(5) { send("", "Question $it") }
        send("Empty", "")
        val activity = open()

        // Page 1 holds the conversation without threads, which is left out.
        waitUntil { list.adapter?.itemCount ?: 0 >= 4 }
        with(row(0)) {
            // The newest listed row is the last question sent; the later conversation with an
            // empty message is not listed.
            assertEquals("Question 4", text(R.id.subject))
            assertEquals("Message received. We'll get back to you soon", text(R.id.itemReceived))
            assertEquals(null, text(R.id.lastThread))
            assertEquals(false, unread())
        }
        // Scrolling to row 3 pulls in the next page; the total settles at six rows, the five
        // questions plus Refund.
        row(3)
        waitUntil { list.adapter?.itemCount == 6 }
        with(row(5)) {
            assertEquals("Refund", text(R.id.subject))
            assertEquals("Refund sent", text(R.id.lastThread))
            assertEquals(null, text(R.id.itemReceived))
            // The count covers the customer's message and the agent's reply.
            assertEquals("2", text(R.id.totalThreads))
            assertEquals(true, unread())
            performClick()
        }
        // Clicking the row starts ConversationActivity.
        assertEquals(ConversationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun `a page of conversations without threads does not end the list`() {
        // Five conversations with empty messages sit between the oldest one and the five
        // questions. The list must keep loading past them, so Oldest reaches row 5, right after
        // the questions.
        send("Oldest", "First")
        repeat(5) { send("", "") }
        repeat(5) { send("", "Question $it") }
        open()
        row(4)
        waitUntil { list.adapter?.itemCount == 6 }
        assertEquals("Oldest", row(5).text(R.id.subject))
    }

    @Test
    fun `a row opens the conversation's threads, which show more, open a file and reload after a reply`() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "receipt.txt").apply { writeText("paid") }
        val receipt = runBlocking { repository.uploadAttachment(Uri.fromFile(file)) }
        val conversation = send("Help", "My receipt", listOf(receipt))
        // Five agent answers plus the customer's message make six threads.
        repeat(5) { agentReply(conversation.id, "Answer $it") }
        val conversations = open()
        row(0).performClick()
        // The intent the row started is handed to a new ConversationActivity.
        val activity = Robolectric.buildActivity(ConversationActivity::class.java, shadowOf(conversations).nextStartedActivity)
            .setup().get()
        list = activity.findViewById<BeaconDataView>(R.id.dataView).recyclerView
        assertEquals("Conversation", activity.title)
        // The newest four threads, "show more", then the fifth.
        waitUntil { list.adapter?.itemCount == 6 }
        assertEquals("Ada Park", row(0).text(R.id.ownerLabel))
        // Answers 4 down to 1 fill rows 0 to 3, so the fifth thread, at row 5, is Answer 0; the
        // customer's message is not loaded yet.
        assertEquals("Answer 0", row(5).text(R.id.threadBody))
        row(4).findViewById<View>(R.id.showMore).performClick()
        // Show more loads the older thread, and the customer's message then takes row 5.
        waitUntil { row(5).text(R.id.threadBody) == "My receipt" }
        with(row(5)) {
            assertEquals("You", text(R.id.ownerLabel))
            findViewById<ViewGroup>(R.id.attachmentsContainer).getChildAt(0).performClick()
        }
        // Opening the attachment starts an intent whose data is the uploaded file's url.
        assertEquals(receipt.url, shadowOf(activity).nextStartedActivity.dataString)

        val reply = activity.findViewById<Toolbar>(R.id.toolbar).menu.getItem(0)
        assertEquals("Reply", reply.title)
        // Reply opens ComposeReplyActivity for a result.
        activity.onOptionsItemSelected(reply)
        val replyScreen = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ComposeReplyActivity::class.java.name, replyScreen.intent.component?.className)
        // The reply is posted through the repository, and delivering a result for that intent
        // makes the screen reload, which puts Thanks at the top.
        runBlocking { repository.reply(conversation.id, "Thanks", emptyList()) }
        shadowOf(activity).receiveResult(replyScreen.intent, 101, null)
        waitUntil { list.isShown && row(0).text(R.id.threadBody) == "Thanks" }
    }

    @Test
    fun `an agent reply the customer has seen shows no unread dot`() {
        val answered = send("Refund", "I want a refund")
        agentReply(answered.id, "Refund sent")
        // Fetching the threads marks the agent's reply as seen, so the list shows no dot.
        runBlocking { repository.fetchThreads(answered.id, 10) }
        open()
        waitUntil { list.adapter?.itemCount == 1 }
        assertEquals(false, row(0).unread())
    }

    @Test
    fun `a stopped stand-in shows an error whose retry loads, here the empty state`() {
        // The port is kept so the restarted server listens where the app already sends its
        // requests.
        val port = server.address.port
        server.stop(0)
        val activity = open()
        val retry = activity.findViewById<View>(R.id.errorRetryButton)
        waitUntil { retry.isShown }
        server = BeaconApiStub.start(port)
        retry.performClick()
        // Retry reloads the list; with no conversations, the error view shows the empty-state
        // title and hides the retry button.
        waitUntil { activity.findViewById<TextView>(R.id.errorTitle).run { isShown && text == "No messages yet" } }
        assertEquals(View.GONE, retry.visibility)
    }
}
