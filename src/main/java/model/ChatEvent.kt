package model

import android.net.Uri
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

/** One row of the chat transcript: [type] picks the row, [id] follows the event across updates. */
internal sealed class ChatEvent {
    abstract val id: String
    abstract val type: ChatEventType
}

internal data class MessageEvent(
    override val id: String,
    override val type: ChatEventType,
    val text: String,
    val author: AuthorInfo,
    val status: ChatEventStatus = ChatEventStatus.SENT,
    val isStandalone: Boolean = false,
    val isFirstInGroup: Boolean = false,
    val isMiddleInGroup: Boolean = false
) : ChatEvent()

/** An image or file; [uri] is set while the customer's file is local. */
internal data class AttachmentEvent(
    override val id: String,
    override val type: ChatEventType,
    val url: String,
    val fileName: String,
    val author: AuthorInfo,
    val uri: Uri? = null,
    val contentDescription: String? = null,
    val status: ChatEventStatus = ChatEventStatus.SENT,
    val isFirstInGroup: Boolean = false,
    val isMiddleInGroup: Boolean = false,
    val isFirstForGroup: Boolean = false,
    val isLastForGroup: Boolean = false
) : ChatEvent()

/** A system event or a note. */
internal data class SystemEvent(
    override val id: String,
    override val type: ChatEventType,
    val headerText: String,
    val labelText: String,
    val isFirstInGroup: Boolean = false,
    val isMiddleInGroup: Boolean = false
) : ChatEvent()

internal data class AuthorInfo(
    val name: String?,
    val initials: String,
    val avatarUrl: String? = null,
    val showName: Boolean = false
)
