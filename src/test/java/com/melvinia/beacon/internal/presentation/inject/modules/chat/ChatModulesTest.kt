package com.melvinia.beacon.internal.presentation.inject.modules.chat

import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.MockChatApiClient
import com.melvinia.common.mvi.MviViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChatModulesTest {

    @After
    fun tearDown() = stopKoin()

    @OptIn(KoinInternalApi::class)
    @Test
    fun everyChatDefinitionResolvesWithTheRealAndTheMockApi() {
        for (mock in listOf(false, true)) {
            stopKoin()
            Beacon.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/", useMockChatApi = mock)
            val koin = GlobalContext.get()
            val definitions = listOf(if (mock) mockChatApi else chatApi, chatApp, chatData, chatDomain)
                .flatMap { it.mappings.values }.map { it.beanDefinition }
            definitions.forEach { koin.get<Any>(it.primaryType, it.qualifier) }
            assertEquals(if (mock) 41 else 42, definitions.size)
            assertTrue(koin.get<MviViewModel>(named("CHAT_SCREEN")) is ChatScreenComponent)
            assertEquals(mock, koin.get<ChatApiClient>() is MockChatApiClient)
        }
    }
}
