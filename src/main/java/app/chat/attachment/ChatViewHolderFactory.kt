/*
 * Maps chat events to RecyclerView view types and builds the matching holder, and supplies the
 * DiffUtil callback for event lists. A view type is a ChatEventType ordinal, so getItemViewType
 * and create must agree: create reads the type back by indexing values() with it. Each callback
 * given to create is handed on to the holders that use it.
 */
package app.chat.attachment

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.ui.R
import model.AttachmentEvent
import model.ChatEvent
import model.MessageEvent

/** One view type per kind of event (typing shares the agent message's), and its holder. */
internal class ChatViewHolderFactory {

    /**
     * A typing indicator is drawn with the agent message layout, so it reports AgentMessage's
     * ordinal; for example, isTypingMessage (ordinal 1) yields 0.
     */
    fun getItemViewType(event: ChatEvent): Int =
        if (event.type == ChatEventType.isTypingMessage) ChatEventType.AgentMessage.ordinal else event.type.ordinal

    fun create(
        parent: ViewGroup,
        viewType: Int,
        messageFailToDeliverCallback: (MessageEvent) -> Unit,
        onOpenAttachment: (AttachmentEvent) -> Unit,
        attachmentUploadFailsListener: (AttachmentEvent) -> Unit,
        onImageTap: (String, ImageView) -> Unit
    ): RecyclerView.ViewHolder {
        fun inflate(layout: Int) = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        // A viewType outside the enum's ordinals throws ArrayIndexOutOfBoundsException here.
        return when (ChatEventType.values()[viewType]) {
            // getItemViewType never returns isTypingMessage's ordinal; this branch keeps the when
            // exhaustive.
            ChatEventType.AgentMessage, ChatEventType.isTypingMessage -> AgentMessageViewHolder(inflate(R.layout.agent_message))
            ChatEventType.CustomerMessage ->
                UserMessageViewHolder(inflate(R.layout.user_message), messageFailToDeliverCallback)
            ChatEventType.SystemMessage -> SystemMessageViewHolder(inflate(R.layout.system_event_item))
            ChatEventType.AgentImage -> AgentAttachmentViewHolder(inflate(R.layout.chat_item_agent), onImageTap)
            ChatEventType.CustomerImage ->
                CustomerAttachmentViewHolder(inflate(R.layout.chat_item_customer), attachmentUploadFailsListener, onImageTap)
            ChatEventType.AgentFile -> AttachmentViewHolder(inflate(R.layout.attachment_item), onOpenAttachment)
            ChatEventType.CustomerFile ->
                FileAttachmentViewHolder(inflate(R.layout.customer_file_item), onOpenAttachment, attachmentUploadFailsListener)
            ChatEventType.SystemEvent -> SystemEventViewHolder(inflate(R.layout.system_event_item))
            ChatEventType.Note -> NoteEventViewHolder(inflate(R.layout.system_event_item))
        }
    }
}

internal fun chatEventsDiffCallback() = object : DiffUtil.ItemCallback<ChatEvent>() {
    // Events match by id, and full equality then decides whether the row rebinds, so a status
    // change updates the same row.
    override fun areItemsTheSame(oldItem: ChatEvent, newItem: ChatEvent) = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: ChatEvent, newItem: ChatEvent) = oldItem == newItem
}
