/*
 * Chat components layered over the local DAOs, built by constructor injection. Envelopes use
 * attachments, unfurled media uses messages, and a conversation sits on envelopes; each class
 * holds its dependencies privately.
 */
package chat

import com.melvinia.beacon.internal.data.local.db.AttachmentDao
import com.melvinia.beacon.internal.data.local.db.ChatEnvelopeDAO
import com.melvinia.beacon.internal.data.local.db.ChatEventDao
import com.melvinia.beacon.internal.data.local.db.UnfurledMediaDao

interface ChatEventHandler {
    class Default : ChatEventHandler
}

class ChatAttachment(private val attachmentDao: AttachmentDao)

class ChatMessage(private val chatEventDao: ChatEventDao)

class ChatEnvelope(private val envelopeDao: ChatEnvelopeDAO, private val attachment: ChatAttachment)

class ChatUnfurledMedia(private val unfurledMediaDao: UnfurledMediaDao, private val message: ChatMessage)

class ChatConversation(private val envelope: ChatEnvelope)
