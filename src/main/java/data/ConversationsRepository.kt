package data

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import app.conversations.ThreadsResult
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.data.remote.BeaconApiService
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import com.melvinia.beacon.internal.domain.model.BeaconAttachment
import com.melvinia.beacon.internal.domain.model.ConversationApi
import com.melvinia.beacon.internal.domain.model.ConversationsApi
import com.melvinia.beacon.internal.domain.model.FormSettingsApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The Beacon API for the screens. Every call throws on network or server errors, except
 * [fetchThreads], which returns [ThreadsResult.Error].
 */
internal class ConversationsRepository(
    private val service: BeaconApiService,
    private val context: Context
) {

    /** Page [page] (from 1) of the customer's conversations, newest first. */
    suspend fun loadConversations(page: Int): ConversationsApi = service.conversations(page)

    /** Up to [limit] threads of the conversation, newest first. */
    suspend fun fetchThreads(conversationId: String, limit: Int): ThreadsResult =
        try {
            val threads = service.threads(conversationId, limit)
            ThreadsResult.Success(threads, threads.hasMore)
        } catch (e: Exception) {
            ThreadsResult.Error(e)
        }

    suspend fun loadFormSettings(): FormSettingsApi = service.formSettings()

    /** Starts a conversation; its first thread holds [text] and the uploaded [attachments]. */
    suspend fun sendMessage(
        name: String,
        email: String,
        subject: String,
        text: String,
        phone: String,
        extra: String,
        customFields: List<CustomFieldValue>,
        attachments: List<BeaconAttachment>
    ): ConversationApi = service.sendMessage(
        name, email, subject, text, phone, extra,
        customFields.associate { "field[${it.id}]" to it.value },
        attachments.map { it.id }
    )

    /** Adds a thread by the customer to the conversation. */
    suspend fun reply(conversationId: String, text: String, attachments: List<BeaconAttachment>) {
        service.reply(conversationId, text, attachments.map { it.id })
    }

    /** Reads the file behind [uri] and uploads it; any failure is an [AttachmentUploadException]. */
    suspend fun uploadAttachment(uri: Uri): BeaconAttachment {
        val resolver = context.contentResolver
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: "file"
        return try {
            val bytes = withContext(Dispatchers.IO) {
                resolver.openInputStream(uri)!!.use { it.readBytes() }
            }
            val body = RequestBody.create(resolver.getType(uri)?.let { MediaType.parse(it) }, bytes)
            service.upload(MultipartBody.Part.createFormData("file", name, body))
        } catch (e: Exception) {
            throw AttachmentUploadException("$name could not be uploaded", e)
        }
    }
}
