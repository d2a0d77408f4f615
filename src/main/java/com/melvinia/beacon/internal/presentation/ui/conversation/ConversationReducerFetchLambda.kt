/*
 * Fetches up to limit threads of one conversation through the reducer's repository and turns the
 * outcome into an MVI result. Success becomes ThreadsLoaded with the converted items and the
 * hasMore flag, and an error becomes MviResult.Error.
 */
package com.melvinia.beacon.internal.presentation.ui.conversation

import com.melvinia.beacon.internal.presentation.mvi.legacy.MviResult
import app.conversations.ThreadsResult
import result.ConversationResult

class ConversationReducerFetchLambda(
  private val reducer: ConversationReducer,
  private val conversationId: String,
  private val limit: Int
) {
  suspend operator fun invoke(): MviResult {
    return when (val result = reducer.conversationRepository.fetchThreads(conversationId, limit)) {
      is ThreadsResult.Success -> ConversationResult.ThreadsLoaded(
        reducer.withItems(reducer.toThreadItems(result.threads.items)),
        result.hasMore
      )
      is ThreadsResult.Error -> MviResult.Error(result.throwable)
    }
  }
}
