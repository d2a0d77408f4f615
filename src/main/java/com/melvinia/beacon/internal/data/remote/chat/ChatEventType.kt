package com.melvinia.beacon.internal.data.remote.chat

/** The kind of a chat event; each kind has its own row in the transcript. */
enum class ChatEventType {
    AgentMessage,
    isTypingMessage,
    CustomerMessage,
    SystemMessage,
    AgentImage,
    CustomerImage,
    AgentFile,
    CustomerFile,
    SystemEvent,
    Note
}
