/*
 * Binds an image attachment sent by the customer into a chat row, loading it from a local URI when
 * the event has one and from its URL otherwise. The row's status then picks one of two paths. A
 * failed upload gets a failed-status text, a failed bubble background and a row click that hands
 * the event to attachmentUploadFailsListener. Any other status clears those three, so a recycled
 * row does not keep a previous failure. A successful image load calls showContainer to show the
 * item view.
 */
package app.chat.attachment

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import common.ImageViewLoader
import strings.StringResolver
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.ui.R
import extensions.hide
import extensions.show
import di.SdkKoinComponent
import org.koin.core.component.inject
import model.AttachmentEvent
import databinding.ChatItemCustomerBinding

internal class CustomerAttachmentViewHolder(
    private val containerView: View,
    private val attachmentUploadFailsListener: (AttachmentEvent) -> Unit,
    private val onImageTap: (String, ImageView) -> Unit
) : ChatItemViewHolder(containerView),
    SdkKoinComponent {

    private val strings: StringResolver by inject()

    private val binding: ChatItemCustomerBinding = ChatItemCustomerBinding.bind(containerView)

    fun bind(attachment: AttachmentEvent) {
        binding.chatItemImageCustomer.apply {
            setOnClickListener { onImageTap(attachment.url, binding.chatItemImageCustomer) }
            clipToOutline = true
            contentDescription = attachment.contentDescription
        }

        bindImage(attachment)

        when (attachment.status) {
            ChatEventStatus.FAILED -> {
                bindFailedState(attachment)
            }
            else -> {
                hideStatusText(attachment)
            }
        }
    }

    private fun bindStatusText() {
        binding.chatItemStatusText.apply {
            setText(strings.getChatItemFailedStatus())
            show()
        }
    }

    private fun bindBubbleBackground(attachment: AttachmentEvent) {
        binding.chatItemRootContainer.setupVisibility(
            attachment.isFirstForGroup,
            onFirstInGroup = {
                binding.chatItemBubble.background = ContextCompat.getDrawable(
                    binding.chatItemRootContainer.context,
                    R.drawable.hs_beacon_customer_chat_initial_bubble_failed_bg
                )
            },
            onNotFirstInGroup = {
                binding.chatItemBubble.background = ContextCompat.getDrawable(
                    binding.chatItemRootContainer.context,
                    R.drawable.hs_beacon_customer_chat_normal_bubble_failed_bg
                )
            }
        )
    }

    /**
     * Tapping anywhere on the root container passes this exact event back to the caller;
     * hideStatusText removes the listener again when the row is rebound with another status.
     */
    private fun bindFailedState(attachment: AttachmentEvent) = with(binding) {
        chatItemRootContainer.setOnClickListener {
            attachmentUploadFailsListener.invoke(attachment)
        }
        bindStatusText()
        bindBubbleBackground(attachment)
    }

    private fun bindImage(attachment: AttachmentEvent) {
        // A non-null local uri wins over url. In both branches only the last event of a group uses
        // the plain loader and the rest use the fallback variant, and only success is handled, by
        // showing the item view.
        attachment.uri?.let { uri ->
            if (attachment.isLastForGroup) {
                ImageViewLoader(binding.chatItemImageCustomer).loadUri(uri) { showContainer() }
            } else {
                ImageViewLoader(binding.chatItemImageCustomer).loadUriWithFallback(uri) { showContainer() }
            }
        } ?: run {
            if (attachment.isLastForGroup) {
                ImageViewLoader(binding.chatItemImageCustomer).load(
                    reference = attachment.url,
                    onSuccess = { showContainer() }
                )
            } else {
                ImageViewLoader(binding.chatItemImageCustomer).loadWithFallback(
                    reference = attachment.url,
                    onSuccess = { showContainer() }
                )
            }
        }
    }

    private fun showContainer() {
        itemView.show()
    }

    /**
     * Passes empty callbacks, so neither failed drawable is applied and only what setupVisibility
     * itself does to the root container for the first-in-group flag still happens.
     */
    private fun resetBubble(attachment: AttachmentEvent) {
        binding.chatItemRootContainer.setupVisibility(
            attachment.isFirstForGroup,
            onFirstInGroup = {},
            onNotFirstInGroup = {}
        )
    }

    private fun hideStatusText(attachment: AttachmentEvent) {
        binding.chatItemStatusText.hide()
        binding.chatItemRootContainer.setOnClickListener(null)
        // Drops the failed-bubble drawable that bindBubbleBackground may have set on an earlier
        // bind of this row.
        binding.chatItemBubble.background = null
        resetBubble(attachment)
    }
}
