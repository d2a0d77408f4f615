/*
 * Exercises the ConversationsRepository against BeaconApiStub: uploading a file, sending a message
 * with it, replying, paging the conversation list and fetching threads with a limit. The last test
 * stops the server and checks that each call reports the failure in its own way instead of
 * crashing. Expected orders follow the server, which returns conversations and threads newest
 * first, five conversations per page.
 */
package data

import android.net.Uri
import app.conversations.ThreadsResult
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import java.io.File
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConversationsRepositoryTest : StandInTest() {

    /**
     * A getter, so each use recreates the file with the same content.
     */
    private val file get() = File(RuntimeEnvironment.getApplication().cacheDir, "receipt.txt").apply { writeText("paid") }

    @Test
    fun `a sent message and a reply come back by page and as threads`() = runBlocking<Unit> {
        val attachment = repository.uploadAttachment(Uri.fromFile(file))
        val first = send("Order", "Where is my order?", listOf(attachment))
        repository.reply(first.id, "Any news?", emptyList())
        // Five newer conversations fill page 1, pushing the first one alone onto page 2.
        repeat(5) { send("Other $it", "Text $it") }

        val page1 = repository.loadConversations(1)
        assertEquals(listOf("Other 4", "Other 3", "Other 2", "Other 1", "Other 0"), page1.items.map { it.subject })
        // Six conversations exceed the page size of 5, so page 1 reports more.
        assertTrue(page1.paging.hasMore)
        val page2 = repository.loadConversations(2)
        assertFalse(page2.paging.hasMore)
        with(page2.items.single()) {
            // Two threads: the original message and the reply.
            assertEquals(2, threadCount)
            assertEquals("Where is my order?", firstThread?.preview)
            assertEquals("Any news?", lastThread?.preview)
        }

        // Limit 1 returns only the newest thread. hasMore is true because the conversation holds 2
        // threads, which is more than 1.
        val newest = repository.fetchThreads(first.id, 1) as ThreadsResult.Success
        assertEquals(listOf("Any news?"), newest.threads.items.map { it.text })
        assertTrue(newest.hasMore)
        val all = repository.fetchThreads(first.id, 10) as ThreadsResult.Success
        assertEquals(listOf("Any news?", "Where is my order?"), all.threads.items.map { it.text })
        assertFalse(all.hasMore)
        // Index 1 is the older original message, the one that carried the attachment.
        val stored = all.threads.items[1].attachments.single()
        assertEquals("receipt.txt", stored.filename)
        // The stored URL points at the server's attachment download, which serves the uploaded
        // bytes.
        assertEquals("paid", URL(stored.url).readText())
    }

    @Test
    fun `a stopped stand-in gives errors, not a crash`() = runBlocking<Unit> {
        server.stop(0)
        assertTrue(repository.fetchThreads("1", 5) is ThreadsResult.Error)
        // Unlike fetchThreads, these two throw, so runCatching collects the exception to check its
        // type.
        assertTrue(runCatching { repository.loadConversations(1) }.exceptionOrNull() is IOException)
        assertTrue(runCatching { repository.uploadAttachment(Uri.fromFile(file)) }.exceptionOrNull() is AttachmentUploadException)
    }
}
