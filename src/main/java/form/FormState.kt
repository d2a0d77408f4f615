package form

import com.melvinia.beacon.internal.domain.model.FormSettingsApi
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageState

/** What the send-message form's text fields hold. */
internal data class FormFieldValues(
    val name: String = "",
    val email: String = "",
    val phone: String = "",
    val extra: String = "",
    val subject: String = "",
    val message: String = ""
)

/** The fields a submit found empty (or, for the email, invalid); custom fields by id. */
internal data class MissingFieldsState(
    val email: Boolean = false,
    val phone: Boolean = false,
    val subject: Boolean = false,
    val message: Boolean = false,
    val customFields: Set<String> = emptySet()
) {
    fun isEmpty() = this == MissingFieldsState()
}

internal object MessageFormDefaults {

    /** The form before its settings are loaded: name, email, subject and message, no attachments. */
    fun initialState() = SendMessageState.Content(
        FormSettingsApi(
            allowAttachments = false,
            showName = true,
            showSubject = true,
            showPhone = false,
            requirePhone = false,
            customFields = emptyList(),
            agents = emptyList()
        )
    )
}
