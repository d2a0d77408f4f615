package common

/** The callback form of [ImageViewLoader]'s load, used through `ImageView.load(url, callback)`. */
object ImageLoader {

    interface Callback {
        fun onSuccess()
        fun onError(throwable: Throwable?)
    }
}
