/*
 * Looks up each user-facing SDK text by resource id through one private helper, so every call
 * reads the string for the context's current locale. Texts are read at call time and not cached,
 * so callers get whatever the resources hold when they ask. Most methods take no argument; only
 * the file-name overload of attachmentErrorMessage passes a format argument.
 */
package strings

import android.content.Context
import com.melvinia.beacon.ui.R

/** The SDK's texts, read from res/values/strings.xml. */
class StringResolver(private val context: Context) {

    fun title() = text(R.string.hs_beacon_send_message_title)
    fun subtitle() = text(R.string.hs_beacon_send_message_subtitle)
    fun subtitle2() = text(R.string.hs_beacon_send_message_subtitle2)
    /**
     * The overload with a file name passes it as the format argument, so the resource's
     * placeholder is filled; the no-argument overload reads a separate resource.
     */
    fun attachmentErrorMessage(fileName: String) = text(R.string.hs_beacon_attachment_file_error, fileName)
    fun attachmentErrorMessage() = text(R.string.hs_beacon_attachment_error)
    fun formErrorMessage() = text(R.string.hs_beacon_form_error)
    fun messageHint() = text(R.string.hs_beacon_message_hint)
    fun emailHint() = text(R.string.hs_beacon_email_hint)
    fun attachmentContentDescription() = text(R.string.hs_beacon_attachment_content_description)
    fun sendButtonText() = text(R.string.hs_beacon_send)
    fun nameHint() = text(R.string.hs_beacon_name_hint)
    fun phoneHint() = text(R.string.hs_beacon_phone_hint)
    fun subjectHint() = text(R.string.hs_beacon_subject_hint)
    fun extraHint() = text(R.string.hs_beacon_extra_hint)
    fun fieldRequired() = text(R.string.hs_beacon_field_required)
    fun invalidEmail() = text(R.string.hs_beacon_invalid_email)

    fun getChatItemTitle() = text(R.string.hs_beacon_chat_item_title)
    fun getChatItemSubtitle() = text(R.string.hs_beacon_chat_item_subtitle)
    fun getChatItemDescription() = text(R.string.hs_beacon_chat_item_description)
    fun getChatItemFailedStatus() = text(R.string.hs_beacon_chat_item_failed_status)

    /**
     * itemReceivedTitle and messageReceived read the same resource, as do itemReceivedDetail and
     * messageReceivedDetail, so editing that resource changes the text of both methods in each
     * pair.
     */
    fun itemReceivedTitle() = text(R.string.hs_beacon_message_received)
    fun itemReceivedDetail() = text(R.string.hs_beacon_message_received_detail)
    fun messageReceived() = text(R.string.hs_beacon_message_received)
    fun messageReceivedDetail() = text(R.string.hs_beacon_message_received_detail)
    fun conversationTitle() = text(R.string.hs_beacon_conversation_title)
    fun relativeTimeNow() = text(R.string.hs_beacon_relative_time_now)
    fun relativeTimeLabel() = text(R.string.hs_beacon_relative_time_now)
    fun showMore() = text(R.string.hs_beacon_show_more)
    fun ownerLabel() = text(R.string.hs_beacon_owner_label)
    fun noConversationsTitle() = text(R.string.hs_beacon_no_conversations_title)
    fun noConversationsDescription() = text(R.string.hs_beacon_no_conversations_description)

    fun saveEmailButtonText() = text(R.string.hs_beacon_save_email)
    fun emailPromptHint() = text(R.string.hs_beacon_email_prompt_hint)
    fun emailPromptText() = text(R.string.hs_beacon_email_prompt_text)

    fun returnHomeButtonText() = text(R.string.hs_beacon_return_home)
    fun notAssignedHeader() = text(R.string.hs_beacon_not_assigned_header)
    fun agentLeftDescription() = text(R.string.hs_beacon_agent_left_description)
    fun chatNotAssignedDescription() = text(R.string.hs_beacon_chat_not_assigned_description)
    fun emailTranscriptMessage() = text(R.string.hs_beacon_email_transcript)
    fun chatEndedHeader() = text(R.string.hs_beacon_chat_ended_header)
    fun viewConversationButtonText() = text(R.string.hs_beacon_view_conversation)
    fun conversationSentHeader() = text(R.string.hs_beacon_conversation_sent_header)
    fun sentFirstLine() = text(R.string.hs_beacon_sent_first_line)
    fun sentSecondLine() = text(R.string.hs_beacon_sent_second_line)
    fun showPreviousMessagesText() = text(R.string.hs_beacon_previous_messages)

    fun ratingQuestion() = text(R.string.hs_beacon_rating_question)
    fun thanksMessage() = text(R.string.hs_beacon_rating_thanks)

    fun errorTitle() = text(R.string.hs_beacon_error_title)
    fun errorDescription() = text(R.string.hs_beacon_error_description)
    fun errorRetryButtonText() = text(R.string.hs_beacon_error_retry)
    fun escalationSearchText() = text(R.string.hs_beacon_escalation_search)
    fun escalationTalkText() = text(R.string.hs_beacon_escalation_talk)

    /**
     * Context.getString with arguments formats through String.format even when args is empty, so a
     * literal percent sign in any of these resources must be escaped, and a placeholder with no
     * matching argument throws.
     */
    private fun text(id: Int, vararg args: Any): String = context.getString(id, *args)
}
