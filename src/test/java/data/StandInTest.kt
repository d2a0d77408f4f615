/*
 * Base class for tests that need a running API. Before each test it starts BeaconApiStub on a free
 * port, starts the SDK against that base URL and takes the ConversationsRepository from Koin's
 * global context; after each test it stops Koin and then the server. Subclasses use the helpers to
 * create conversations, to post agent answers over plain HTTP, and to wait for asynchronous work
 * by pumping the main looper.
 */
package data

import android.os.Looper
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.domain.model.BeaconAttachment
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the Beacon API stand-in (stubs/BeaconApiStub.java) on a free port and the SDK against it. */
abstract class StandInTest {
    /**
     * A var so that a test can put a restarted server here; stopStandIn stops whichever one is
     * current.
     */
    lateinit var server: HttpServer
    internal lateinit var repository: ConversationsRepository
    /**
     * Computed on each read, so it follows the current server's port.
     */
    val baseUrl get() = "http://127.0.0.1:${server.address.port}/"

    @Before
    fun startStandIn() {
        server = BeaconApiStub.start(0)
        // Must run after the server is set, because baseUrl reads its port.
        Beacon.init(RuntimeEnvironment.getApplication(), baseUrl)
        repository = GlobalContext.get().get()
    }

    @After
    fun stopStandIn() {
        // Koin is global, so it is stopped here; otherwise this test's context would carry over
        // into the next one.
        stopKoin()
        server.stop(0)
    }

    fun send(subject: String, text: String, attachments: List<BeaconAttachment> = emptyList()) = runBlocking {
        // Uses a fixed sender for every message and blocks until the server answers.
        repository.sendMessage("Jo", "jo@example.com", subject, text, "", "", emptyList(), attachments)
    }

    /** The stand-in's first agent answers the conversation. */
    fun agentReply(conversationId: String, text: String) =
        (URL("${baseUrl}conversations/$conversationId/agent-threads").openConnection() as HttpURLConnection).run {
            // Writing a body makes HttpURLConnection send a POST.
            doOutput = true
            outputStream.use { it.write("agent=0&text=${URLEncoder.encode(text, "UTF-8")}".toByteArray()) }
            // Fails the test unless the server accepted the answer.
            check(responseCode == 200)
            disconnect()
        }

    /**
     * Throws "timed out" if the condition is still false after about 5 seconds.
     */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Advances Robolectric's clock by 20 ms, running main-looper tasks due by then. The
            // sleep gives background threads, such as network calls, real time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }
}
