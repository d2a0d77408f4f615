/*
 * Bottom bar where the user types a chat message, or an email address when one is required, and
 * sends it. The host calls show with flags and callbacks. show configures the input field and
 * attachment icon, attaches the text watchers, and starts the send button disabled. A watcher then
 * enables send only while the input holds non-blank text. The send button, Enter key and IME
 * action all go through sendClickIfThereIsAMessage, so blank input never reaches sendClick. The
 * host reads messageInput and can call clearInput, showError and showLoading afterwards.
 */
package com.melvinia.beacon.internal.presentation.common.widget.chat

import android.content.Context
import android.net.Uri
import android.text.Editable
import android.text.InputType
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.LinearLayout
import resources.BeaconColors
import strings.StringResolver
import com.melvinia.beacon.internal.presentation.extensions.toSpannableStringBuilder
import com.melvinia.common.extensions.layoutInflater
import extensions.addTextWatcher
import extensions.applyTextColors
import extensions.hideView
import extensions.setOnImeAction
import extensions.setVisible
import extensions.showView
import di.SdkKoinComponent
import org.koin.core.component.inject
import databinding.ChatComposerBottomBarBinding

internal class ChatComposerBottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyle, defStyleRes), SdkKoinComponent {

    private val stringResolver by inject<StringResolver>()
    private val colors by inject<BeaconColors>()
    /**
     * Left uninitialised in edit mode, so any method that touches binding would throw there.
     * Outside the editor it is set in init.
     */
    private lateinit var binding: ChatComposerBottomBarBinding

    init {
        // The layout editor preview does not inflate the binding
        if (!isInEditMode) {
            binding = ChatComposerBottomBarBinding
                .inflate(layoutInflater, this, true)
        }
    }

    /**
     * Whitespace counts as blank: "  " disables send, while " hi " enables it.
     */
    private fun afterSendTextChanged(text: Editable) {
        binding.composeSend.isEnabled = !text.isBlank()
    }

    /**
     * Empties the field and removes any error that showError set.
     */
    fun clearInput() {
        binding.chatComposeMessageInput.text?.clear()
        binding.chatComposeMessageInput.error = null
    }

    private fun renderAttachmentButton(
        allowAttachments: Boolean,
        attachmentClick: () -> Unit
    ) {
        binding.chatAttachmentIcon.contentDescription = stringResolver.attachmentContentDescription()
        if (allowAttachments) {
            binding.chatAttachmentIcon.showView()
            binding.chatAttachmentIcon.setOnClickListener {
                attachmentClick()
            }
        } else binding.chatAttachmentIcon.hideView()
    }

    /**
     * Configures the field for one of two modes and routes Enter and IME actions to the same
     * non-blank send check.
     */
    private fun renderInputText(
        emailRequired: Boolean,
        sendClick: () -> Unit
    ) {
        val maxLines: Int

        // Email mode gives a single line with the email variation. Message mode allows up to 5
        // lines with sentence caps, autocorrect and multi-line input.
        if (emailRequired) {
            binding.chatComposeMessageInput.run {
                hint = stringResolver.emailHint()
                inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }
            maxLines = 1
        } else {
            binding.chatComposeMessageInput.run {
                hint = stringResolver.messageHint()
                inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                        InputType.TYPE_TEXT_FLAG_AUTO_CORRECT or
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE
            }

            maxLines = 5
        }

        binding.chatComposeMessageInput.maxLines = maxLines

        // Only the key-up of Enter sends, and it is consumed by returning true. Every other key
        // event, including Enter's key-down, returns false so the field handles it normally.
        binding.chatComposeMessageInput.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_UP &&
                keyCode == KeyEvent.KEYCODE_ENTER
            ) {
                sendClickIfThereIsAMessage(sendClick)
                true
            } else false
        }

        // The keyboard's action button goes through the same non-blank check as the send button.
        binding.chatComposeMessageInput.setOnImeAction {
            sendClickIfThereIsAMessage(sendClick)
        }
    }

    private fun renderSendButton(
        sendClick: () -> Unit,
        isTyping: (isTyping: Boolean) -> Unit,
        emailRequired: Boolean
    ) {
        // The typing watcher is attached only when no email is required.
        binding.chatComposeMessageInput.addTextWatcher {
            // Keeps the send button's enabled state in step with the text after each change.
            afterSendTextChanged(it)
        }
        if (!emailRequired) {
            // The typing callback is set up with MILLIS_TO_RENDER_FINISH_TYPING (2000 ms) as
            // millisToRenderLoading.
            binding.chatComposeMessageInput.addTextWatcher(
                millisToRenderLoading = MILLIS_TO_RENDER_FINISH_TYPING,
                typing = isTyping
            )
        }

        binding.composeSend.setOnClickListener {
            sendClickIfThereIsAMessage(sendClick)
        }
    }

    /**
     * Null or blank text skips sendClick. The field is not cleared here, so clearing after a send
     * is left to the caller.
     */
    private fun sendClickIfThereIsAMessage(sendClick: () -> Unit) {
        if (binding.chatComposeMessageInput.text?.isNotBlank() == true) {
            sendClick()
        }
    }

    /**
     * Entry point that wires the whole bar. The callbacks passed here are the ones later run by
     * the attachment icon, the send button, Enter, the IME action and media selection.
     */
    fun show(
        allowAttachments: Boolean,
        attachmentClick: () -> Unit,
        emailRequired: Boolean,
        isTyping: (isTyping: Boolean) -> Unit,
        sendClick: () -> Unit,
        mediaSelected: (Uri) -> Unit
    ) {
        renderInputText(emailRequired, sendClick)
        renderAttachmentButton(allowAttachments, attachmentClick)
        renderSendButton(sendClick, isTyping, emailRequired)
        binding.chatComposeProgress.applyTextColors(colors)
        binding.composeSend.applyTextColors(colors)
        // Send starts disabled. The first text change that leaves non-blank text enables it.
        binding.composeSend.isEnabled = false
        // Without attachments no media listener is set, so media picked from the input field is
        // not passed to mediaSelected.
        if (allowAttachments) {
            binding.chatComposeMessageInput.setMediaListener {
                mediaSelected(it)
            }
        }
        this.showView()
    }

    fun showError(errorMessage: String) {
        // The error stays on the field until clearInput sets it back to null.
        binding.chatComposeMessageInput.error = errorMessage.toSpannableStringBuilder()
    }

    /**
     * true shows the progress indicator and false hides it. The send button's enabled state is not
     * changed here.
     */
    fun showLoading(loading: Boolean) {
        binding.chatComposeProgress.setVisible(loading)
    }

    /**
     * Returns the raw text without trimming: " hi " comes back with its spaces.
     */
    val messageInput: String
        get() = binding.chatComposeMessageInput.text.toString()

    companion object {
        const val MILLIS_TO_RENDER_FINISH_TYPING = 2000L
    }
}
