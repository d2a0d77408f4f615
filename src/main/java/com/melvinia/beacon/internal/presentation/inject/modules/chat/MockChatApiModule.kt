/*
 * Binds ChatApiClient to MockChatApiClient, which is built from the app's AssetManager and a
 * ChatAssetReader.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import assets.ChatAssetReader
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.MockChatApiClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

internal val mockChatApi = module {
  single {
    MockChatApiClient(
      androidContext().assets,
      get<ChatAssetReader>()
    ) as ChatApiClient
  }
}
