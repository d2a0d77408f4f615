package com.melvinia.beacon.internal.presentation.mvi.legacy

/**
 * A state a legacy screen renders. Open, not sealed: each screen adds its own states beside these.
 */
open class MviResult {
    open class Loading : MviResult()

    open class Idle : MviResult()

    open class Start : MviResult()

    open class Error(val throwable: Throwable) : MviResult()
}
