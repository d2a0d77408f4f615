package extensions

import android.view.View
import util.Throttler

fun View.setOnClick(onClick: () -> Unit) = setOnClickListener { onClick() }

fun View.bindClick(onClick: () -> Unit) = setOnClick(onClick)

/** Like [setOnClick], but a tap within the throttler's window of the last handled one is dropped. */
fun View.setThrottledClickListener(onClick: () -> Unit) {
    val throttler = Throttler()
    setOnClickListener { throttler.throttle(onClick) }
}

fun View.setOnSafeClickListener(onClick: () -> Unit) = setThrottledClickListener(onClick)

fun View.setOnDebouncedListener(onClick: () -> Unit) = setThrottledClickListener(onClick)
