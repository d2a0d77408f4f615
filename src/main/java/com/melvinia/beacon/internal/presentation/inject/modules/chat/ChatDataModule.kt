/*
 * Wires the local chat store with Koin: one ChatDatabase, a DAO for each of its query objects, and
 * chat-level classes whose constructor arguments are resolved by type.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import chat.ChatAttachment
import chat.ChatConversation
import chat.ChatEnvelope
import chat.ChatMessage
import chat.ChatUnfurledMedia
import com.melvinia.beacon.internal.data.local.db.AttachmentDao
import com.melvinia.beacon.internal.data.local.db.ChatDatabase
import com.melvinia.beacon.internal.data.local.db.ChatEnvelopeDAO
import com.melvinia.beacon.internal.data.local.db.ChatEventDao
import com.melvinia.beacon.internal.data.local.db.UnfurledMediaDao
import com.melvinia.beacon.internal.data.local.db.UserDao
import org.koin.dsl.module
import user.ChatUser

internal val chatData = module{

  single { ChatAttachment(get()) }

  single { ChatMessage(get()) }

  // A single instance, so every DAO below reads the same database object.
  single { ChatDatabase(get()) }

  // Koin singles are created on first lookup, so the database is opened when the first DAO or
  // dependent class is requested.
  single { UserDao(get<ChatDatabase>().usersQueries) }

  single { ChatEventDao(get<ChatDatabase>().chatEventQueries) }

  single { ChatEnvelopeDAO(get<ChatDatabase>().chatEnvelopeQueries) }

  single { AttachmentDao(get<ChatDatabase>().chatAttachmentQueries) }

  single { UnfurledMediaDao(get<ChatDatabase>().unfurledMediaQueries) }

  single { ChatUser(get()) }

  // Each get() resolves by parameter type, so two parameters of one type would receive the same
  // singleton.
  single { ChatUnfurledMedia(get(), get()) }

  single { ChatEnvelope(get(), get()) }

  single { ChatConversation(get()) }
}
