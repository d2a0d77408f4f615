/*
 * Renders ConversationAdapter in a RecyclerView, with rows built from a conversation that has a
 * customer message with a file and an agent reply containing a link. The threads are fetched
 * through ConversationReducerFetchLambda twice, with limits 1 and 10, to get the newest row alone
 * and then the full list. The adapter first gets the newest row, a ShowMore item and the older
 * row. Clicks on the link, the attachment and show more are recorded through the adapter's
 * constructor callbacks. replaceItemsAt then swaps ShowMore for the remaining rows, and rebinding
 * a holder checks that its owner label is restored.
 */
package com.melvinia.beacon.internal.presentation.ui.conversation

import android.net.Uri
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.ui.R
import data.StandInTest
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import result.ConversationResult
import threads.OwnerAvatar

@RunWith(RobolectricTestRunner::class)
class ConversationAdapterTest : StandInTest() {

    @Test
    fun `threads render with owner, attachments and links, and show more is replaced by the older threads`() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val file = File(activity.cacheDir, "receipt.txt").apply { writeText("paid") }
        // The upload returns the attachment that send then puts on the customer's message.
        val attachment = runBlocking { repository.uploadAttachment(Uri.fromFile(file)) }
        val conversation = send("Help", "My receipt", listOf(attachment))
        agentReply(conversation.id, "Read https://example.com/help")
        val reducer = ConversationReducer(repository)
        // Runs the reducer's fetch with the given limit and casts the result, which throws if the
        // fetch gives any other result type.
        val fetch = { limit: Int ->
            runBlocking { ConversationReducerFetchLambda(reducer, conversation.id, limit)() } as ConversationResult.ThreadsLoaded
        }
        // Limit 1 returns only the newest thread, the agent reply; limit 10 returns both threads.
        val newest = fetch(1).items
        val all = fetch(10).items
        // The rows loaded first are kept as they were (still unread), the older thread is added.
        assertEquals(newest[0], all[0])
        assertEquals(2, all.size)

        val clicks = mutableListOf<Any>()
        // The file callback records the filename with the conversation id, show more records its
        // position with the thread id, and the link callback records the url with the
        // linked-article map.
        val adapter = ConversationAdapter(
            conversation.id, { file, id -> clicks += file.filename to id }, { position, id -> clicks += position to id },
            GlobalContext.get().get(), { url, ids -> clicks += url to ids }
        )
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        list.adapter = adapter
        activity.setContentView(list)
        val agentThread = (newest[0] as ConversationAdapterItem.Thread).thread
        // Position 0 is the agent reply, 1 is the ShowMore item keyed by that reply's id, and 2 is
        // the customer's message.
        adapter.submitList(newest + ConversationAdapterItem.ShowMore(agentThread.id) + all[1])
        fun row(position: Int): View {
            // Rows are laid out asynchronously, so the holder is polled until it exists.
            waitUntil { list.findViewHolderForAdapterPosition(position) != null }
            return list.findViewHolderForAdapterPosition(position)!!.itemView
        }
        // Hidden views give null, so a label that is not shown can be told apart from an empty
        // one.
        fun View.text(id: Int) = findViewById<TextView>(id).run { if (isShown) text.toString() else null }

        with(row(0)) {
            assertEquals("Ada Park", text(R.id.ownerLabel))
            // The agent's row has no received notice but does show the unread dot.
            assertEquals(null, text(R.id.messagedReceived))
            assertEquals(View.VISIBLE, findViewById<View>(R.id.unreadIndicator).visibility)
            val body = findViewById<TextView>(R.id.threadBody)
            // The ids are set after binding but before the tap, and the link callback still
            // receives them, so the map is read at click time.
            adapter.setLinkedArticleIds(mapOf("help" to "a1"))
            (body.text as Spanned).getSpans(0, body.length(), URLSpan::class.java).single().onClick(body)
        }
        with(row(2)) {
            assertEquals("You", text(R.id.ownerLabel))
            assertEquals("Message received. We'll get back to you soon", text(R.id.messagedReceived))
            assertEquals("My receipt", text(R.id.threadBody))
            findViewById<android.view.ViewGroup>(R.id.attachmentsContainer).getChildAt(0).performClick()
        }
        row(1).findViewById<TextView>(R.id.showMore).run {
            assertEquals("Show more", text.toString())
            performClick()
        }
        // The clicks arrive in the order they were made: link, attachment, then show more at
        // position 1.
        assertEquals(
            listOf("https://example.com/help" to mapOf("help" to "a1"), "receipt.txt" to conversation.id, 1 to agentThread.id), clicks
        )

        // Replaces everything from index 1 on with every row after the newest; this drops ShowMore
        // and leaves the list equal to the full fetch.
        adapter.replaceItemsAt(1, all.drop(1))
        waitUntil { adapter.currentList == all }
        assertEquals("My receipt", row(1).text(R.id.threadBody))
        val mine = all[1] as ConversationAdapterItem.Thread
        val holder = list.findViewHolderForAdapterPosition(1) as ConversationAdapter.MessageViewHolder
        // Binding a copy with no avatar and then the original again checks that a reused holder
        // sets the owner label anew.
        holder.bindItem(ConversationAdapterItem.Thread(mine.thread.copy(ownerAvatar = OwnerAvatar.None)), {})
        holder.bindItem(mine, {})
        assertEquals("You", row(1).text(R.id.ownerLabel))
    }
}
