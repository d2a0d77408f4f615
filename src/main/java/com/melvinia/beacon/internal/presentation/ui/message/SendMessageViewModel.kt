package com.melvinia.beacon.internal.presentation.ui.message

import actions.ReplyAction
import android.net.Uri
import android.util.Patterns
import androidx.lifecycle.viewModelScope
import attachments.AttachmentItem
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import com.melvinia.beacon.internal.presentation.mvi.legacy.MviResult
import com.melvinia.beacon.internal.presentation.ui.reply.ReplyEvents
import data.ConversationsRepository
import form.FormFieldValues
import form.MessageFormDefaults
import form.MissingFieldsState
import kotlinx.coroutines.launch
import viewmodel.ReplyViewModel

/**
 * The send-message form: loads its settings, keeps what is typed and picked, validates and sends
 * it. [homeInBackStack] tells whether leaving returns to the home screen below or opens it.
 */
internal class SendMessageViewModel(
    private val repository: ConversationsRepository,
    private val homeInBackStack: Boolean
) : ReplyViewModel(MviResult.Idle()) {

    private var content = MessageFormDefaults.initialState()
    private var homeOpened = false

    override fun dispatch(action: ReplyAction) {
        when (action) {
            SendMessageAction.Load, SendMessageAction.Retry -> load()
            is SendMessageAction.Submit -> submit(action.values)
            is SendMessageAction.NameEntered -> keep(content.values.copy(name = action.name))
            is SendMessageAction.EmailEntered -> keep(content.values.copy(email = action.email))
            is SendMessageAction.PhoneEntered -> keep(content.values.copy(phone = action.phone))
            is SendMessageAction.ExtraEntered -> keep(content.values.copy(extra = action.extra))
            is SendMessageAction.CustomFieldChanged -> content = content.copy(
                customFieldValues = content.customFieldValues + (action.field.id to action.value)
            )
            is SendMessageAction.AttachmentState -> showAttachments(action.attachments)
            SendMessageAction.AttachClicked -> sendEvent(ReplyEvents.PickAttachment)
            is SendMessageAction.AttachmentAdded -> upload(action.uri)
            // The failure was shown; back from the picker the form is the state again.
            SendMessageAction.ActivityResultHandled ->
                if (state.value is SendMessageState.AttachmentFailed) setState(content)
            is SendMessageAction.Pause -> keep(action.values)
            SendMessageAction.SentDone ->
                sendEvent(if (homeInBackStack) SendMessageEvent.HomeExit(true) else SendMessageEvent.GoHome)
            // Dismiss opens home and finishes, which comes back here as a plain close.
            SendMessageAction.Finish -> if (homeInBackStack || homeOpened) {
                sendEvent(SendMessageEvent.HomeExit(false))
            } else {
                homeOpened = true
                sendEvent(SendMessageEvent.Dismiss)
            }
        }
    }

    private fun keep(values: FormFieldValues) {
        content = content.copy(values = values)
    }

    private fun load() {
        setState(MviResult.Loading())
        viewModelScope.launch {
            try {
                content = content.copy(settings = repository.loadFormSettings())
                setState(content)
            } catch (e: Exception) {
                setState(SendMessageState.ErrorRetry(e))
            }
        }
    }

    /** Re-renders the form with [attachments] unless the screen shows something else. */
    private fun showAttachments(attachments: Map<String, AttachmentItem>) {
        content = content.copy(attachments = attachments)
        if (state.value is SendMessageState.Content) setState(content)
    }

    /** The file is listed while it uploads; a failed upload drops it again. */
    private fun upload(uri: Uri) {
        val id = uri.toString()
        showAttachments(content.attachments + (id to AttachmentItem(id)))
        viewModelScope.launch {
            try {
                val attachment = repository.uploadAttachment(uri)
                // The file may have been removed while it uploaded.
                if (id in content.attachments) showAttachments(content.attachments + (id to AttachmentItem(id, attachment)))
            } catch (e: AttachmentUploadException) {
                showAttachments(content.attachments - id)
                sendEvent(SendMessageEvent.AttachmentUploadError(e))
            } catch (e: Exception) {
                // Not even the file's name could be read.
                showAttachments(content.attachments - id)
                setState(SendMessageState.AttachmentFailed(uri.lastPathSegment ?: id))
            }
        }
    }

    private fun submit(values: FormFieldValues) {
        keep(values)
        val missing = missingFields()
        content = content.copy(missing = missing)
        if (!missing.isEmpty()) {
            setState(content)
            sendEvent(SendMessageEvent.FormError)
            return
        }
        setState(MviResult.Loading())
        viewModelScope.launch {
            try {
                val sent = with(content.values) {
                    repository.sendMessage(
                        name, email, subject, message, phone, extra,
                        content.customFieldValues.values.toList(),
                        content.attachments.values.mapNotNull { it.attachment }
                    )
                }
                // Earlier conversations are worth a link; without them the list holds just this one.
                val earlier = try {
                    repository.loadConversations(1).items.any { it.id != sent.id }
                } catch (e: Exception) {
                    false
                }
                content = MessageFormDefaults.initialState().copy(settings = content.settings)
                setState(SendMessageState.Sent(earlier))
            } catch (e: Exception) {
                setState(SendMessageState.ErrorSubmit(e))
            }
        }
    }

    /** Email (valid), message, and the fields the settings show as required. */
    private fun missingFields(): MissingFieldsState {
        val settings = content.settings
        val values = content.values
        return MissingFieldsState(
            email = !Patterns.EMAIL_ADDRESS.matcher(values.email.trim()).matches(),
            phone = settings.showPhone && settings.requirePhone && values.phone.isBlank(),
            subject = settings.showSubject && values.subject.isBlank(),
            message = values.message.isBlank(),
            customFields = settings.customFields
                .filter { it.required && content.customFieldValues[it.id]?.value.isNullOrBlank() }
                .map { it.id }
                .toSet()
        )
    }
}
