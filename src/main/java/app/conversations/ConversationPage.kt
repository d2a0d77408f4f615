package app.conversations

import com.melvinia.beacon.internal.domain.model.ConversationPreviewApi

/** One loaded page of the conversations list; [isFirstPage] replaces the list instead of adding to it. */
internal data class ConversationPage(
    val conversations: List<ConversationPreviewApi>,
    val hasMore: Boolean,
    val isFirstPage: Boolean
)
