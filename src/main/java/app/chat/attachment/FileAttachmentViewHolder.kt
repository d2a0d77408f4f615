/*
 * Binds one customer file row: the file name as a button, a failed-status text, and the bubble
 * drawn through toCustomerBubble. The status decides what a tap does: a failed row reports the
 * failure, and any other row opens the file through the throttler.
 */
package app.chat.attachment

import android.view.View
import androidx.core.view.isVisible
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import databinding.CustomerFileItemBinding
import di.SdkKoinComponent
import model.AttachmentEvent
import org.koin.core.component.inject
import strings.StringResolver
import util.Throttler

/**
 * Shows a file the customer sent. A tap opens it (throttled); a FAILED one shows the failed text
 * and hands the tap to [attachmentUploadFailsListener].
 */
internal class FileAttachmentViewHolder(
    containerView: View,
    private val onOpenAttachment: (AttachmentEvent) -> Unit,
    private val attachmentUploadFailsListener: (AttachmentEvent) -> Unit,
    private val throttler: Throttler = Throttler()
) : ChatItemViewHolder(containerView), SdkKoinComponent {

    private val strings: StringResolver by inject()

    private val binding = CustomerFileItemBinding.bind(containerView)

    fun bind(attachment: AttachmentEvent) = with(binding) {
        val failed = attachment.status == ChatEventStatus.FAILED
        chatItemBubbleContent.button.text = attachment.fileName
        // The listener is set on every bind, replacing the one left from the holder's previous
        // event when the holder is recycled.
        chatItemBubbleContent.button.setOnClickListener {
            if (failed) attachmentUploadFailsListener(attachment) else throttler.throttle { onOpenAttachment(attachment) }
        }
        chatItemStatusText.isVisible = failed
        // The text is set only when failed; a hidden status keeps whatever text it last had.
        if (failed) chatItemStatusText.setText(strings.getChatItemFailedStatus())
        chatItemRootContainer.toCustomerBubble(chatItemBubble, attachment.isFirstInGroup, failed)
    }
}
