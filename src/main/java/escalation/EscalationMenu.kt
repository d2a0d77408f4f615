package escalation

import android.content.Context
import androidx.appcompat.app.AlertDialog
import di.BeaconKoinComponent
import org.koin.core.component.inject
import strings.StringResolver

/**
 * Offers the two ways on after a negative rating: search the docs again or talk to the team.
 */
internal class EscalationMenu(private val context: Context) : BeaconKoinComponent {

    private val stringResolver: StringResolver by inject()

    /** A choice calls its callback; the menu closing, by a choice or not, calls [onDismiss]. */
    fun show(onSearch: (Any?) -> Unit, onTalk: (Any?) -> Unit, onDismiss: () -> Unit) {
        val choices = arrayOf(stringResolver.escalationSearchText(), stringResolver.escalationTalkText())
        AlertDialog.Builder(context)
            .setItems(choices) { _, which -> if (which == 0) onSearch(null) else onTalk(null) }
            .setOnDismissListener { onDismiss() }
            .show()
    }
}
