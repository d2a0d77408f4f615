package app.conversations.ui

import adapter.BaseItemAdapter
import agentui.AgentsViewState
import agentui.mapParticipant
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.melvinia.beacon.internal.data.extensions.relativeTime
import com.melvinia.beacon.internal.domain.model.ConversationPreviewApi
import com.melvinia.beacon.internal.domain.model.ConversationThreadPreviewApi
import com.melvinia.beacon.internal.domain.model.PreviousMessageCreatedBy
import com.melvinia.beacon.internal.presentation.common.widget.AgentsView
import com.melvinia.beacon.internal.presentation.extensions.fromHtml
import com.melvinia.beacon.ui.R
import databinding.ConversationItemBinding
import strings.StringResolver
import extensions.hide
import extensions.setThrottledClickListener
import extensions.setVisible
import extensions.show

internal class ConversationsAdapter(
    itemClick: (ConversationPreviewApi) -> Unit,
    private val stringResolver: StringResolver
) : BaseItemAdapter<ConversationPreviewApi>(diffCallback(), itemClick) {

    override fun onCreateItemViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseItemViewHolder<ConversationPreviewApi> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.hs_beacon_item_conversations, parent, false)
        return ConversationViewHolder(view, stringResolver)
    }

    internal class ConversationViewHolder(
        private val containerView: View,
        private val stringResolver: StringResolver
    ) : BaseItemViewHolder<ConversationPreviewApi>(containerView) {

        private val binding = ConversationItemBinding.bind(containerView)

        init {
            binding.participants.setConfig(
                AgentsView.Config.SimpleMode(
                    R.dimen.hs_beacon_conversations_participants_size,
                    0.2f
                )
            )
        }

        override fun bindItem(item: ConversationPreviewApi, itemClick: (ConversationPreviewApi) -> Unit) =
            with(binding) {
                bindHeader()
                bindSubject(item)
                bindThreadInfo(item)
                bindTotalThreads(item)
                bindAgents(item)
                bindFirstThread(item)
                bindUnreadIndicator(item)

                itemRoot.setThrottledClickListener { itemClick(item) }
            }

        private fun bindHeader() = with(binding) {
            itemReceived.text = "${stringResolver.itemReceivedTitle()}. ${stringResolver.itemReceivedDetail()}"
            title.text = stringResolver.conversationTitle()
        }

        private fun bindSubject(item: ConversationPreviewApi) = with(binding) {
            subject.text = item.subject.takeUnless { it.isNullOrBlank() }
                ?: item.firstThread?.preview?.let { it.fromHtml() } ?: ""
        }

        private fun bindThreadInfo(item: ConversationPreviewApi) {
            item.lastThread?.let { lastThread ->
                binding.itemReceived.hide()
                binding.lastThread.show()
                binding.infoLayout.show()

                bindLastThread(lastThread)
                binding.lastThreadTime.text = " ${lastThread.createdAt.relativeTime(stringResolver.relativeTimeNow())}"
            } ?: run {
                binding.infoLayout.hide()
                binding.lastThread.hide()
            }
        }

        private fun bindAgents(item: ConversationPreviewApi) = with(binding) {
            val agents = item.agents.map { mapParticipant(it) }
            participants.renderAgents(AgentsViewState(agents), animate = false, reverse = true)
        }

        private fun bindFirstThread(item: ConversationPreviewApi) {
            item.firstThread?.createdBy?.let { createdBy ->
                bindReceivedStatus(createdBy, item)
            } ?: binding.itemReceived.hide()
        }

        private fun bindTotalThreads(item: ConversationPreviewApi) = with(binding) {
            if (item.lastThread == null) {
                totalThreads.hide()
                unreadIndicator.hide()
            } else {
                totalThreads.text = item.threadCount.toString()
                totalThreads.show()
            }
        }

        private fun bindUnreadIndicator(item: ConversationPreviewApi) {
            val lastThread = item.lastThread
            val unreadIndicator = lastThread?.createdBy?.let { createdBy ->
                if (!createdBy.isSelf) {
                    binding.unreadIndicator.setVisible(
                        // If customerViewed is true, we don't show the indicator
                        lastThread.customerViewed == false
                    )
                    true
                } else {
                    null
                }
            }

            if (unreadIndicator == null) {
                binding.unreadIndicator.hide()
            }
        }

        private fun bindReceivedStatus(by: PreviousMessageCreatedBy, item: ConversationPreviewApi) {
            if (by.isSelf && item.lastThread == null) {
                binding.itemReceived.show()
            } else {
                if (by.isSelf) {
                    bindReceivedDetail(item)
                } else {
                    binding.itemReceived.hide()
                }
            }
        }

        private fun bindLastThread(thread: ConversationThreadPreviewApi) {
            val canShow = thread.createdBy?.isSelf == false
            if (canShow) {
                binding.lastThread.text = thread.preview
                binding.lastThread.show()
            } else {
                binding.lastThread.hide()
            }
        }

        private fun bindReceivedDetail(item: ConversationPreviewApi) {
            val canShow = item.lastThread?.createdBy?.isSelf ?: true
            binding.itemReceived.setVisible(
                canShow
            )
        }
    }
}
