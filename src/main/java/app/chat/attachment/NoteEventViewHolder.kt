package app.chat.attachment

import android.view.View
import com.melvinia.beacon.ui.R
import databinding.SystemEventItemBinding
import model.SystemEvent

/** Shows an agent's note in the system event's row, on the note background. */
internal class NoteEventViewHolder(containerView: View) : ChatItemViewHolder(containerView) {

    private val binding = SystemEventItemBinding.bind(containerView)

    fun bind(note: SystemEvent) = with(binding) {
        timeHeader.text = note.headerText
        eventLabelTextView.text = note.labelText
        container.setBackgroundResource(R.drawable.hs_beacon_note_bg)
        chatItemRootContainer.placeInGroup(note.isFirstInGroup, {}, {})
    }
}
