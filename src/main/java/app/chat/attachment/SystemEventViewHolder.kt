/*
 * Binds a system event row: it sets the header and label text, then chooses a bubble background
 * through placeInGroup from the event's group flags.
 */
package app.chat.attachment

import android.view.View
import androidx.core.content.ContextCompat
import com.melvinia.beacon.ui.R
import databinding.SystemEventItemBinding
import model.SystemEvent

internal class SystemEventViewHolder(
    private val containerView: View
) : ChatItemViewHolder(containerView) {

    private val binding = SystemEventItemBinding.bind(containerView)

    fun bind(systemEvent: SystemEvent) {
        binding.timeHeader.text = systemEvent.headerText
        binding.eventLabelTextView.text = systemEvent.labelText
        bindRootContainer(systemEvent.isFirstInGroup, systemEvent.isMiddleInGroup)
    }

    /**
     * Picks the middle or the normal bubble for the standard-group callback. Unlike the agent
     * rows, no avatar or name is touched here.
     */
    private fun styleEventBubble(isMiddle: Boolean) = with(binding) {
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

    private fun bindRootContainer(isFirstInGroup: Boolean, isMiddle: Boolean) = with(binding) {
        // The initial-group callback always uses the initial bubble, while the standard callback
        // passes isMiddle on to styleEventBubble.
        chatItemRootContainer.placeInGroup(
            isFirstInGroup,
            onStandardTimeGroup = {
                styleEventBubble(isMiddle)
            },
            onInitialTimeGroup = {
                container.background = ContextCompat.getDrawable(
                    chatItemRootContainer.context,
                    R.drawable.hs_beacon_agent_chat_initial_bubble_bg
                )
            }
        )
    }
}
