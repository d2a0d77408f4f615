/*
 * Binds an agent-sent image attachment into a chat row. bind resets the error and downloading
 * overlays, stores the event, fills the fixed title, subtitle and description texts, starts the
 * image load and sets the avatar. Load callbacks drive the overlays: the downloading container
 * shows on start, hides on success and gives way to the error container on failure. That error
 * container's retry button reloads the stored event's URL. bind must run before any load callback
 * or retry, since they read the stored event.
 */
package app.chat.attachment

import android.view.View
import android.widget.ImageView
import common.ImageViewLoader
import strings.StringResolver
import extensions.hide
import extensions.invisible
import extensions.show
import di.SdkKoinComponent
import org.koin.core.component.inject
import model.AttachmentEvent
import databinding.ChatItemAgentBinding

internal class AgentAttachmentViewHolder(
    private val containerView: View,
    private val onImageTap: (String, ImageView) -> Unit
) : ChatItemViewHolder(containerView), SdkKoinComponent {

    private val strings: StringResolver by inject()

    private val binding: ChatItemAgentBinding = ChatItemAgentBinding.bind(containerView)
    /**
     * Set in bind before bindDetails reads it, and read again by the retry listener, so a retry
     * reloads whichever event was bound last.
     */
    private lateinit var attachmentUi: AttachmentEvent

    fun bind(attachment: AttachmentEvent) {
        binding.chatItemImageAgent.apply {
            setOnClickListener { onImageTap(attachment.url, binding.chatItemImageAgent) }
            clipToOutline = true
        }
        // Clears overlays left by a previous binding of this recycled row before the new load
        // reports its own state.
        binding.chatItemImageErrorContainer.hide()
        binding.chatItemDownloadingContainer.hide()
        attachmentUi = attachment
        bindDetails()

        // Only the last event in a group uses the plain load; every other event goes through the
        // fallback variant.
        if (attachment.isLastForGroup) {
            loadImage(attachment.url)
        } else {
            loadImageWithFallback(attachment.url)
        }

        bindAvatar(attachment)
    }

    private fun bindDetails() {
        binding.chatItemTitle.text = strings.getChatItemTitle()
        binding.chatItemSubtitle.text = strings.getChatItemSubtitle()
        binding.chatItemDescription.text = strings.getChatItemDescription()
        binding.chatItemImageAgent.contentDescription = attachmentUi.contentDescription
    }

    private fun loadImage(url: String) {
        ImageViewLoader(binding.chatItemImageAgent).load(
            reference = url,
            onSuccess = { hideDownloading() },
            onFailure = { showImageError() },
            onStart = { showDownloading() }
        )
    }

    private fun loadImageWithFallback(url: String) {
        ImageViewLoader(binding.chatItemImageAgent).loadWithFallback(
            reference = url,
            onSuccess = { hideDownloading() },
            onFailure = { showImageError() },
            onStart = { showDownloading() }
        )
    }

    private fun bindAvatar(attachment: AttachmentEvent) {
        binding.chatItemRootContainer.setupVisibility(
            attachment.isFirstForGroup,
            onNotFirstInGroup = {
                binding.chatItemAuthorAvatar.invisible()
            },
            onFirstInGroup = {
                binding.chatItemAuthorAvatar.apply {
                    renderAvatarOrInitials(attachment.author.initials, attachment.author.avatarUrl)
                    show()
                }
            }
        )
    }

    private fun showImageError() {
        binding.chatItemDownloadingContainer.hide()
        // Retry always uses the fallback variant, even for an event that was first loaded with the
        // plain one.
        binding.chatItemRetryButton.setOnClickListener { loadImageWithFallback(attachmentUi.url) }
        binding.chatItemImageErrorContainer.show()
    }

    private fun showDownloading() {
        binding.chatItemImageErrorContainer.hide()
        binding.chatItemDownloadingContainer.show()
    }

    private fun hideDownloading() {
        binding.chatItemDownloadingContainer.hide()
    }
}
