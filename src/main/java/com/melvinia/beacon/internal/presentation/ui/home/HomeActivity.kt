/*
 * Sets up the home screen, whose two buttons lead to the send-message form and the
 * previous-conversations list, with their texts taken from StringResolver.
 */
package com.melvinia.beacon.internal.presentation.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.melvinia.beacon.internal.presentation.ui.conversations.ConversationsActivity
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageActivity
import databinding.ActivityHomeBinding
import org.koin.android.ext.android.inject
import strings.StringResolver

/** The SDK's home: the way into the send-message and previous-conversations screens. */
class HomeActivity : AppCompatActivity() {

    /**
     * inject resolves lazily, so the resolver is first taken from Koin when onCreate sets the
     * button texts.
     */
    private val strings by inject<StringResolver>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.homeSendMessage.text = strings.title()
        // This screen stays below the form, which returns to it.
        binding.homeSendMessage.setOnClickListener { SendMessageActivity.startForResult(this, true) }
        binding.homePreviousMessages.text = strings.showPreviousMessagesText()
        // The list is started without a result, so coming back from it just shows this screen
        // again.
        binding.homePreviousMessages.setOnClickListener { ConversationsActivity.start(this) }
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, HomeActivity::class.java))
        }
    }
}
