/*
 * Feeds a RecyclerView with chat events through ListAdapter diffing, and hands view-type choice
 * and holder creation to ChatViewHolderFactory together with the four callbacks. Binding
 * dispatches first on the event's class and then on the holder's class. The factory must therefore
 * create, for each view type, a holder that fits the kind of event at that position. Recycling
 * stops the agent typing animation.
 */
package app.chat.attachment

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import model.AttachmentEvent
import model.ChatEvent
import model.MessageEvent
import model.SystemEvent

internal class ChatAdapter(
    private val viewHolderFactory: ChatViewHolderFactory = ChatViewHolderFactory(),
    private val messageFailToDeliverCallback: (MessageEvent) -> Unit,
    private val onOpenAttachment: (attachment: AttachmentEvent) -> Unit,
    private val attachmentUploadFailsListener: (attachment: AttachmentEvent) -> Unit,
    private val onImageTap: (String, ImageView) -> Unit
) :
    ListAdapter<ChatEvent, RecyclerView.ViewHolder>(chatEventsDiffCallback()) {

    fun submitEvents(events: List<ChatEvent>) {
        // A copy is submitted because ListAdapter ignores a list that is the same instance as its
        // current one, so changes the caller makes in place would otherwise never be diffed.
        submitList(events.toList())
    }

    override fun getItemCount() = currentList.size

    override fun getItemViewType(position: Int): Int {
        // The view type is derived from the event at this position, which is what lets the holder
        // checks in onBindViewHolder match the event.
        return viewHolderFactory.getItemViewType(currentList[position])
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val event = currentList[position]) {
            is MessageEvent -> bindMessageHolder(holder, event)
            is AttachmentEvent -> bindAttachmentHolder(holder, event)
            is SystemEvent -> bindEventHolder(holder, event)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return viewHolderFactory.create(
            parent,
            viewType,
            messageFailToDeliverCallback,
            onOpenAttachment,
            attachmentUploadFailsListener,
            onImageTap
        )
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        when (holder) {
            is AgentMessageViewHolder -> holder.stopTyping()
        }
    }

    private fun bindMessageHolder(
        holder: RecyclerView.ViewHolder,
        event: MessageEvent
    ) {
        // A message paired with any other holder type means the factory and the event disagree,
        // and it fails at once with IllegalArgumentException.
        when (holder) {
            is AgentMessageViewHolder -> holder.bind(event)
            is UserMessageViewHolder -> holder.bind(event)
            is SystemMessageViewHolder -> holder.bind(event)
            else -> throw IllegalArgumentException("Unsupported View Holder")
        }
    }

    private fun bindAttachmentHolder(
        holder: RecyclerView.ViewHolder,
        event: AttachmentEvent
    ) {
        when (holder) {
            is AgentAttachmentViewHolder -> holder.bind(event)
            is AttachmentViewHolder -> holder.bind(event)
            is FileAttachmentViewHolder -> holder.bind(event)
            is CustomerAttachmentViewHolder -> holder.bind(event)
            else -> throw IllegalArgumentException("Unsupported View Holder")
        }
    }

    private fun bindEventHolder(
        holder: RecyclerView.ViewHolder,
        event: SystemEvent
    ) {
        // This dispatcher has no else branch, so a system event given any other holder type is
        // left unbound without an error.
        when (holder) {
            is SystemEventViewHolder -> holder.bind(event)
            is NoteEventViewHolder -> holder.bind(event)
        }
    }
}
