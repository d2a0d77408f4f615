package com.melvinia.beacon.internal.presentation.common.widget

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Attaches itself to [editText]. Changes made while the field has focus (the user typing) clear
 * the error of [inputLayout] and call [onFocused]; changes set from code while unfocused are
 * ignored.
 */
class FocusBasedTextWatcher(
    private val editText: EditText,
    private val inputLayout: TextInputLayout,
    private val onFocused: () -> Unit
) : TextWatcher {

    init {
        editText.addTextChangedListener(this)
    }

    override fun afterTextChanged(s: Editable?) {
        if (editText.hasFocus()) {
            inputLayout.error = null
            onFocused()
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
}
