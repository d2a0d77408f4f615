package com.melvinia.common.mvi

import com.melvinia.common.coroutines.AppCoroutineScope
import com.melvinia.common.coroutines.DispatcherProvider

/**
 * Coroutine configuration for the MVI components.
 *
 * @property dispatcherProvider default [DispatcherProvider]
 * @property appCoroutineScope default [AppCoroutineScope]
 * @property coroutineExceptionHandler optional [MviCoroutineExceptionHandler]
 */
data class MviCoroutineConfig(
    val dispatcherProvider: DispatcherProvider,
    val appCoroutineScope: AppCoroutineScope,
    val coroutineExceptionHandler: MviCoroutineExceptionHandler? = null
)
