/*
 * Checks that Beacon.init builds the chat dependency graph in Koin, using the real or the mock
 * chat API client according to its flag. Each test starts Koin through start, and resolveAll then
 * gets every definition of the given modules twice: singletons must return the same object and
 * other kinds a new one, and it returns how many distinct definitions there were. tearDown stops
 * Koin so the next test can start it again. The last test calls the two outline helper classes
 * directly and checks that each returns or wraps the arguments it is given.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import chat.ChatEventHandler
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.data.local.db.AttachmentDao
import com.melvinia.beacon.internal.data.local.db.ChatDatabase
import com.melvinia.beacon.internal.data.local.db.ChatEnvelopeDAO
import com.melvinia.beacon.internal.data.local.db.ChatEventDao
import com.melvinia.beacon.internal.data.local.db.UnfurledMediaDao
import com.melvinia.beacon.internal.data.local.db.UserDao
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.MockChatApiClient
import com.melvinia.common.mvi.MviViewModel
import io.sentry.`SentryWrapper$$ExternalSyntheticApiModelOutline0` as SentryOutline
import java.io.IOException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.definition.Kind
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.`Platform$$ExternalSyntheticApiModelOutline0` as PlatformOutline

@RunWith(RobolectricTestRunner::class)
class ChatModulesTest {

    @After
    fun tearDown() = stopKoin()

    /**
     * Koin is started inside Beacon.init, so the global context is read only after that call
     * returns; the flag goes through as useMockChatApi.
     */
    private fun start(mock: Boolean): Koin {
        Beacon.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/", useMockChatApi = mock)
        return GlobalContext.get()
    }

    /** Resolves every definition twice: singles give one instance, factories a fresh one. */
    @OptIn(KoinInternalApi::class)
    private fun Koin.resolveAll(vararg modules: Module): Int {
        // A definition can sit under several mapping keys, for example when it is bound to extra
        // types, so distinct keeps one entry per definition and the returned count is not
        // inflated.
        val definitions = modules.flatMap { it.mappings.values }.map { it.beanDefinition }.distinct()
        for (definition in definitions) {
            val first = get<Any>(definition.primaryType, definition.qualifier)
            val second = get<Any>(definition.primaryType, definition.qualifier)
            // Every kind other than Singleton must give a new object on each get.
            if (definition.kind == Kind.Singleton) assertSame(first, second) else assertNotSame(first, second)
        }
        return definitions.size
    }

    /**
     * Reads a private field by reflection on the receiver's own class, so inherited fields are not
     * found; it throws if the field is missing or its value is null.
     */
    private fun Any.field(name: String): Any = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)!!

    @Test
    fun theStartResolvesTheWholeChatGraphOverOneDatabase() {
        val koin = start(mock = false)

        // Together the four real-API modules hold 42 distinct definitions, so adding or removing
        // one changes this number.
        assertEquals(42, koin.resolveAll(chatApi, chatApp, chatData, chatDomain))
        assertTrue(koin.get<MviViewModel>(named("CHAT_SCREEN")) is ChatScreenComponent)
        assertTrue(koin.get<ChatApiClient>() is ChatApiClient.Default)
        // The event handler is not a singleton, so two gets give two handlers.
        assertNotSame(koin.get<ChatEventHandler>(), koin.get<ChatEventHandler>())
        val database = koin.get<ChatDatabase>()
        // Each DAO reaches the database through its queries field, and all five must hold the very
        // ChatDatabase instance that Koin hands out.
        listOf(koin.get<UserDao>(), koin.get<ChatEventDao>(), koin.get<ChatEnvelopeDAO>(), koin.get<AttachmentDao>(),
            koin.get<UnfurledMediaDao>()).forEach { assertSame(database, it.field("queries").field("database")) }
        // Asking for writableDatabase opens the database, and isOpen confirms that the open
        // succeeded.
        assertTrue(database.writableDatabase.isOpen)
    }

    @Test
    fun theMockSettingServesTheMockChatApi() {
        val koin = start(mock = true)

        // Replacing chatApi with mockChatApi brings the count from 42 down to 41.
        assertEquals(41, koin.resolveAll(mockChatApi, chatApp, chatData, chatDomain))
        assertTrue(koin.get<ChatApiClient>() is MockChatApiClient)
    }

    @Test
    fun outlineHelpersReturnWhatTheyForward() {
        val cause = IOException("disk")
        // The exception helper wraps its argument as the cause.
        assertSame(cause, PlatformOutline.m(cause).cause)
        // The three-string helper takes delimiter, prefix and suffix, so adding a and b prints
        // <a,b>.
        assertEquals("<a,b>", PlatformOutline.m(",", "<", ">").add("a").add("b").toString())
        val cache = object : ClassValue<String>() { override fun computeValue(type: Class<*>) = type.simpleName }
        // The ClassValue helper returns the cached value for the type, which computeValue gives as
        // its simple name.
        assertEquals("String", PlatformOutline.m(cache, String::class.java))
        // With a descending comparator, the head of the queue is the largest element: after adding
        // 1, 3 and 2, peek gives 3.
        val queue = SentryOutline.m(compareByDescending<Int> { it })
        queue.addAll(listOf(1, 3, 2))
        assertEquals(3, queue.peek())
        // The class-loader helper builds a loader whose parent is the loader passed in.
        assertSame(javaClass.classLoader, SentryOutline.m("", javaClass.classLoader).parent)
    }
}
