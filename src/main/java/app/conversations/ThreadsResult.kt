package app.conversations

import com.melvinia.beacon.internal.domain.model.ConversationThreadsApi

sealed class ThreadsResult {
    data class Success(val threads: ConversationThreadsApi, val hasMore: Boolean) : ThreadsResult()

    data class Error(val throwable: Throwable) : ThreadsResult()
}
