/*
 * Wraps a parcelable view state with an updateUi flag that defaults to true.
 */
package com.melvinia.common.mvi

import android.os.Parcelable

data class MviViewState<S : Parcelable>(
    val viewState: S,
    val updateUi: Boolean = true
)
