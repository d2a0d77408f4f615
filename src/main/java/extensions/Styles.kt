/*
 * Colours the SDK's views from BeaconColors: text colours for titles and subtitles, accent tints
 * for text, progress bars, icons and buttons, a background for lists, and hint, error and box
 * colours for text input layouts. setError hands its non-error case to setInputHint, and
 * focusInputLayout resets the same colours before focusing.
 */
package extensions

import android.content.res.ColorStateList
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import resources.BeaconColors

fun TextView.applyTitleStyle(colors: BeaconColors) = setTextColor(colors.titleColor)

fun TextView.applySubtitleStyle(colors: BeaconColors) = setTextColor(colors.subtitleColor)

/** Gives text, a progress indicator or an icon the accent colour; a disabled icon the hint colour. */
fun View.applyTextColors(colors: BeaconColors) {
    val accent = ColorStateList.valueOf(colors.accentColor)
    // Views of any other type are left unchanged. For an ImageView, the state list checks the
    // not-enabled state first, so a disabled icon gets the hint colour, while every other state
    // matches the empty set and gets the accent.
    when (this) {
        is TextView -> setTextColor(accent)
        is ProgressBar -> indeterminateTintList = accent
        is ImageView -> imageTintList = ColorStateList(
            arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()), intArrayOf(colors.hintColor, colors.accentColor)
        )
    }
}

fun RecyclerView.bindBeaconStyle(colors: BeaconColors) = setBackgroundColor(colors.backgroundColor)

fun Button.bindBeaconStyle(colors: BeaconColors) {
    backgroundTintList = ColorStateList.valueOf(colors.accentColor)
    setTextColor(colors.onAccentColor)
}

/** Colours the hint and the box: error colour when [isError], otherwise the normal ones. */
fun TextInputLayout.setError(isError: Boolean, colors: BeaconColors) {
    // The early return makes clearing an error restore the normal hint, focused-hint and box
    // colours instead of keeping the error ones.
    if (!isError) return setInputHint(colors)
    val error = ColorStateList.valueOf(colors.errorColor)
    defaultHintTextColor = error
    hintTextColor = error
    boxStrokeColor = colors.errorColor
}

fun TextInputLayout.setInputHint(colors: BeaconColors) {
    defaultHintTextColor = ColorStateList.valueOf(colors.hintColor)
    hintTextColor = ColorStateList.valueOf(colors.accentColor)
    boxStrokeColor = colors.accentColor
}

/** Focuses the input, opening the keyboard when [showKeyboard]. */
fun TextInputLayout.focusInputLayout(showKeyboard: Boolean, colors: BeaconColors) {
    setInputHint(colors)
    // Without an edit text inside the layout, only the colours are reset.
    val input = editText ?: return
    input.requestFocus()
    if (showKeyboard) {
        context.getSystemService(InputMethodManager::class.java).showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
    }
}
