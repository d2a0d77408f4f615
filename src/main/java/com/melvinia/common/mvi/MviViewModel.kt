package com.melvinia.common.mvi

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineExceptionHandler

/** Base of the MVI screens' view models. */
abstract class MviViewModel : ViewModel()

/** Handles the failures of the MVI components' coroutines. */
interface MviCoroutineExceptionHandler : CoroutineExceptionHandler
