/*
 * Renders one agent chat row: either an animated typing indicator or the linkified message text,
 * then the author's name and avatar, then the bubble background chosen from the event's place in
 * its group. bind runs these steps in that order, so the grouping step runs last and can hide a
 * name or avatar that the author step just showed. Rows are reused, so each content path resets
 * the views the other path changed. The adapter calls stopTyping to halt the dots animation when
 * the row is recycled.
 */
package app.chat.attachment

import android.text.method.LinkMovementMethod
import android.view.View
import androidx.core.content.ContextCompat
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.presentation.extensions.linkifyWithoutFromHtml
import com.melvinia.beacon.ui.R
import databinding.AgentMessageBinding
import extensions.hide
import extensions.makeInvisible
import extensions.playAnimatedDrawable
import extensions.setMargins
import extensions.show
import extensions.stopAnimatedDrawable
import model.AuthorInfo
import model.MessageEvent

internal class AgentMessageViewHolder(
    private val containerView: View
) : ChatItemViewHolder(containerView) {

    private val binding = AgentMessageBinding.bind(containerView)

    fun bind(messageEvent: MessageEvent) {
        when {
            // Only the typing event type shows the dots; every other type goes to the text path.
            messageEvent.type == ChatEventType.isTypingMessage -> showLoadingDots()
            else -> renderMessage(messageEvent.text)
        }

        renderAuthor(messageEvent.author)
        bindRootContainer(messageEvent)
    }

    /**
     * Called by the adapter on recycle, so the dots animation does not keep running for a row that
     * is no longer bound.
     */
    fun stopTyping() {
        binding.chatItemLoadingDots.stopAnimatedDrawable(true)
    }

    private fun showLoadingDots() = with(binding) {
        chatItemMessage.hide()
        chatItemLoadingDots.show()
        chatItemLoadingDots.playAnimatedDrawable(R.drawable.hs_beacon_loading_dots, true)
    }

    private fun renderMessage(message: String) = with(binding) {
        // A holder that last showed the typing dots may be reused for a real message, so the
        // animation is stopped before the text appears.
        chatItemLoadingDots.stopAnimatedDrawable(true)
        chatItemMessage.show()
        chatItemMessage.text = message.linkifyWithoutFromHtml()
        // Without this movement method, the links added by the linkify step would be drawn but
        // would not respond to taps.
        chatItemMessage.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Reached through the standard-group callback of placeInGroup. It hides the name and avatar
     * that renderAuthor may have shown, then picks the middle or the normal bubble from isMiddle.
     */
    private fun styleAgentBubble(isMiddle: Boolean) = with(binding) {
        chatItemAuthorName.hide()
        chatItemAuthorAvatar.makeInvisible()
        if (isMiddle) {
            messageContainer.background = ContextCompat.getDrawable(
                chatItemRootContainer.context,
                R.drawable.hs_beacon_agent_chat_middle_bubble_bg
            )
        } else {
            messageContainer.background = ContextCompat.getDrawable(
                chatItemRootContainer.context,
                R.drawable.hs_beacon_agent_chat_normal_bubble_bg
            )
        }
    }

    private fun styleInitialBubble(isInitial: Boolean) = with(binding) {
        if (isInitial) {
            messageContainer.background = ContextCompat.getDrawable(
                chatItemRootContainer.context,
                R.drawable.hs_beacon_agent_chat_initial_bubble_bg
            )
        } else {
            messageContainer.background = ContextCompat.getDrawable(
                chatItemRootContainer.context,
                R.drawable.hs_beacon_agent_chat_normal_bubble_bg
            )
        }
        chatItemAuthorAvatar.show()
    }

    private fun bindRootContainer(messageEvent: MessageEvent) = with(binding) {
        // Standalone messages bypass placeInGroup, so neither bubble style runs. The avatar is
        // forced visible and the top margin is set to 0.
        if (messageEvent.isStandalone) {
            chatItemAuthorAvatar.show()
            chatItemRootContainer.setMargins(top = 0)
        } else {
            chatItemRootContainer.placeInGroup(
                messageEvent.isFirstInGroup,
                onStandardTimeGroup = {
                    styleAgentBubble(messageEvent.isMiddleInGroup)
                },
                onInitialTimeGroup = {
                    styleInitialBubble(messageEvent.isFirstInGroup)
                }
            )
        }
    }

    private fun renderAuthorWithName(author: AuthorInfo) = with(binding) {
        if (author.name.isNullOrEmpty()) {
            chatItemAuthorName.hide()
        } else {
            chatItemAuthorName.show()
            chatItemAuthorName.text = author.name
        }

        chatItemAuthorAvatar.renderInitials(
            author.initials
        )
    }

    private fun renderAuthor(author: AuthorInfo) = with(binding) {
        // When showName is true, the name is shown if it is non-empty and the avatar gets initials
        // only. Otherwise the name is hidden and both initials and avatarUrl are passed to the
        // avatar view.
        if (author.showName) {
            renderAuthorWithName(author)
        } else {
            chatItemAuthorName.hide()
            chatItemAuthorAvatar.renderAvatarOrInitials(
                author.initials,
                author.avatarUrl
            )
        }
    }
}
