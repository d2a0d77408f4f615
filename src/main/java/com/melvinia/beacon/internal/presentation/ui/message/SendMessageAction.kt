/*
 * Lists what the send-message screen dispatches to its view model. Objects are bare signals, and
 * classes carry typed text, a custom field's value, the attachment map, a picked Uri or the form's
 * values.
 */
package com.melvinia.beacon.internal.presentation.ui.message

import actions.ReplyAction
import android.net.Uri
import attachments.AttachmentItem
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.CustomField
import form.FormFieldValues

/** What the send-message screen asks its view model to do. */
internal sealed class SendMessageAction : ReplyAction() {
    object Load : SendMessageAction()
    object Retry : SendMessageAction()
    class Submit(val values: FormFieldValues) : SendMessageAction()
    class NameEntered(val name: String) : SendMessageAction()
    class EmailEntered(val email: String) : SendMessageAction()
    class PhoneEntered(val phone: String) : SendMessageAction()
    class ExtraEntered(val extra: String) : SendMessageAction()
    class CustomFieldChanged(val field: CustomField, val value: CustomFieldValue) : SendMessageAction()

    /** The listed attachments after the user removed one, by id. */
    class AttachmentState(val attachments: Map<String, AttachmentItem>) : SendMessageAction()
    object AttachClicked : SendMessageAction()
    /**
     * The view model uses the Uri's string form as the attachment's id.
     */
    class AttachmentAdded(val uri: Uri) : SendMessageAction()
    object ActivityResultHandled : SendMessageAction()
    /**
     * SendMessageViewModel keeps these values, so what was typed is still there after the pause.
     */
    class Pause(val values: FormFieldValues) : SendMessageAction()
    object SentDone : SendMessageAction()
    object Finish : SendMessageAction()
}
