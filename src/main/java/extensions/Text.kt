package extensions

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Spannable
import android.text.style.URLSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged

/** Calls [onChanged] with the text after each change. */
fun TextView.watchText(onChanged: (Editable) -> Unit) {
    doAfterTextChanged { text -> text?.let(onChanged) }
}

fun TextView.addTextWatcher(onChanged: (Editable) -> Unit) = watchText(onChanged)

/**
 * Reports typing = true at the first change, and false once the text has not changed for
 * [millisToRenderLoading] milliseconds.
 */
fun TextView.addTextWatcher(millisToRenderLoading: Long, typing: (Boolean) -> Unit) {
    var isTyping = false
    val handler = Handler(Looper.getMainLooper())
    val stopped = Runnable {
        isTyping = false
        typing(false)
    }
    doAfterTextChanged {
        handler.removeCallbacks(stopped)
        if (!isTyping) {
            isTyping = true
            typing(true)
        }
        handler.postDelayed(stopped, millisToRenderLoading)
    }
}

/** Runs [action] on the keyboard's action key (done, send, go...) and consumes it. */
fun TextView.onImeAction(action: () -> Unit) = setOnEditorActionListener { _, actionId, _ ->
    (actionId != EditorInfo.IME_NULL).also { handled -> if (handled) action() }
}

fun TextView.setOnImeAction(action: () -> Unit) = onImeAction(action)

/** Replaces the text and puts the cursor at its end. */
fun EditText.setTextSilently(text: String) {
    setText(text)
    setSelection(text.length)
}

private class CallbackUrlSpan(url: String, private val onClick: (String) -> Unit) : URLSpan(url) {
    override fun onClick(widget: View) = onClick(url)
}

/** Makes each link in the text call [onClick] with its url instead of opening it. */
fun TextView.setLinkClicks(onClick: (String) -> Unit) = replaceUrlSpans { CallbackUrlSpan(it, onClick) }

/** Gives the links back their default behaviour (opening the url). */
fun TextView.clearLinkClicks() = replaceUrlSpans { URLSpan(it) }

private fun TextView.replaceUrlSpans(newSpan: (String) -> URLSpan) {
    if (text !is Spannable) setText(text, TextView.BufferType.SPANNABLE)
    val spannable = text as Spannable
    spannable.getSpans(0, spannable.length, URLSpan::class.java).forEach { span ->
        val start = spannable.getSpanStart(span)
        val end = spannable.getSpanEnd(span)
        val flags = spannable.getSpanFlags(span)
        spannable.removeSpan(span)
        spannable.setSpan(newSpan(span.url), start, end, flags)
    }
}
