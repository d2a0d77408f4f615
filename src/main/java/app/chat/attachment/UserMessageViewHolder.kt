/*
 * Binds a customer's text message row and its failed state: the status text, the failed bubble
 * colour, and a row click that reports the message. Bubble and group spacing come from
 * toCustomerBubble.
 */
package app.chat.attachment

import android.view.View
import androidx.core.view.isVisible
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import databinding.UserMessageBinding
import di.SdkKoinComponent
import model.MessageEvent
import org.koin.core.component.inject
import strings.StringResolver

/**
 * Shows a customer message. A FAILED one shows the failed text and bubble, and a tap on it is
 * handed to [messageFailToDeliverCallback].
 */
internal class UserMessageViewHolder(
    containerView: View,
    private val messageFailToDeliverCallback: (MessageEvent) -> Unit
) : ChatItemViewHolder(containerView), SdkKoinComponent {

    private val strings: StringResolver by inject()

    private val binding = UserMessageBinding.bind(containerView)

    fun bind(messageEvent: MessageEvent) = with(binding) {
        val failed = messageEvent.status == ChatEventStatus.FAILED
        chatItemMessage.text = messageEvent.text
        chatItemStatusText.isVisible = failed
        if (failed) {
            chatItemStatusText.setText(strings.getChatItemFailedStatus())
            chatItemRootContainer.setOnClickListener { messageFailToDeliverCallback(messageEvent) }
        } else {
            // Clearing the listener matters because holders are recycled: otherwise a sent message
            // could keep a failed message's click and report the wrong event.
            chatItemRootContainer.setOnClickListener(null)
        }
        chatItemRootContainer.toCustomerBubble(chatItemBubble, messageEvent.isFirstInGroup, failed)
    }
}
