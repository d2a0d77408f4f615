/*
 * A CoroutineScope whose secondary constructor pairs a SupervisorJob, so a failed child doesn't
 * cancel its siblings, with the provider's io dispatcher.
 */
package com.melvinia.common.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

class AppCoroutineScope(override val coroutineContext: CoroutineContext) : CoroutineScope {

    constructor(dispatcherProvider: DispatcherProvider) :
        this(SupervisorJob().plus(dispatcherProvider.io()))
}
