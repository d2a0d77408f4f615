package extensions

import android.graphics.drawable.Animatable
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.ImageView

/** Fades the view out, then hides it (GONE) and runs [onComplete]. */
fun View.animateOut(
    longAnimation: Boolean = false,
    duration: Long = resources.getInteger(
        if (longAnimation) android.R.integer.config_longAnimTime else android.R.integer.config_shortAnimTime
    ).toLong(),
    startDelay: Long = 0,
    onComplete: (() -> Unit)? = null
): ViewPropertyAnimator = animate().alpha(0f).setDuration(duration).setStartDelay(startDelay).withEndAction {
    hide()
    alpha = 1f
    onComplete?.invoke()
}

/** Brings the view back to full size and opacity over [duration] ms. */
fun View.animateScale(duration: Long): ViewPropertyAnimator =
    animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(duration).setStartDelay(0)

/** Fades this view in and [other] out ([fadeIn] true), or the other way round. */
fun View.crossFade(other: View, fadeIn: Boolean, startDelay: Long = 0): ViewPropertyAnimator {
    val incoming = if (fadeIn) this else other
    (if (fadeIn) other else this).animateOut(startDelay = startDelay)
    incoming.alpha = 0f
    incoming.visibility = View.VISIBLE
    return incoming.animate().alpha(1f).setStartDelay(startDelay)
        .setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
}

fun View.hideAnimated() {
    animateOut()
}

fun View.collapse() = hideAnimated()

/** Shows the animated drawable [res] and starts it; [loop] repeats a frame animation. */
fun ImageView.playAnimatedDrawable(res: Int, loop: Boolean) {
    setImageResource(res)
    (drawable as? AnimationDrawable)?.isOneShot = !loop
    (drawable as? Animatable)?.start()
}

/** Stops the running animated drawable, hiding the view when [hide] is true. */
fun ImageView.stopAnimatedDrawable(hide: Boolean) {
    (drawable as? Animatable)?.stop()
    if (hide) hide()
}
