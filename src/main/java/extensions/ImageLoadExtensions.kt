package extensions

import android.widget.ImageView
import common.ImageLoader
import common.ImageViewLoader

/** Loads [url] into this view through [ImageViewLoader], reporting to [callback]. */
fun ImageView.load(url: String, callback: ImageLoader.Callback) =
    ImageViewLoader(this).load(url, callback::onSuccess, callback::onError)
