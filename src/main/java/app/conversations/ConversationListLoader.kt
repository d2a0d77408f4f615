package app.conversations

import com.melvinia.beacon.internal.domain.model.ConversationPreviewApi
import data.ConversationsRepository

internal class ConversationListLoader(
    private val repository: ConversationsRepository
) {

    private fun filterThreaded(list: List<ConversationPreviewApi>): List<ConversationPreviewApi> =
        list.filter { it.threadCount > 0 }

    suspend fun loadConversations(page: Int): ConversationPage {
        val response = repository.loadConversations(page)
        val filteredList = filterThreaded(response.items)
        return ConversationPage(
            filteredList,
            response.paging.hasMore,
            page == 1
        )
    }

    companion object
}
