/*
 * Registers the chat network bindings with Koin: a Retrofit-generated ChatApiService, and a
 * ChatApiClient.Default built from the graph.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.ChatApiService
import org.koin.dsl.module
import retrofit2.Retrofit

internal val chatApi = module {

  single<ChatApiService> {
    // The Retrofit binding is not defined in this module, so it must be registered elsewhere or
    // this lookup fails.
    get<Retrofit>().create(ChatApiService::class.java)
  }
  single<ChatApiClient> { ChatApiClient.Default(get()) }

}
