package com.melvinia.beacon.internal.domain.model

/** One page of previous conversations, newest first. */
data class ConversationsApi(val items: List<ConversationPreviewApi>, val paging: PagingApi)

data class PagingApi(val page: Int, val hasMore: Boolean)

/** A row of the previous conversations list; firstThread and lastThread are null without threads. */
data class ConversationPreviewApi(
    val id: String,
    val subject: String?,
    val threadCount: Int,
    val firstThread: ConversationThreadPreviewApi?,
    val lastThread: ConversationThreadPreviewApi?,
    val agents: List<BeaconAgent>
)

data class ConversationThreadPreviewApi(
    val preview: String,
    val createdAt: String,
    val createdBy: PreviousMessageCreatedBy?,
    val customerViewed: Boolean?
)

/** Who wrote a thread: the customer using the SDK (isSelf) or an agent. */
data class PreviousMessageCreatedBy(val isSelf: Boolean)

/** A conversation as the API returns it once a message was sent. */
data class ConversationApi(val id: String, val subject: String?)

/** Threads of one conversation, newest first. */
data class ConversationThreadsApi(val items: List<ConversationThreadApi>, val hasMore: Boolean)

/** One thread; agent is set when an agent wrote it. */
data class ConversationThreadApi(
    val id: String,
    val text: String,
    val createdAt: String,
    val createdBy: PreviousMessageCreatedBy,
    val agent: BeaconAgent?,
    val customerViewed: Boolean,
    val attachments: List<BeaconAttachment>
)

data class BeaconAttachment(val id: String, val filename: String, val url: String, val size: Long)

/** The send-message form's settings: which fields show, which are required, custom fields, agents. */
data class FormSettingsApi(
    val allowAttachments: Boolean,
    val showName: Boolean,
    val showSubject: Boolean,
    val showPhone: Boolean,
    val requirePhone: Boolean,
    val customFields: List<CustomField>,
    val agents: List<BeaconAgent>
)

/** A custom form field; options empty means free text, else one of the options. */
data class CustomField(val id: String, val label: String, val required: Boolean, val options: List<String>)

class AttachmentUploadException(message: String?, cause: Throwable? = null) : Exception(message, cause)
