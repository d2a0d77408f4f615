package com.melvinia.common.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** Supplies the dispatchers, so that they can be swapped as one. */
interface DispatcherProvider {
    fun io(): CoroutineDispatcher

    object Default : DispatcherProvider {
        override fun io(): CoroutineDispatcher = Dispatchers.IO
    }
}
