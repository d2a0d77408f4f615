package threads

import com.melvinia.beacon.internal.domain.model.BeaconAttachment

/** Who a thread row shows as its author. */
sealed class OwnerAvatar {
    /** An agent: photo, or initials when there is none, and the name. */
    data class Image(val initials: String, val image: String?, val name: String?) : OwnerAvatar()

    /** The customer, shown with the owner label. */
    object Label : OwnerAvatar()

    object None : OwnerAvatar()
}

/** One thread of a conversation as its row shows it. */
data class ConversationThread(
    val id: String,
    val text: String,
    val createdAt: String,
    val read: Boolean,
    val createdByOwner: Boolean,
    val ownerAvatar: OwnerAvatar,
    val attachments: List<BeaconAttachment>
)
