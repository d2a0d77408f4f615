package com.melvinia.common.utils

import android.util.Log

/** The SDK's debug log; its callers write to it only when the host enables logs. */
object HsLog {
    fun d(message: String) {
        Log.d("Beacon", message)
    }
}
