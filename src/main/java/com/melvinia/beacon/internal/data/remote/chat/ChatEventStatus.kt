package com.melvinia.beacon.internal.data.remote.chat

/** Delivery state of a chat message or attachment. */
enum class ChatEventStatus {
    SENT,
    Downloading,
    FAILED
}

typealias ChatAttachmentStatus = ChatEventStatus
