package com.melvinia.beacon.internal.presentation.ui.message

import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import viewmodel.ReplyEvent

/** One-off events of the send-message screen. */
internal sealed class SendMessageEvent : ReplyEvent {
    /** Close to the home screen, which is not below: it is opened. */
    object Dismiss : SendMessageEvent()
    class AttachmentUploadError(val exception: AttachmentUploadException) : SendMessageEvent()

    /** A submit with missing or invalid fields. */
    object FormError : SendMessageEvent()

    /** Back to the home screen below; [exit] plays the home exit transition. */
    class HomeExit(val exit: Boolean) : SendMessageEvent()

    /** Open the home screen, which is not below this one. */
    object GoHome : SendMessageEvent()
}
