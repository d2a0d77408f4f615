package com.melvinia.beacon.internal.presentation.ui.reply

import actions.ReplyAction
import android.content.SharedPreferences
import android.net.Uri
import androidx.lifecycle.viewModelScope
import attachments.AttachmentItem
import com.melvinia.beacon.internal.domain.model.FormSettingsApi
import com.melvinia.beacon.internal.presentation.mvi.legacy.MviResult
import data.ConversationsRepository
import kotlinx.coroutines.launch
import viewmodel.ReplyViewModel

/**
 * The reply screen: loads the form settings, uploads attachments, sends the reply and keeps
 * each conversation's draft in [drafts] under the conversation id.
 */
internal class ComposeReplyViewModel(
    private val repository: ConversationsRepository,
    private val drafts: SharedPreferences
) : ReplyViewModel(MviResult.Start()) {

    private var config: FormSettingsApi? = null
    private var items = emptyMap<String, AttachmentItem>()
    private var message = ""

    override fun dispatch(action: ReplyAction) {
        when (action) {
            is ReplyAction.Load -> load(action.conversationId)
            is ReplyAction.MessageChanged -> message = action.text
            is ReplyAction.RequestAttachment -> sendEvent(ReplyEvents.PickAttachment)
            is ReplyAction.AttachmentSelected -> upload(action.uri)
            is ReplyAction.AttachmentRemoved -> showItems(items - action.id)
            // Until the settings load, a send loads them again and a back keeps the stored draft.
            is ReplyAction.SendMessage -> if (config == null) load(action.conversationId) else send(action)
            is ReplyAction.SaveDraft ->
                if (config == null) sendEvent(ReplyEvents.Finish(isDraft = true)) else saveDraft(action.conversationId, action.text)
        }
    }

    private fun load(conversationId: String) {
        setState(ReplyState.Loading)
        viewModelScope.launch {
            try {
                val settings = repository.loadFormSettings()
                config = settings
                setState(ReplyState.Loaded(settings, items, message, drafts.getString(conversationId, "")!!))
            } catch (e: Exception) {
                setState(ReplyState.Error(e))
            }
        }
    }

    /** Later Loaded states carry no draft, so the draft fills the field only once. */
    private fun showItems(newItems: Map<String, AttachmentItem>) {
        items = newItems
        val settings = config ?: return
        if (state.value is ReplyState.Loaded) {
            setState(ReplyState.Loaded(settings, items, message, ""))
        }
    }

    /** The file is listed while it uploads; a failed upload drops it again. */
    private fun upload(uri: Uri) {
        val id = uri.toString()
        showItems(items + (id to AttachmentItem(id)))
        viewModelScope.launch {
            try {
                val attachment = repository.uploadAttachment(uri)
                // The file may have been removed while it uploaded.
                if (id in items) showItems(items + (id to AttachmentItem(id, attachment)))
            } catch (e: Exception) {
                showItems(items - id)
                sendEvent(ReplyEvents.ShowAttachments)
            }
        }
    }

    private fun send(action: ReplyAction.SendMessage) {
        if (action.message.isBlank()) {
            sendEvent(ReplyEvents.FocusMessage)
            return
        }
        setState(ReplyState.Loading)
        viewModelScope.launch {
            try {
                repository.reply(action.conversationId, action.message, action.attachments)
                drafts.edit().remove(action.conversationId).apply()
                sendEvent(ReplyEvents.Finish(isDraft = false))
            } catch (e: Exception) {
                setState(ReplyState.Error(e))
            }
        }
    }

    /** An empty text clears the conversation's draft. */
    private fun saveDraft(conversationId: String, text: String) {
        val editor = drafts.edit()
        if (text.isEmpty()) editor.remove(conversationId) else editor.putString(conversationId, text)
        editor.apply()
        sendEvent(ReplyEvents.Finish(isDraft = true))
    }
}
