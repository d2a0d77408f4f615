/*
 * Robolectric tests for the chat transcript adapter and its view holders, run against a local HTTP
 * server that serves one small PNG for every image path. One test binds every event kind into a
 * real RecyclerView, reads back the visible texts, waits for image loads and checks which
 * callbacks fire on taps. Others check the view-type mapping, how a row's group position picks
 * spacing, avatar and bubble, and that repeat taps on a file are dropped. Callbacks append to the
 * shared calls list, and the assertions compare its order.
 */
package app.chat.attachment

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus.FAILED
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType.*
import com.melvinia.beacon.ui.R
import com.sun.net.httpserver.HttpServer
import databinding.*
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit
import model.*
import model.SystemEvent
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * JUnit builds a fresh instance for each test, so calls, flakyFails and the server start clean
 * every time.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class ChatAdapterTest {

    private lateinit var server: HttpServer
    private lateinit var base: String
    /**
     * While true, the server answers the flaky image with 404, so the agent image fails at first;
     * the first test clears it before pressing retry.
     */
    private var flakyFails = true
    private val calls = mutableListOf<Any>()
    private val ann = AuthorInfo("Ann", "AN", showName = true)
    private lateinit var recycler: RecyclerView
    private val factory = ChatViewHolderFactory()

    @Before
    fun setUp() {
        Beacon.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/")
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val ok = exchange.requestURI.path != "/flaky.png" || !flakyFails
                // A length of -1 sends the headers with no body, so the 404 has an empty response;
                // closing the body stream ends each exchange.
                exchange.sendResponseHeaders(if (ok) 200 else 404, if (ok) png.size.toLong() else -1)
                exchange.responseBody.use { if (ok) it.write(png) }
            }
            start()
        }
        base = "http://127.0.0.1:${server.address.port}"
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        recycler = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        // The 1000 by 20000 size is tall enough for all ten rows, so each gets a bound holder that
        // row() can find.
        activity.setContentView(recycler, ViewGroup.LayoutParams(1000, 20000))
    }

    @After
    fun tearDown() {
        server.stop(0)
        stopKoin()
    }

    /**
     * The id is the type's name, so files of different types never share an id; the URL points at
     * the local server.
     */
    private fun file(type: ChatEventType, name: String, author: AuthorInfo = ann) =
        AttachmentEvent(type.name, type, "$base/$name", name, author)

    /**
     * Builds one holder straight from the factory, using the type's ordinal as the view type; the
     * three one-argument callbacks record into calls, and the two-argument one is ignored.
     */
    private fun holder(type: ChatEventType) = factory.create(
        recycler, type.ordinal, { calls += it }, { calls += it }, { calls += it }, { _, _ -> }
    )

    private fun waitFor(condition: () -> Boolean) {
        // Up to 250 rounds of draining the main looper and sleeping 20 ms, about five seconds
        // before failing; the sleep gives work off the main thread time to post its results.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /**
     * Collects texts depth first; a view that is not VISIBLE drops its whole subtree, so these
     * lists also show which parts are hidden.
     */
    private fun View.texts(): List<String> = when {
        visibility != View.VISIBLE -> emptyList()
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        this is TextView -> listOf(text.toString())
        else -> emptyList()
    }

    private fun row(position: Int) = recycler.findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * True when the background and the resource share one constant state; a view with no
     * background fails on the null assertion.
     */
    private fun View.hasBubble(res: Int) = listOf(background, ContextCompat.getDrawable(context, res))
        .map { it!!.constantState }.distinct().size == 1

    @Test
    fun transcriptShowsEveryKindOfEventAndReportsTaps() {
        val adapter = ChatAdapter(
            messageFailToDeliverCallback = { calls += "failedMessage" },
            onOpenAttachment = { calls += "open:" + it.fileName },
            attachmentUploadFailsListener = { calls += "uploadFailed:" + it.fileName },
            onImageTap = { url, _ -> calls += url }
        )
        recycler.adapter = adapter
        // Positions follow the list: 1 is typing, 2 a failed customer message, 4 an agent image on
        // the flaky path whose author's avatar is also served, and 5 a failed customer image.
        adapter.submitEvents(listOf(
            MessageEvent("1", AgentMessage, "Hello from Ann", ann, isFirstInGroup = true),
            MessageEvent("2", isTypingMessage, "", ann),
            MessageEvent("3", CustomerMessage, "My question", ann, FAILED),
            MessageEvent("4", SystemMessage, "Chat started", ann),
            file(AgentImage, "flaky.png", AuthorInfo("Bo", "BO", "$base/bo.png")).copy(isFirstForGroup = true, isLastForGroup = true),
            file(CustomerImage, "c.png").copy(status = FAILED),
            file(AgentFile, "report.pdf"),
            file(CustomerFile, "notes.txt"),
            SystemEvent("9", ChatEventType.SystemEvent, "10:00", "Ann joined"),
            SystemEvent("10", Note, "Note", "Call back later")
        ))
        // Measuring and laying out by hand binds the rows now rather than on a later frame.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 20000)

        assertEquals(listOf("AN", "Ann", "Hello from Ann"), row(0).texts())
        // The typing row is bound with the agent message layout and shows the dots instead of the
        // text.
        AgentMessageBinding.bind(row(1)).run {
            assertEquals(View.GONE, chatItemMessage.visibility)
            assertEquals(View.VISIBLE, chatItemLoadingDots.visibility)
        }
        assertEquals(listOf("My question", "Not sent. Tap to retry"), row(2).texts())
        assertEquals(listOf("Chat started"), row(3).texts())
        assertEquals(listOf("report.pdf"), row(6).texts())
        assertEquals(listOf("notes.txt"), row(7).texts())
        assertEquals(listOf("10:00", "Ann joined"), row(8).texts())
        assertEquals(listOf("Note", "Call back later"), row(9).texts())

        val agentImage = ChatItemAgentBinding.bind(row(4))
        val avatar = AvatarViewBinding.bind(agentImage.chatItemAuthorAvatar)
        val customerImage = ChatItemCustomerBinding.bind(row(5))
        // Three loads must settle: the agent image failing to its error box, and the avatar and
        // customer image loading.
        waitFor {
            agentImage.chatItemImageErrorContainer.visibility == View.VISIBLE &&
                avatar.avatarImage.drawable is BitmapDrawable &&
                customerImage.chatItemImageCustomer.drawable is BitmapDrawable
        }
        assertEquals(View.VISIBLE, customerImage.chatItemStatusText.visibility)
        // With the server now answering, retry reloads the image and hides the error box.
        flakyFails = false
        agentImage.chatItemRetryButton.performClick()
        waitFor { agentImage.chatItemImageAgent.drawable is BitmapDrawable }
        assertEquals(View.GONE, agentImage.chatItemImageErrorContainer.visibility)

        // Each tap adds one entry in tap order; binding and retry added none, so calls holds
        // exactly these five.
        row(2).performClick()
        customerImage.chatItemRootContainer.performClick()
        agentImage.chatItemImageAgent.performClick()
        AttachmentItemBinding.bind(row(6)).chatItemBubbleContent.button.performClick()
        CustomerFileItemBinding.bind(row(7)).chatItemBubbleContent.button.performClick()
        assertEquals(
            listOf("failedMessage", "uploadFailed:c.png", "$base/flaky.png", "open:report.pdf", "open:notes.txt"),
            calls
        )
    }

    @Test
    fun typingSharesTheAgentRowAndEveryOtherKindHasItsOwn() {
        val types = ChatEventType.values().associateWith { factory.getItemViewType(file(it, "")) }
        assertEquals(types[AgentMessage], types[isTypingMessage])
        // Every type except typing maps to its own view type, so the distinct count is one less
        // than the number of types.
        assertEquals(ChatEventType.values().size - 1, types.values.toSet().size)
    }

    @Test
    fun groupPlaceChoosesSpacingAvatarAndBubble() {
        val agentHolder = holder(AgentMessage) as AgentMessageViewHolder
        val agent = AgentMessageBinding.bind(agentHolder.itemView)
        fun top() = (agent.root.layoutParams as ViewGroup.MarginLayoutParams).topMargin

        agentHolder.bind(MessageEvent("1", AgentMessage, "hi", ann, isFirstInGroup = true))
        val firstSpacing = top()
        assertTrue(agent.messageContainer.hasBubble(R.drawable.hs_beacon_agent_chat_initial_bubble_bg))
        assertEquals(View.VISIBLE, agent.chatItemAuthorAvatar.visibility)

        // A middle message sits closer to the one before it, uses the middle bubble, keeps the
        // avatar's space as INVISIBLE and makes the name GONE.
        agentHolder.bind(MessageEvent("2", AgentMessage, "hi", ann, isMiddleInGroup = true))
        assertTrue(top() < firstSpacing)
        assertTrue(agent.messageContainer.hasBubble(R.drawable.hs_beacon_agent_chat_middle_bubble_bg))
        assertEquals(View.INVISIBLE, agent.chatItemAuthorAvatar.visibility)
        assertEquals(View.GONE, agent.chatItemAuthorName.visibility)

        agentHolder.bind(MessageEvent("3", AgentMessage, "hi", ann, isStandalone = true))
        assertEquals(0, top())

        val userHolder = holder(CustomerMessage) as UserMessageViewHolder
        val user = UserMessageBinding.bind(userHolder.itemView)
        userHolder.bind(MessageEvent("4", CustomerMessage, "hi", ann, isFirstInGroup = true))
        assertTrue(user.chatItemBubble.hasBubble(R.drawable.hs_beacon_customer_chat_normal_bubble_bg))
        user.root.performClick()
        // Only the failed rebind makes a tap report; the earlier tap on the sent message added
        // nothing.
        userHolder.bind(MessageEvent("5", CustomerMessage, "hi", ann, FAILED))
        assertTrue(user.chatItemBubble.hasBubble(R.drawable.hs_beacon_customer_chat_normal_bubble_failed_bg))
        user.root.performClick()
        val customer = holder(CustomerImage) as CustomerAttachmentViewHolder
        customer.bind(file(CustomerImage, "c.png").copy(status = FAILED))
        // Rebinding the same holder as sent clears the failed tap and the bubble background, so
        // the later tap records nothing.
        customer.bind(file(CustomerImage, "c.png"))
        customer.itemView.performClick()
        assertNull(ChatItemCustomerBinding.bind(customer.itemView).chatItemBubble.background)
        assertEquals(listOf("5"), calls.map { (it as MessageEvent).id })
    }

    @Test
    fun repeatedFileTapsWithinTheWindowOpenOnce() {
        val holder = holder(AgentFile) as AttachmentViewHolder
        holder.bind(file(AgentFile, "report.pdf"))
        val button = AttachmentItemBinding.bind(holder.itemView).chatItemBubbleContent.button
        button.performClick()
        button.performClick()
        assertEquals(1, calls.size)
        // Idling one second moves the looper clock past the tap window, so the third tap opens the
        // file again.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        button.performClick()
        assertEquals(2, calls.size)
    }
}
