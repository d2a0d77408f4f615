package common

import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.ImageView
import com.melvinia.beacon.ui.R
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.util.WeakHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads an image into [imageView] from an http(s) URL or a content/file Uri, read and decoded off
 * the main thread. A new load into the view cancels the previous one, so a recycled row never gets
 * its old image. The fallback variants show a placeholder when the load fails.
 */
class ImageViewLoader(private val imageView: ImageView) {

    fun load(reference: String, onSuccess: () -> Unit, onFailure: (Throwable) -> Unit = {}, onStart: () -> Unit = {}) =
        start(false, onSuccess, onFailure, onStart) { URL(reference).openStream() }

    fun loadWithFallback(reference: String, onSuccess: () -> Unit, onFailure: (Throwable) -> Unit = {}, onStart: () -> Unit = {}) =
        start(true, onSuccess, onFailure, onStart) { URL(reference).openStream() }

    fun loadUri(uri: Uri, onSuccess: () -> Unit) = start(false, onSuccess, {}, {}) { open(uri) }

    fun loadUriWithFallback(uri: Uri, onSuccess: () -> Unit) = start(true, onSuccess, {}, {}) { open(uri) }

    private fun open(uri: Uri) = imageView.context.contentResolver.openInputStream(uri)

    private fun start(
        fallback: Boolean,
        onSuccess: () -> Unit,
        onFailure: (Throwable) -> Unit,
        onStart: () -> Unit,
        open: () -> InputStream?
    ) {
        onStart()
        jobs.put(imageView, scope.launch {
            val bitmap = try {
                withContext(Dispatchers.IO) { open()?.use(BitmapFactory::decodeStream) ?: throw IOException("No image") }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (fallback) imageView.setImageResource(R.drawable.hs_beacon_image_fallback)
                return@launch onFailure(e)
            }
            imageView.setImageBitmap(bitmap)
            onSuccess()
        })?.cancel()
    }

    private companion object {
        val scope = MainScope()
        val jobs = WeakHashMap<ImageView, Job>() // the running load of each view; main thread only
    }
}
