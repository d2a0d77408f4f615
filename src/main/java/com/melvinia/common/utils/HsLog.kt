package com.melvinia.common.utils

import timber.log.Timber

/** The SDK's debug log, through Timber (silent unless the host plants a tree). */
object HsLog {
    fun d(message: String) = Timber.d(message)
}
