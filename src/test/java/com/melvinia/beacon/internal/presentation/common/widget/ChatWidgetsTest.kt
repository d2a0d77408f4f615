/*
 * Robolectric tests for the chat composer, avatar, email prompt, ended and data views, each placed
 * as the activity's content and driven through real clicks, editor actions and key events.
 * Callbacks append to local lists, and the asserts check their contents and order. idle advances
 * the main looper clock, so delayed work such as the typing timeout runs.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import agentui.AgentsViewState
import agentui.mapParticipant
import android.content.ClipDescription
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import com.google.android.material.textfield.TextInputLayout
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.presentation.common.widget.chat.ChatComposerBottomBar
import com.melvinia.beacon.internal.presentation.mvi.legacy.MviResult
import com.melvinia.beacon.ui.R
import java.io.IOException
import java.util.concurrent.TimeUnit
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

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ChatWidgetsTest {

    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        // tearDown stops Koin after each test so that this init can run again in the next one.
        Beacon.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/")
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * Making the view the activity's content attaches it, so its listeners and layout behave as
     * they would on screen.
     */
    private fun <V : View> V.placed(): V = also { activity.setContentView(it) }
    private fun View.view(id: Int) = findViewById<View>(id)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    @Test
    fun composerSendsOnlyNonBlankTextAndReportsTypingAndMedia() {
        val bar = ChatComposerBottomBar(activity).placed()
        val sent = mutableListOf<String>()
        val typing = mutableListOf<Boolean>()
        val media = mutableListOf<Uri>()
        bar.show(true, {}, false, { typing += it }, { sent += bar.messageInput }, { media += it })
        val input = bar.findViewById<EditText>(R.id.chatComposeMessageInput)
        val send = bar.view(R.id.composeSend)

        // Blank text is not sent by the click or by the editor's send action, and the send button
        // stays disabled.
        input.setText("   ")
        send.performClick()
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertFalse(send.isEnabled)
        // After two seconds without typing the bar reports false, following the true from the
        // first edit.
        idle(2000)
        assertEquals(listOf(true, false), typing)

        input.setText("Hi")
        assertTrue(send.isEnabled)
        send.performClick()
        input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        // The click and the Enter key-up each send once; both read Hi, so the input still holds it
        // when the callback runs.
        assertEquals(listOf("Hi", "Hi"), sent)

        val info = EditorInfo()
        val uri = Uri.parse("content://keyboard/sticker.png")
        val content = InputContentInfoCompat(uri, ClipDescription("", arrayOf("image/png")), null)
        // Commits PNG content through the input connection the way a keyboard would, which reaches
        // the media callback with the same uri.
        InputConnectionCompat.commitContent(input.onCreateInputConnection(info)!!, info, content, 0, null)
        assertEquals(listOf(uri), media)

        val email = ChatComposerBottomBar(activity).placed()
        // With these flags the bar switches to the email hint, hides the attachment icon and
        // enables send once an address is typed.
        email.show(false, {}, true, {}, {}, {})
        val address = email.findViewById<EditText>(R.id.chatComposeMessageInput).apply { setText("ann@example.com") }
        assertTrue(email.view(R.id.composeSend).isEnabled)
        assertEquals(activity.getString(R.string.hs_beacon_email_hint), address.hint.toString())
        assertEquals(View.GONE, email.view(R.id.chatAttachmentIcon).visibility)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun avatarsFallBackToInitialsOrHide() {
        val agents = AgentsView(activity).placed()
        val list = listOf(BeaconAgent("Ann", "AN", null), BeaconAgent("Bo", "BO", "http://127.0.0.1:1/bo.png"))
        agents.renderAgents(AgentsViewState(list.map { mapParticipant(it) }))
        val broken = agents.getChildAt(1)
        // The second avatar's image load fails, so this waits up to 200 rounds for the fallback
        // initials.
        repeat(200) { if (broken.view(R.id.avatar_initials).visibility != View.VISIBLE) { idle(20); Thread.sleep(10) } }

        assertEquals("AN", agents.getChildAt(0).text(R.id.avatar_initials))
        val styled = AvatarView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.hs_beacon_initials_text_size, "10dp").build())
        // At xhdpi the density is 2, so 10dp becomes a 20 px text size.
        assertEquals(20f, styled.findViewById<TextView>(R.id.avatar_initials).textSize)
        assertEquals("BO", broken.text(R.id.avatar_initials))
        assertEquals(View.VISIBLE, broken.view(R.id.avatar_initials).visibility)
        (broken as AvatarView).renderAvatarOrHide(" ")
        assertEquals(View.GONE, broken.visibility)
    }

    @Test
    fun emailPromptSavesFieldTextAndShowsMissingEmailError() {
        val prompt = EmailPromptView(activity).placed()
        val saved = mutableListOf<String>()
        prompt.setListener { saved += it }
        val layout = prompt.findViewById<TextInputLayout>(R.id.emailPromptInputLayout)

        // Saving with an empty field still reports the empty string; the missing-email render
        // turns the stroke to the error colour.
        prompt.view(R.id.saveEmailButton).performClick()
        prompt.renderMissingEmail()
        assertEquals(activity.getColor(R.color.hs_beacon_error), layout.boxStrokeColor)

        prompt.findViewById<EditText>(R.id.emailPromptEditText).apply {
            setText("ann@example.com")
            onEditorAction(EditorInfo.IME_ACTION_DONE)
        }
        assertEquals(listOf("", "ann@example.com"), saved)
        // By the time the address is saved through the Done action, the stroke is back to the
        // accent colour.
        assertEquals(activity.getColor(R.color.hs_beacon_accent), layout.boxStrokeColor)
    }

    @Test
    fun endedViewRendersAndCallsBack() {
        val ended = EndedView(activity).placed()
        val clicks = mutableListOf<String>()
        val secondary = ended.view(R.id.endedSecondaryButton)
        val home = ended.view(R.id.endedReturnHomeButton)

        // Ended with these flags hides the description; the secondary button calls the
        // conversation callback and home calls home.
        ended.renderChatEndedSuccessfully(false, true, { clicks += "home" }, { clicks += "conversation" })
        assertEquals(activity.getString(R.string.hs_beacon_chat_ended_header), ended.text(R.id.endedHeaderText))
        assertEquals(View.GONE, ended.view(R.id.endedDescriptionText).visibility)
        secondary.performClick()
        home.performClick()

        ended.renderConversationSentSuccessfully(true, {}, { clicks += "previous" })
        assertEquals(activity.getString(R.string.hs_beacon_previous_messages), ended.text(R.id.endedSecondaryButton))
        secondary.performClick()

        ended.renderChatWasNotAssigned { clicks += "home3" }
        assertEquals(View.GONE, secondary.visibility)
        home.performClick()
        // Each render replaces the button listeners, so the last home tap calls only the
        // not-assigned callback.
        assertEquals(listOf("conversation", "home", "previous", "home3"), clicks)
    }

    @Test
    fun dataViewShowsOneStateAtATime() {
        val data = BeaconDataView(activity).placed()
        fun shown() = listOf(R.id.recyclerView, R.id.loadingView, R.id.errorView).map { data.view(it).visibility == View.VISIBLE }
        val retry = data.view(R.id.errorRetryButton)

        data.showLoading()
        assertEquals(listOf(false, true, false), shown())
        // The empty state reuses the error view with the given title and no retry button.
        data.showEmpty("Nothing", "No messages")
        assertEquals(listOf(false, false, true), shown())
        assertEquals("Nothing", data.text(R.id.errorTitle))
        assertEquals(View.GONE, retry.visibility)

        var retries = 0
        // An IO error shows the generic error title, and retry calls the given lambda once.
        data.showError(MviResult.Error(IOException()), { retries++ })
        assertEquals(activity.getString(R.string.hs_beacon_error_title), data.text(R.id.errorTitle))
        retry.performClick()
        assertEquals(1, retries)
        data.showList()
        assertEquals(listOf(true, false, false), shown())
    }
}
