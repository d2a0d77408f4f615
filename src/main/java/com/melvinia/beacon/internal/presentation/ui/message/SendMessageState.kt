package com.melvinia.beacon.internal.presentation.ui.message

import agentui.AgentsViewState
import agentui.mapParticipant
import android.net.Uri
import attachments.AttachmentItem
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.FormSettingsApi
import com.melvinia.beacon.internal.presentation.mvi.legacy.MviResult
import form.FormFieldValues
import form.MissingFieldsState

/** The states of the send-message screen, beside [MviResult]'s own. */
internal sealed interface SendMessageState {

    /** The form: its settings, what was typed and picked, and the fields marked missing. */
    data class Content(
        val settings: FormSettingsApi,
        val values: FormFieldValues = FormFieldValues(),
        val customFieldValues: Map<String, CustomFieldValue> = emptyMap(),
        val attachments: Map<String, AttachmentItem> = emptyMap(),
        val missing: MissingFieldsState = MissingFieldsState()
    ) : MviResult(), SendMessageState {
        fun agents() = AgentsViewState(settings.agents.map(::mapParticipant))
        fun fields() = settings
        fun customFields() = settings.customFields
        fun missingFields() = missing
    }

    class AttachmentFailed(val fileName: String) : MviResult(), SendMessageState

    /** Sending failed; retry submits the form again. */
    class ErrorSubmit(throwable: Throwable) : MviResult.Error(throwable), SendMessageState

    /** Loading the form failed; retry loads it again. */
    class ErrorRetry(throwable: Throwable) : MviResult.Error(throwable), SendMessageState

    class Sent(val showPreviousMessages: Boolean) : MviResult(), SendMessageState
}

/** The picked file's own Uri, opened when its row in the form is tapped. */
internal fun AttachmentItem.getOriginalUriAsUri(): Uri = originalUriAsUri
