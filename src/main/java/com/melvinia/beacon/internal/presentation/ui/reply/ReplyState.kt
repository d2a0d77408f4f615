package com.melvinia.beacon.internal.presentation.ui.reply

import attachments.AttachmentItem
import com.melvinia.beacon.internal.domain.model.FormSettingsApi
import com.melvinia.beacon.internal.presentation.mvi.legacy.MviResult

/** States of the reply screen, beside [MviResult.Start]. */
internal sealed interface ReplyState {
    /**
     * The form: [items] by id; [message] (the last typed text) or a non-empty [draft] (the saved
     * draft, given once) fills an empty field.
     */
    data class Loaded(
        val config: FormSettingsApi,
        val items: Map<String, AttachmentItem>,
        val message: String,
        val draft: String
    ) : MviResult(), ReplyState

    object Finished : MviResult(), ReplyState

    object Loading : MviResult.Loading(), ReplyState

    class Error(throwable: Throwable) : MviResult.Error(throwable), ReplyState
}
