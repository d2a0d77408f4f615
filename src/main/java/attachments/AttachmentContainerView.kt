package attachments

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.melvinia.beacon.internal.domain.model.BeaconAttachment
import com.melvinia.common.extensions.layoutInflater
import databinding.ReplyAttachmentItemBinding
import extensions.setVisible

/** The attachments of a reply, one row each: file name, upload progress and a delete button. */
internal class AttachmentContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /** The uploaded files of the last render; files still uploading are left out. */
    var attachments: List<BeaconAttachment> = emptyList()
        private set

    fun render(
        items: Map<String, AttachmentItem>,
        onClick: (AttachmentItem) -> Unit,
        onDelete: (String) -> Unit
    ) {
        removeAllViews()
        items.forEach { (id, item) ->
            val row = ReplyAttachmentItemBinding.inflate(layoutInflater, this, true)
            row.attachmentName.text = item.fileName
            row.attachmentProgress.setVisible(item.attachment == null)
            row.root.setOnClickListener { onClick(item) }
            row.attachmentDelete.setOnClickListener { onDelete(id) }
        }
        attachments = items.values.mapNotNull { it.attachment }
    }
}
