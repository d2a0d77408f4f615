package extensions

import android.view.View

// The visibility helpers in plain form, for callers outside the view (their own file: the JVM
// names would clash with the extensions').

fun show(view: View) = view.show()
fun hide(view: View) = view.hide()
fun makeInvisible(view: View) = view.makeInvisible()
fun setVisibleOrGone(view: View, visible: Boolean) = view.setVisible(visible)
