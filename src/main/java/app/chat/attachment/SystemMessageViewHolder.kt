package app.chat.attachment

import android.view.View
import databinding.SystemEventItemBinding
import extensions.hide
import model.MessageEvent

/** Shows a system message's text in the system event's row, without the header. */
internal class SystemMessageViewHolder(containerView: View) : ChatItemViewHolder(containerView) {

    private val binding = SystemEventItemBinding.bind(containerView)

    fun bind(messageEvent: MessageEvent) = with(binding) {
        timeHeader.hide()
        eventLabelTextView.text = messageEvent.text
        chatItemRootContainer.placeInGroup(messageEvent.isFirstInGroup, {}, {})
    }
}
