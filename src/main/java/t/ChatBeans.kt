/*
 * Declares the chat domain's object graph as plain classes that only hold their constructor
 * arguments in private fields. ChatBeanA, ChatBeanE and ChatBeanT take nothing and sit at the
 * leaves; the rest depend on them, on each other and on repositories, clients and a Context.
 * ChatBeanJ tops the largest chain, reaching down through ChatBeanK, ChatBeanI and the three beans
 * of package v, while ChatBeanB stands apart with its tracking and options beans and a
 * DispatcherProvider. A bean can only be built once every argument exists, so construction runs
 * from the leaves upward.
 */
package t

import android.content.Context
import chat.ChatConversation
import chat.ChatEnvelope
import chat.ChatEventHandler
import chat.ChatMessage
import com.melvinia.beacon.internal.data.local.db.ChatDatabase
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import com.melvinia.common.analytics.AnalyticsTracker
import com.melvinia.common.coroutines.DispatcherProvider
import session.ChatConfig
import session.ChatSession
import user.ChatUser
import v.VChatBeanA
import v.VChatBeanB
import v.VChatBeanD

// The chat domain's beans: each holds what its chatDomain definition passes.

class ChatBeanA

class ChatBeanE

class ChatBeanT

/**
 * The type, not the field name, tells which object is passed: here a ChatUser and a Context; clock
 * in ChatBeanR and optionStatusToStringMapper in ChatBeanM are likewise ChatBeanT.
 */
class ChatBeanF(private val avatarRepository: ChatUser, private val appIconResolver: Context)

class ChatBeanN(private val migrationHandler: ChatDatabase, private val clientConfiguration: ChatConfig)

class ChatBeanS(private val conversationRepository: ChatConversation, private val chatStateRepository: ChatSession)

class ChatBeanL(private val conversationRepository: ChatConversation, private val chatRepository: ChatMessage)

class ChatBeanU(private val conversationRepository: ChatConversation, private val chatRepository: ChatMessage)

class ChatBeanG(
    private val conversationRepository: ChatConversation,
    private val chatRepository: ChatMessage,
    private val upsertOptionFromConversationsUseCase: ChatBeanA,
    private val chatInitiateConfirmationOverlay: ChatBeanE
)

class ChatBeanO(
    private val newMessageSender: ChatApiClient,
    private val conversationRepository: ChatConversation,
    private val chatStateRepository: ChatSession
)

class ChatBeanP(
    private val chatStateRepository: ChatSession,
    private val inboxRepository: ChatConversation,
    private val hasAskedCustomerSatisfactionRepository: ChatBeanT
)

class ChatBeanQ(
    private val stateManager: ChatSession,
    private val behaviorManager: ChatBeanN,
    private val shouldOpenConversationRepository: ChatConversation,
    private val conversationInactivityUseCase: ChatBeanS,
    private val appConfigRepository: ChatConfig
)

class ChatBeanM(
    private val optionStatusToStringMapper: ChatBeanT,
    private val melviNiaCustomerRetriever: ChatUser,
    private val configurationRepository: ChatConfig
)

class ChatBeanH(
    private val newMessageSender: ChatApiClient,
    private val chatScreenRepository: ChatEnvelope,
    private val chatStateRepository: ChatSession,
    private val resolveErrorActionFromOptionsOrNull: ChatErrorHandler
)

class ChatBeanR(
    private val chatUseCase: ChatBeanU,
    private val newMessageSender: ChatApiClient,
    private val chatSubscriptionManager: ChatEventHandler,
    private val conversationRepository: ChatConversation,
    private val chatStateRepository: ChatSession,
    private val clock: ChatBeanT,
    private val deviceIdRetriever: ChatBeanA
)

class ChatBeanD(
    private val tracker: AnalyticsTracker,
    private val populateAppInformationUseCase: ChatBeanF,
    private val networkConnectivityRetriever: Context,
    private val chatRepository: ChatMessage
)

/**
 * Needs ChatBeanQ, which needs ChatBeanN and ChatBeanS, and ChatBeanP, which needs the leaf
 * ChatBeanT.
 */
class ChatBeanK(private val stateUseCase: ChatBeanQ, private val interactionUseCase: ChatBeanP)

/**
 * Gathers the four message beans O, H, R and G; R itself needs ChatBeanU and both leaves A and T.
 */
class ChatBeanI(
    private val sendUseCase: ChatBeanO,
    private val errorUseCase: ChatBeanH,
    private val subscribeUseCase: ChatBeanR,
    private val optionsUseCase: ChatBeanG
)

/**
 * Built last in its chain: the v beans need ChatBeanU, ChatBeanS and ChatBeanL, so those must be
 * built first.
 */
class ChatBeanJ(
    private val mainScreenState: VChatBeanA,
    private val composerState: VChatBeanB,
    private val trackingState: VChatBeanD,
    private val stateUseCase: ChatBeanK,
    private val messagesUseCase: ChatBeanI
)

class ChatBeanB(
    private val trackingUseCase: ChatBeanD,
    private val optionsUseCase: ChatBeanM,
    private val dispatcherProvider: DispatcherProvider
)

