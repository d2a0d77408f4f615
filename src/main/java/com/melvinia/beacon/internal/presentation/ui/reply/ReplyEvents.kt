package com.melvinia.beacon.internal.presentation.ui.reply

import viewmodel.ReplyEvent

/** One-off events of the reply screen. */
internal sealed class ReplyEvents : ReplyEvent {
    data class SendMessage(val text: String) : ReplyEvents()

    object FocusMessage : ReplyEvents()

    /** Opens the file picker; the send-message screen gets it too. */
    object PickAttachment : ReplyEvents()

    /** Closes the screen: a saved draft (isDraft) or a sent reply. */
    data class Finish(val isDraft: Boolean) : ReplyEvents()

    /** An attachment could not be uploaded. */
    object ShowAttachments : ReplyEvents()
}
