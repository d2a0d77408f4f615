/*
 * DiffUtil callback for the conversations list: rows match by conversation id and rebind when any
 * data-class field differs, such as a new lastThread.
 */
package app.conversations.ui

import androidx.recyclerview.widget.DiffUtil
import com.melvinia.beacon.internal.domain.model.ConversationPreviewApi

internal fun diffCallback() = object : DiffUtil.ItemCallback<ConversationPreviewApi>() {
    override fun areItemsTheSame(oldItem: ConversationPreviewApi, newItem: ConversationPreviewApi) =
        oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: ConversationPreviewApi, newItem: ConversationPreviewApi) =
        oldItem == newItem
}
