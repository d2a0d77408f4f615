/*
 * Reads the SDK's colour resources into ARGB ints for views to use, filling each property once
 * when the object is built.
 */
package resources

import android.content.Context
import androidx.core.content.ContextCompat
import com.melvinia.beacon.ui.R

/** The SDK's colours, read from res/values/colors.xml. */
class BeaconColors(private val context: Context) {

    /**
     * Initialisers run at construction, after context is set, so a theme or configuration change
     * needs a new instance; an id with no colour resource throws.
     */
    val statusBarColor = color(R.color.hs_beacon_status_bar)
    val backgroundColor = color(R.color.hs_beacon_background)
    val titleColor = color(R.color.hs_beacon_title)
    val subtitleColor = color(R.color.hs_beacon_subtitle)
    val collapsedTitleColor = color(R.color.hs_beacon_collapsed_title)
    val accentColor = color(R.color.hs_beacon_accent)
    val onAccentColor = color(R.color.hs_beacon_on_accent)
    val errorColor = color(R.color.hs_beacon_error)
    val hintColor = color(R.color.hs_beacon_hint)
    val accentNeutral100 = color(R.color.hs_beacon_accent_neutral_100)
    val accentNeutral800 = color(R.color.hs_beacon_accent_neutral_800)

    private fun color(id: Int) = ContextCompat.getColor(context, id)
}
