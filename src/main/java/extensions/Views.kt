package extensions

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar

/**
 * Makes the view visible. A running fade-out (animateOut, hideAnimated) is cancelled and its
 * alpha restored, so the fade cannot hide the view afterwards.
 */
fun View.show() {
    animate().cancel()
    alpha = 1f
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

fun View.setVisible(visible: Boolean = true) = if (visible) show() else hide()

fun View.showView() = show()
fun View.visible() = show()
fun View.hideView() = hide()
fun View.gone() = hide()
fun View.setGone() = hide()
fun View.concealView() = hide()
fun View.invisible() = makeInvisible()
fun View.setInvisible() = makeInvisible()

/** Changes only the margins passed; the others keep their value. */
fun View.setMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(left ?: params.leftMargin, top ?: params.topMargin, right ?: params.rightMargin, bottom ?: params.bottomMargin)
    layoutParams = params
}

fun View.showSnackbar(text: String) = Snackbar.make(this, text, Snackbar.LENGTH_LONG).show()

fun AppBarLayout.hideAppBar() = setExpanded(false)

fun AppBarLayout.showAppBar() = setExpanded(true)

/** This many scaled pixels, in pixels. */
val Int._sp: Int
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, toFloat(), Resources.getSystem().displayMetrics).toInt()
