package extensions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.melvinia.beacon.internal.presentation.ui.home.HomeActivity
import com.melvinia.beacon.internal.presentation.ui.reply.ComposeReplyActivity

object ActivityExtras {

    /** Opens the home screen and finishes [activity]. */
    fun goHome(activity: Activity) {
        HomeActivity.start(activity)
        activity.finish()
    }

    fun openUri(activity: Activity, uri: Uri) = activity.openUriIn(uri)
}

/** Opens [uri] in another app, which may read it. */
fun Activity.openUriIn(uri: Uri) =
    startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))

/** Lets the user pick a file of any type; the result comes back with request code REQUEST_CODE_OPEN_FILE. */
fun Activity.openAttachmentPicker() = startActivityForResult(
    Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"),
    ComposeReplyActivity.REQUEST_CODE_OPEN_FILE
)

/** The string extra [key] of the starting intent, or "" without one. */
fun Activity.getExtraString(key: String): String = intent.getStringExtra(key).orEmpty()
