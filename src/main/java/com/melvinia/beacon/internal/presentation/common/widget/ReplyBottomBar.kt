/*
 * Inflates the bar's layout into this LinearLayout when the view is built, but leaves it empty
 * until render runs: until then neither button has text or a click listener. The string resolver
 * comes lazily from the SDK's Koin graph.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.melvinia.common.extensions.layoutInflater
import databinding.ReplyBottomBarBinding
import di.SdkKoinComponent
import extensions.setVisible
import org.koin.core.component.inject
import strings.StringResolver

/** The bar under a message form: the attach button (when attachments are allowed) and send. */
internal class ReplyBottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), SdkKoinComponent {

    private val stringResolver by inject<StringResolver>()
    private val binding = ReplyBottomBarBinding.inflate(layoutInflater, this)

    /**
     * Each call sets both texts, the attach button's visibility and both listeners again, so the
     * lambdas of the latest call replace those of earlier calls.
     */
    fun render(showAttachments: Boolean, attachFile: () -> Unit, sendMessage: () -> Unit) {
        binding.replyAttach.text = stringResolver.attachmentContentDescription()
        binding.replyAttach.setVisible(showAttachments)
        binding.replyAttach.setOnClickListener { attachFile() }
        binding.replySend.text = stringResolver.sendButtonText()
        binding.replySend.setOnClickListener { sendMessage() }
    }
}
