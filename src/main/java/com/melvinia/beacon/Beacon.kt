package com.melvinia.beacon

import android.app.Application
import com.melvinia.beacon.internal.presentation.inject.modules.beaconModule
import com.melvinia.beacon.internal.presentation.inject.modules.chat.chatApi
import com.melvinia.beacon.internal.presentation.inject.modules.chat.chatApp
import com.melvinia.beacon.internal.presentation.inject.modules.chat.chatData
import com.melvinia.beacon.internal.presentation.inject.modules.chat.chatDomain
import com.melvinia.beacon.internal.presentation.inject.modules.chat.mockChatApi
import com.melvinia.beacon.ui.BeaconEventLifecycleHandler
import com.melvinia.beacon.ui.BeaconOnClosedListener
import com.melvinia.beacon.ui.BeaconOnOpenedListener
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * The SDK's start. The host app calls [init] once, from its Application, before opening a Beacon
 * screen.
 */
object Beacon {

    private var logsEnabled = false

    @JvmStatic
    fun logsEnabled(): Boolean = logsEnabled

    /**
     * @param baseUrl the Beacon API's base URL, ending with a slash
     * @param useMockChatApi serve chat from the bundled mock instead of the API
     */
    @JvmStatic
    @JvmOverloads
    fun init(
        application: Application,
        baseUrl: String,
        useMockChatApi: Boolean = false,
        logsEnabled: Boolean = false,
        onOpenedListener: BeaconOnOpenedListener? = null,
        onClosedListener: BeaconOnClosedListener? = null
    ) {
        this.logsEnabled = logsEnabled
        startKoin {
            androidContext(application)
            modules(
                beaconModule(baseUrl, logsEnabled),
                if (useMockChatApi) mockChatApi else chatApi,
                chatApp,
                chatData,
                chatDomain
            )
        }
        application.registerActivityLifecycleCallbacks(
            BeaconEventLifecycleHandler(onOpenedListener, onClosedListener)
        )
    }
}
