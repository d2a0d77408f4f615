/*
 * Exercises the form of SendMessageActivity against the server that StandInTest provides:
 * rendering from its settings, validation, sending with a picked file, network errors with retry,
 * and how leaving or finishing leads back home. open starts the screen and waits until either the
 * form or the error view shows. openFromHome starts it from HomeActivity's button instead, so a
 * home screen sits below it. fill enters valid values and picks the Billing topic, conversations
 * reads back what the server now holds, and startedHome drains the started intents to tell whether
 * the screen launched HomeActivity itself.
 */
package com.melvinia.beacon.internal.presentation.ui.message

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.conversations.ThreadsResult
import attachments.AttachmentContainerView
import com.google.android.material.textfield.TextInputLayout
import com.melvinia.beacon.internal.presentation.ui.home.HomeActivity
import com.melvinia.beacon.ui.R
import data.StandInTest
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SendMessageActivityTest : StandInTest() {

    private lateinit var activity: SendMessageActivity

    private fun <T : View> v(id: Int): T = activity.findViewById(id)

    private fun open(intent: Intent = Intent(RuntimeEnvironment.getApplication(), SendMessageActivity::class.java)) {
        activity = Robolectric.buildActivity(SendMessageActivity::class.java, intent).setup().get()
        // Settings load asynchronously, and either outcome ends the wait.
        waitUntil { v<View>(R.id.messageForm).isShown || v<View>(R.id.errorView).isShown }
    }

    /** Opened from the home screen's button, as a user does. */
    private fun openFromHome() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.homeSendMessage).performClick()
        // Reuses the intent that home started for a result, so the screen opens exactly as home
        // launched it.
        open(shadowOf(home).nextStartedActivityForResult.intent)
    }

    /**
     * Searches the whole window for views whose text matches; first throws if none is found.
     */
    private fun byText(text: String) = ArrayList<View>()
        .also { activity.window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
        .first()

    private fun error(layout: Int) = v<TextInputLayout>(layout).error

    private fun fill(email: String = "jo@example.com") {
        v<EditText>(R.id.emailInput).setText(email)
        v<EditText>(R.id.subjectInput).setText("Refund")
        v<EditText>(R.id.messageInput).setText("I want a refund")
        // The topic is chosen by clicking the view labelled Billing.
        byText("Billing").performClick()
    }

    /** Drains the started activities, telling whether the home screen was among them. */
    private fun startedHome() = generateSequence { shadowOf(activity).nextStartedActivity }
        .toList().any { it.component?.className == HomeActivity::class.java.name }

    /**
     * Reads the first page of conversations held by the server.
     */
    private fun conversations() = runBlocking { repository.loadConversations(1) }.items

    @Test
    fun `a valid form with a picked file is sent and the stand-in holds it`() {
        openFromHome()
        // The stand-in's settings: name, phone, subject, two custom fields, its two agents.
        assertTrue(v<View>(R.id.phoneLayout).isShown)
        assertEquals(3, v<ViewGroup>(R.id.customFieldsContainer).childCount)
        assertEquals(2, v<ViewGroup>(R.id.agentsHeader).childCount)
        fill()
        v<View>(R.id.replyAttach).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        // The result below is delivered against this picker intent.
        assertEquals(1009, picker.requestCode)
        val file = File(activity.cacheDir, "receipt.txt").apply { writeText("paid") }
        // Hands back the file's Uri as the picked data; the attachment view fills once the upload
        // finishes.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitUntil { v<AttachmentContainerView>(R.id.attachmentsView).attachments.isNotEmpty() }

        v<View>(R.id.replySend).performClick()
        waitUntil { v<View>(R.id.messageSentView).isShown }
        // single throws unless exactly one conversation was created.
        val conversation = conversations().single()
        assertEquals("Refund", conversation.subject)
        val thread = (runBlocking { repository.fetchThreads(conversation.id, 10) } as ThreadsResult.Success)
            .threads.items.single()
        assertEquals("I want a refund", thread.text)
        assertEquals("receipt.txt", thread.attachments.single().filename)
        // The screen sets RESULT_OK for the home screen that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Nothing earlier to show, and home is below: done returns to it.
        assertFalse(v<View>(R.id.endedSecondaryButton).isShown)
        v<View>(R.id.endedReturnHomeButton).performClick()
        assertTrue(activity.isFinishing)
        assertFalse(startedHome())
    }

    @Test
    fun `an empty or invalid submit marks the missing fields and sends nothing`() {
        open()
        // On an empty submit, email, subject, message and topic get errors, while phone and the
        // first custom field do not.
        v<View>(R.id.replySend).performClick()
        assertNotNull(error(R.id.emailLayout))
        assertNotNull(error(R.id.subjectLayout))
        assertNotNull(error(R.id.messageLayout))
        assertNotNull((byText("Topic") as TextView).error)
        assertNull(error(R.id.phoneLayout))
        assertNull((v<ViewGroup>(R.id.customFieldsContainer).getChildAt(0) as TextInputLayout).error)

        // Every other field is now valid, but an address with no dot after the @ still fails and
        // nothing is sent.
        fill(email = "jo@example")
        v<View>(R.id.replySend).performClick()
        assertNotNull(error(R.id.emailLayout))
        assertNull(error(R.id.subjectLayout))
        assertNull((byText("Topic") as TextView).error)
        assertTrue(v<View>(R.id.messageForm).isShown)
        assertTrue(conversations().isEmpty())
    }

    @Test
    fun `a stopped stand-in gives the error view and retry works once it is back`() {
        val port = server.address.port
        // The server is stopped before opening, so loading the settings fails and the error view
        // shows.
        server.stop(0)
        open()
        val retry = v<View>(R.id.errorRetryButton)
        assertTrue(retry.isShown)
        // The server restarts on the same port the app already uses.
        server = BeaconApiStub.start(port)
        retry.performClick()
        waitUntil { v<View>(R.id.messageForm).isShown }
        fill()

        // Stopping the server again before sending turns the send into the same error view; retry
        // then sends the form as it was filled.
        server.stop(0)
        v<View>(R.id.replySend).performClick()
        waitUntil { retry.isShown }
        server = BeaconApiStub.start(port)
        retry.performClick()
        waitUntil { v<View>(R.id.messageSentView).isShown }
        // The first thread's preview of the new conversation is the message text.
        assertEquals("I want a refund", conversations().single().firstThread?.preview)
        // Home is not below: done opens it.
        v<View>(R.id.endedReturnHomeButton).performClick()
        assertTrue(startedHome())
    }

    @Test
    fun `leaving returns to the home screen below or opens it`() {
        openFromHome()
        // Up on a screen opened from home finishes it without starting home.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
        assertFalse(startedHome())

        open()
        // Quit on a screen opened directly finishes it and starts home.
        shadowOf(activity).clickMenuItem(R.id.hs_beacon_action_quit)
        assertTrue(activity.isFinishing)
        assertTrue(startedHome())
    }
}
