/*
 * Declares config and session interfaces whose Default classes only hold a ChatApiClient, and for
 * the session also a config.
 */
package session

import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient

interface ChatConfig {
    class Default(private val apiClient: ChatApiClient) : ChatConfig
}

interface ChatSession {
    class Default(private val config: ChatConfig, private val apiClient: ChatApiClient) : ChatSession
}
