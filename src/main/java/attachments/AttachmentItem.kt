package attachments

import android.net.Uri
import com.melvinia.beacon.internal.domain.model.BeaconAttachment

/** A file added to a reply: uploading until [attachment], the uploaded file, is set. */
internal data class AttachmentItem(
    val originalUri: String,
    val attachment: BeaconAttachment? = null
) {
    val originalUriAsUri: Uri get() = Uri.parse(originalUri)

    val fileName: String get() = attachment?.filename ?: originalUriAsUri.lastPathSegment ?: originalUri
}
