/*
 * Renders the send-message form from a SendMessageState.Content and reads back what was typed.
 * render compares each state with the last rendered one, kept in rendered. The first render fills
 * the fixed inputs from the kept values and attaches their watchers. A change of settings redoes
 * the field visibility and rebuilds the custom fields, and the attachments are redrawn on every
 * call. renderCustomFields fills customMarks, which renderMissingFields later uses to mark or
 * clear each custom field, and formFieldValues reads the fixed inputs as they stand.
 */
package form

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import attachments.AttachmentItem
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.presentation.common.widget.FocusBasedTextWatcher
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageState
import com.melvinia.common.extensions.layoutInflater
import databinding.MessageFormViewBinding
import di.SdkKoinComponent
import extensions.setVisible
import org.koin.core.component.inject
import strings.StringResolver

/**
 * The send-message form: the fields its settings show, the custom fields and the attachments.
 * Fields are built on the first render of new settings; later renders leave typed text alone.
 */
internal class MessageFormView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), SdkKoinComponent {

    private val strings by inject<StringResolver>()
    private val binding = MessageFormViewBinding.inflate(layoutInflater, this)
    /**
     * Stays null until the first render, then holds the last state passed to render; it tells a
     * first render and a settings change apart.
     */
    private var rendered: SendMessageState.Content? = null

    /** Shows or clears the missing mark of each custom field, by id. */
    private val customMarks = mutableMapOf<String, (Boolean) -> Unit>()

    init {
        orientation = VERTICAL
        binding.nameLayout.hint = strings.nameHint()
        binding.emailLayout.hint = strings.emailHint()
        binding.phoneLayout.hint = strings.phoneHint()
        binding.subjectLayout.hint = strings.subjectHint()
        binding.messageLayout.hint = strings.messageHint()
        binding.extraLayout.hint = strings.extraHint()
    }

    fun render(
        state: SendMessageState.Content,
        onAttachmentClick: (AttachmentItem) -> Unit,
        onAttachmentState: (Map<String, AttachmentItem>) -> Unit,
        onPhoneChanged: () -> Unit,
        onExtraChanged: () -> Unit,
        onEmailChanged: () -> Unit,
        onNameChanged: () -> Unit,
        onCustomFieldChanged: (CustomField, CustomFieldValue) -> Unit,
        customFields: List<CustomField>
    ) = with(binding) {
        val previous = rendered
        rendered = state
        if (previous == null) {
            // A new form (or one built again) shows what was kept, then reports typing.
            nameInput.setText(state.values.name)
            emailInput.setText(state.values.email)
            phoneInput.setText(state.values.phone)
            subjectInput.setText(state.values.subject)
            messageInput.setText(state.values.message)
            extraInput.setText(state.values.extra)
            // The watchers are created only after the fields are filled, and only on this first
            // render, so each input gets one watcher however often render runs.
            FocusBasedTextWatcher(nameInput, nameLayout, onNameChanged)
            FocusBasedTextWatcher(emailInput, emailLayout, onEmailChanged)
            FocusBasedTextWatcher(phoneInput, phoneLayout, onPhoneChanged)
            FocusBasedTextWatcher(extraInput, extraLayout, onExtraChanged)
            FocusBasedTextWatcher(subjectInput, subjectLayout) {}
            FocusBasedTextWatcher(messageInput, messageLayout) {}
        }
        // On the first render previous is null, so this branch always runs then. Later it runs
        // only when the settings differ by equals, so text typed into custom fields survives
        // ordinary re-renders.
        if (previous?.settings != state.settings) {
            nameLayout.setVisible(state.settings.showName)
            phoneLayout.setVisible(state.settings.showPhone)
            subjectLayout.setVisible(state.settings.showSubject)
            renderCustomFields(customFields, state.customFieldValues, onCustomFieldChanged)
        }
        // A removal does not change the view here; it reports the map without that id, and the new
        // map comes back through a later render.
        attachmentsView.render(state.attachments, onAttachmentClick) { id ->
            onAttachmentState(state.attachments - id)
        }
    }

    private fun renderCustomFields(
        fields: List<CustomField>,
        values: Map<String, CustomFieldValue>,
        onChanged: (CustomField, CustomFieldValue) -> Unit
    ) {
        // The old views and marks are cleared together, so customMarks holds exactly the fields
        // now shown, and a repeated id keeps the mark of the last field with that id.
        binding.customFieldsContainer.removeAllViews()
        customMarks.clear()
        fields.forEach { field ->
            val value = values[field.id]?.value.orEmpty()
            // A field with no options is free text. A field with options becomes a radio group
            // with one button per option, checked when the option equals the stored value; for
            // example, a value of B with options A and B checks the second button.
            if (field.options.isEmpty()) {
                val layout = TextInputLayout(context).apply { hint = field.label }
                val input = TextInputEditText(layout.context).apply { setText(value) }
                layout.addView(input)
                FocusBasedTextWatcher(input, layout) { onChanged(field, CustomFieldValue(field.id, input.value())) }
                binding.customFieldsContainer.addView(layout)
                customMarks[field.id] = { missing -> layout.error = if (missing) strings.fieldRequired() else null }
            } else {
                // One of the options: a label and a choice each.
                val label = TextView(context).apply { text = field.label }
                val group = RadioGroup(context)
                field.options.forEach { option ->
                    group.addView(RadioButton(context).apply { text = option; isChecked = option == value })
                }
                // Picking an option clears the label's missing mark at once and reports the chosen
                // button's text as the field's value.
                group.setOnCheckedChangeListener { _, id ->
                    label.error = null
                    onChanged(field, CustomFieldValue(field.id, group.findViewById<RadioButton>(id).text.toString()))
                }
                binding.customFieldsContainer.addView(label)
                binding.customFieldsContainer.addView(group)
                customMarks[field.id] = { missing -> label.error = if (missing) strings.fieldRequired() else null }
            }
        }
    }

    /**
     * Each flag sets or clears its layout's error: the email gets the invalid-email text and the
     * others the required text. Custom fields whose id is not in the set have their mark cleared.
     */
    fun renderMissingFields(state: MissingFieldsState) = with(binding) {
        emailLayout.error = if (state.email) strings.invalidEmail() else null
        phoneLayout.error = if (state.phone) strings.fieldRequired() else null
        subjectLayout.error = if (state.subject) strings.fieldRequired() else null
        messageLayout.error = if (state.message) strings.fieldRequired() else null
        customMarks.forEach { (id, mark) -> mark(id in state.customFields) }
    }

    fun formFieldValues() = with(binding) {
        FormFieldValues(
            name = nameInput.value(),
            email = emailInput.value(),
            phone = phoneInput.value(),
            extra = extraInput.value(),
            subject = subjectInput.value(),
            message = messageInput.value()
        )
    }

    /**
     * A null text reads as an empty string.
     */
    private fun EditText.value() = text?.toString().orEmpty()
}
