/*
 * Binds one chat row that shows an attachment as a button labelled with its file name. Tapping the
 * button goes through a throttler to onOpenAttachment. The download status switches the button
 * between a disabled state with a loader and an enabled state with the file icon. The bubble
 * background and the avatar are then chosen through placeInGroup from the attachment's group
 * flags.
 */
package app.chat.attachment

import android.view.View
import androidx.core.content.ContextCompat
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentStatus
import com.melvinia.beacon.ui.R
import databinding.AttachmentItemBinding
import di.KoinAware
import extensions.hide
import extensions.makeInvisible
import extensions.show
import model.AttachmentEvent
import util.Throttler

/**
 * The default Throttler is built per holder, so throttling applies to taps on this row on its own,
 * not across the list.
 */
internal class AttachmentViewHolder(
    private val containerView: View,
    private val onOpenAttachment: (attachment: AttachmentEvent) -> Unit,
    private val throttler: Throttler = Throttler()
) : ChatItemViewHolder(containerView), KoinAware {

    private val binding = AttachmentItemBinding.bind(containerView)

    fun bind(attachment: AttachmentEvent) = with(binding) {
        chatItemBubbleContent.button.text = attachment.fileName
        // The listener is replaced on every bind, so a recycled row opens the attachment it now
        // shows rather than an earlier one.
        chatItemBubbleContent.button.setOnClickListener { onAttachmentClick(attachment, it) }
        renderStatus(attachment.status)
        bindAuthor(attachment)
    }

    private fun onAttachmentClick(attachment: AttachmentEvent, view: View) {
        // Whether rapid repeat taps reach onOpenAttachment is left to the throttler's rules.
        throttler.throttle { onOpenAttachment(attachment) }
    }

    private fun showDownloading() = with(binding) {
        chatItemBubbleContent.button.isEnabled = false
        chatItemBubbleContent.downloadingAttachmentLoader.show()
        chatItemBubbleContent.attachmentIcon.makeInvisible()
    }

    private fun showDownloaded() = with(binding) {
        chatItemBubbleContent.button.isEnabled = true
        chatItemBubbleContent.downloadingAttachmentLoader.hide()
        chatItemBubbleContent.attachmentIcon.show()
    }

    private fun renderStatus(status: ChatAttachmentStatus) {
        // Only Downloading disables the button. Every other status is shown as downloaded and
        // tappable.
        when (status) {
            ChatAttachmentStatus.Downloading -> showDownloading()
            else -> showDownloaded()
        }
    }

    private fun styleBubble(isMiddle: Boolean) = with(binding) {
        chatItemAuthorAvatar.makeInvisible()
        if (isMiddle) {
            container.background = ContextCompat.getDrawable(
                chatItemRootContainer.context,
                R.drawable.hs_beacon_agent_chat_middle_bubble_bg
            )
        } else {
            container.background = ContextCompat.getDrawable(
                chatItemRootContainer.context,
                R.drawable.hs_beacon_agent_chat_normal_bubble_bg
            )
        }
    }

    private fun bindAuthor(attachment: AttachmentEvent) = with(binding) {
        // The initial-group callback sets the initial bubble, draws the author's avatar or
        // initials and shows the avatar. The standard callback hides the avatar and picks the
        // middle or the normal bubble.
        chatItemRootContainer.placeInGroup(
            attachment.isFirstInGroup,
            onStandardTimeGroup = {
                styleBubble(attachment.isMiddleInGroup)
            },
            onInitialTimeGroup = {
                container.background = ContextCompat.getDrawable(
                    chatItemRootContainer.context,
                    R.drawable.hs_beacon_agent_chat_initial_bubble_bg
                )
                chatItemAuthorAvatar.renderAvatarOrInitials(
                    attachment.author.initials,
                    attachment.author.avatarUrl
                )
                chatItemAuthorAvatar.show()
            }
        )
    }
}
