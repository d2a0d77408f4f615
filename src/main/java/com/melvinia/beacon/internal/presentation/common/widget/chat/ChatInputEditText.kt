package com.melvinia.beacon.internal.presentation.common.widget.chat

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat

/**
 * The chat's text input. Once a media listener is set, it accepts images from the keyboard
 * (stickers, GIFs) and reports each one's content Uri.
 */
class ChatInputEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    private var mediaListener: ((Uri) -> Unit)? = null

    fun setMediaListener(listener: (Uri) -> Unit) {
        mediaListener = listener
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val connection = super.onCreateInputConnection(outAttrs) ?: return null
        val listener = mediaListener ?: return connection
        EditorInfoCompat.setContentMimeTypes(outAttrs, arrayOf("image/*"))
        return InputConnectionCompat.createWrapper(connection, outAttrs) { content, flags, _ ->
            // The keyboard's content may only be read once the permission is taken.
            if (flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION != 0) {
                content.requestPermission()
            }
            listener(content.contentUri)
            true
        }
    }
}
