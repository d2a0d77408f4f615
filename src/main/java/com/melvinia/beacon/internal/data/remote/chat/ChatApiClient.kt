package com.melvinia.beacon.internal.data.remote.chat

import android.content.res.AssetManager
import assets.ChatAssetReader

/** The chat endpoints of the Beacon API (Retrofit). */
interface ChatApiService

/** Reaches the chat backend: [Default] over the API, [MockChatApiClient] from the bundled assets. */
interface ChatApiClient {
    class Default(private val service: ChatApiService) : ChatApiClient
}

class MockChatApiClient(
    private val assets: AssetManager,
    private val chatAssetReader: ChatAssetReader
) : ChatApiClient

class ChatErrorHandler
