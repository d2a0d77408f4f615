package app.chat.attachment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.ui.R
import extensions.setMargins

/**
 * Base of the chat holders. Both helpers give a row's root container its group spacing (a larger
 * top margin for the first row of a group), then run the callback for the row's place.
 */
internal abstract class ChatItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    protected fun View.placeInGroup(
        isFirstInGroup: Boolean,
        onStandardTimeGroup: () -> Unit,
        onInitialTimeGroup: () -> Unit
    ) {
        setGroupSpacing(isFirstInGroup)
        if (isFirstInGroup) onInitialTimeGroup() else onStandardTimeGroup()
    }

    protected fun View.setupVisibility(
        isFirst: Boolean,
        onFirstInGroup: () -> Unit,
        onNotFirstInGroup: () -> Unit
    ) = placeInGroup(isFirst, onNotFirstInGroup, onFirstInGroup)

    /** A customer row: its group spacing, and the customer bubble, in the failed colour if [failed]. */
    protected fun View.toCustomerBubble(bubble: View, isFirstInGroup: Boolean, failed: Boolean) {
        setGroupSpacing(isFirstInGroup)
        bubble.setBackgroundResource(
            if (failed) R.drawable.hs_beacon_customer_chat_normal_bubble_failed_bg
            else R.drawable.hs_beacon_customer_chat_normal_bubble_bg
        )
    }

    private fun View.setGroupSpacing(isFirst: Boolean) = setMargins(
        top = resources.getDimensionPixelSize(
            if (isFirst) R.dimen.hs_beacon_chat_group_first_spacing else R.dimen.hs_beacon_chat_group_spacing
        )
    )
}
