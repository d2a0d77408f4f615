/*
 * Commands a reply screen sends to its view model: load a conversation, edit the text, pick or
 * drop attachments, send, and save a draft.
 */
package actions

import android.net.Uri
import com.melvinia.beacon.internal.domain.model.BeaconAttachment

/** What a screen asks its [viewmodel.ReplyViewModel] to do. */
abstract class ReplyAction {
    // The reply screen's actions.
    data class Load(val conversationId: String) : ReplyAction()

    data class MessageChanged(val text: String) : ReplyAction()

    /**
     * An object, since this request carries no data; every request is the same instance.
     */
    object RequestAttachment : ReplyAction()

    data class AttachmentSelected(val uri: Uri) : ReplyAction()

    data class AttachmentRemoved(val id: String) : ReplyAction()

    data class SendMessage(
        val conversationId: String,
        val message: String,
        val attachments: List<BeaconAttachment>
    ) : ReplyAction()

    data class SaveDraft(val conversationId: String, val text: String) : ReplyAction()
}
