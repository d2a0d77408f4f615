/*
 * An MviResult that carries one load of conversation rows.
 */
package result

import com.melvinia.beacon.internal.presentation.mvi.legacy.MviResult
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationAdapterItem

/** States of a conversation's threads. */
sealed class ConversationResult : MviResult() {
    /**
     * The rows arrive as adapter items ready to submit, with a flag for more.
     */
    data class ThreadsLoaded(val items: List<ConversationAdapterItem>, val hasMore: Boolean) : ConversationResult()
}
