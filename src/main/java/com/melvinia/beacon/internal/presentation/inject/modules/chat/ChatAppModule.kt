/*
 * Binds the chat session objects, with ChatConfig and ChatSession as single shared instances,
 * while every lookup of ChatEventHandler or ChatErrorHandler creates a new instance.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import chat.ChatEventHandler
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import org.koin.dsl.module
import session.ChatConfig
import session.ChatSession

internal val chatApp = module {

  single<ChatConfig> { ChatConfig.Default(get()) }

  single<ChatSession> { ChatSession.Default(get(), get()) }

  factory<ChatEventHandler> { ChatEventHandler.Default() }

  factory { ChatErrorHandler() }

}
