package com.melvinia.beacon.internal.presentation.ui.conversation

import com.melvinia.beacon.internal.domain.model.ConversationThreadApi
import data.ConversationsRepository
import threads.ConversationThread
import threads.OwnerAvatar

/** Turns the threads of one conversation from the API into rows, keeping the rows loaded so far. */
class ConversationReducer internal constructor(
    internal val conversationRepository: ConversationsRepository
) {

    private var items: List<ConversationAdapterItem.Thread> = emptyList()

    /**
     * The customer's own threads get the owner label, an agent's the agent's avatar; a thread
     * with neither shows no owner.
     */
    fun toThreadItems(threads: List<ConversationThreadApi>): List<ConversationAdapterItem.Thread> =
        threads.map { thread ->
            val agent = thread.agent
            val ownerAvatar = when {
                thread.createdBy.isSelf -> OwnerAvatar.Label
                agent != null -> OwnerAvatar.Image(agent.initials, agent.photo, agent.name)
                else -> OwnerAvatar.None
            }
            ConversationAdapterItem.Thread(
                ConversationThread(
                    thread.id,
                    thread.text,
                    thread.createdAt,
                    thread.customerViewed,
                    thread.createdBy.isSelf,
                    ownerAvatar,
                    thread.attachments
                )
            )
        }

    /** The rows loaded before, then those of [newItems] not among them; kept for the next call. */
    fun withItems(newItems: List<ConversationAdapterItem.Thread>): List<ConversationAdapterItem> {
        val known = items.map { it.thread.id }.toSet()
        items = items + newItems.filter { it.thread.id !in known }
        return items
    }
}
