/*
 * Defines the conversation list's two kinds of row and the DiffUtil callback that compares them.
 */
package com.melvinia.beacon.internal.presentation.ui.conversation

import androidx.recyclerview.widget.DiffUtil
import threads.ConversationThread

/** A row of a conversation: one thread, or the "show more" row standing for older threads. */
sealed class ConversationAdapterItem {
    data class Thread(val thread: ConversationThread) : ConversationAdapterItem()

    data class ShowMore(val threadId: String) : ConversationAdapterItem()
}

internal fun conversationItemDiffCallback() = object : DiffUtil.ItemCallback<ConversationAdapterItem>() {
    // Threads match by id, but any ShowMore matches any other ShowMore whatever its threadId.
    // Moving it to another thread therefore counts as changed content, which areContentsTheSame's
    // equality catches, not as a new row.
    override fun areItemsTheSame(oldItem: ConversationAdapterItem, newItem: ConversationAdapterItem) =
        when (oldItem) {
            is ConversationAdapterItem.Thread ->
                newItem is ConversationAdapterItem.Thread && newItem.thread.id == oldItem.thread.id
            is ConversationAdapterItem.ShowMore -> newItem is ConversationAdapterItem.ShowMore
        }

    override fun areContentsTheSame(oldItem: ConversationAdapterItem, newItem: ConversationAdapterItem) =
        oldItem == newItem
}
