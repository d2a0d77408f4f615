/*
 * Collects an email address from a prompt text, an input field and a save button. Strings and
 * button styling come from injected resolvers and are applied in onFinishInflate. A text watcher
 * set up in init clears the field's error state as soon as it holds any text. The render methods
 * switch the error state on. setListener routes both the debounced button click and the keyboard
 * IME action to the same callback with the field's current text; no validation happens here.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.widget.LinearLayout
import resources.BeaconColors
import strings.StringResolver
import com.google.android.material.textfield.TextInputLayout
import com.melvinia.common.extensions.layoutInflater
import extensions.bindBeaconStyle
import extensions.onImeAction
import extensions.setError
import extensions.setOnDebouncedListener
import extensions.watchText
import di.BeaconKoinComponent
import org.koin.core.component.inject
import databinding.EmailPromptViewBinding

/**
 * A custom [android.view.View] that displays a text, an email field and a save button that let
 * the user enter their email address.
 */
internal class EmailPromptView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), BeaconKoinComponent {

    private val stringResolver: StringResolver by inject()
    private val colors: BeaconColors by inject()

    private val binding: EmailPromptViewBinding =
        EmailPromptViewBinding.inflate(layoutInflater, this, true)

    init {
        binding.emailPromptEditText.watchText {
            resetError(binding.emailPromptInputLayout, it)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        binding.saveEmailButton.bindBeaconStyle(colors)
        applyStrings()
    }

    private fun applyStrings() {
        binding.saveEmailButton.text = stringResolver.saveEmailButtonText()
        binding.emailPromptInputLayout.hint = stringResolver.emailPromptHint()
        binding.emailPromptText.text = stringResolver.emailPromptText()
    }

    private fun resetError(textInputLayout: TextInputLayout, text: Editable) {
        // Example: if the user deletes every character, the text is empty and any error already
        // shown stays visible.
        if (text.isNotEmpty()) {
            textInputLayout.setError(false, colors)
        }
    }

    /**
     * Both render methods display the same error state, so the caller's choice between them does
     * not change what appears on screen.
     */
    fun renderInvalidEmail() {
        binding.emailPromptInputLayout.setError(true, colors)
    }

    fun renderMissingEmail() {
        binding.emailPromptInputLayout.setError(true, colors)
    }

    fun setListener(onSaveEmail: (String) -> Unit) {
        // Both triggers pass the raw field text, even when empty, so the callback must validate
        // it.
        binding.saveEmailButton.setOnDebouncedListener { onSaveEmail(binding.emailPromptEditText.text.toString()) }
        binding.emailPromptEditText.onImeAction { onSaveEmail(binding.emailPromptEditText.text.toString()) }
    }
}
