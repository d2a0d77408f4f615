/*
 * Declares a Koin module, chatDomain, that tells the container how to build the chat objects.
 * Every entry is a factory, so each request builds a fresh instance and nothing is shared or
 * cached here. Each get() resolves a constructor argument by its type from all the modules loaded
 * together. That lookup runs only when the bean is requested, so a missing binding fails then and
 * not when the module is built. Only the last entry carries a qualifier, exposing the chat screen
 * component under a name and the MviViewModel type.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import com.melvinia.common.mvi.MviViewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import t.ChatBeanA
import t.ChatBeanB
import t.ChatBeanD
import t.ChatBeanE
import t.ChatBeanF
import t.ChatBeanG
import t.ChatBeanH
import t.ChatBeanI
import t.ChatBeanJ
import t.ChatBeanK
import t.ChatBeanL
import t.ChatBeanM
import t.ChatBeanN
import t.ChatBeanO
import t.ChatBeanP
import t.ChatBeanQ
import t.ChatBeanR
import t.ChatBeanS
import t.ChatBeanT
import t.ChatBeanU
import v.VChatBeanA
import v.VChatBeanB
import v.VChatBeanD

/**
 * Pass chatDomain to startKoin or loadKoinModules together with the modules that provide the
 * repositories, trackers, clock and scope used below. If one of those is absent, the failure shows
 * up only when a bean that needs it is first requested.
 */
val chatDomain =
    module {
        // Factories with no arguments still produce a new object on every injection, so two
        // consumers never hold the same instance.
        factory { ChatBeanA() }
        factory { ChatBeanE() }
        // Positional get() calls are matched to parameters by declared type alone. If two of these
        // parameters had the same type, they would receive the same definition unless a qualifier
        // were added.
        factory { ChatBeanJ(get(), get(), get(), get(), get()) }
        factory { ChatBeanI(get(), get(), get(), get()) }
        factory { ChatBeanK(get(), get()) }
        factory {
            // Named arguments here only label the constructor parameters; Koin still resolves each
            // one by its type, so renaming a parameter changes nothing in resolution.
            ChatBeanN(
                migrationHandler = get(),
                clientConfiguration = get(),
            )
        }
        factory { ChatBeanT() }
        factory {
            ChatBeanQ(
                stateManager = get(),
                behaviorManager = get(),
                shouldOpenConversationRepository = get(),
                conversationInactivityUseCase = get(),
                appConfigRepository = get(),
            )
        }
        factory {
            ChatBeanP(
                chatStateRepository = get(),
                inboxRepository = get(),
                hasAskedCustomerSatisfactionRepository = get(),
            )
        }
        factory {
            ChatBeanO(
                newMessageSender = get(),
                conversationRepository = get(),
                chatStateRepository = get(),
            )
        }
        factory {
            ChatBeanU(
                conversationRepository = get(),
                chatRepository = get(),
            )
        }
        factory {
            ChatBeanM(
                optionStatusToStringMapper = get(),
                melviNiaCustomerRetriever = get(),
                configurationRepository = get(),
            )
        }

        factory {
            VChatBeanA(
                chatUseCase = get(),
                processingStateUseCase = get(),
                unreadMessageUseCase = get(),
                unreadMessageOnMainScreenRepository = get(),
                scope = get(),
            )
        }
        factory {
            VChatBeanB(
                chatUseCase = get(),
                newMessageSender = get(),
                fileUploader = get(),
            )
        }
        factory {
            VChatBeanD(
                tracker = get(),
                chatUseCase = get(),
                featureFlagsProvider = get(),
                scope = get(),
            )
        }
        factory {
            ChatBeanF(
                avatarRepository = get(),
                appIconResolver = get(),
            )
        }
        factory {
            ChatBeanH(
                newMessageSender = get(),
                chatScreenRepository = get(),
                chatStateRepository = get(),
                resolveErrorActionFromOptionsOrNull = get(),
            )
        }
        factory { ChatBeanB(get(), get(), get()) }

        factory {
            ChatBeanG(
                conversationRepository = get(),
                chatRepository = get(),
                upsertOptionFromConversationsUseCase = get(),
                chatInitiateConfirmationOverlay = get(),
            )
        }
        factory {
            ChatBeanR(
                chatUseCase = get(),
                newMessageSender = get(),
                chatSubscriptionManager = get(),
                conversationRepository = get(),
                chatStateRepository = get(),
                clock = get(),
                deviceIdRetriever = get(),
            )
        }
        factory {
            ChatBeanS(
                conversationRepository = get(),
                chatStateRepository = get(),
            )
        }

        factory {
            ChatBeanD(
                tracker = get(),
                populateAppInformationUseCase = get(),
                networkConnectivityRetriever = get(),
                chatRepository = get(),
            )
        }
        factory {
            ChatBeanL(
                conversationRepository = get(),
                chatRepository = get(),
            )
        }
        // With MviViewModel as the type argument and a named qualifier, callers must ask for
        // get<MviViewModel>(named("CHAT_SCREEN")). A plain request for ChatScreenComponent finds
        // no definition. Other MviViewModel factories can coexist only under different names.
        factory<MviViewModel>(named("CHAT_SCREEN")) {
            ChatScreenComponent(
                getOptionUseCaseTracker = get(),
                interactionRepository = get(),
                tracker = get(),
                chatUseCase = get(),
                upsertOptionsFromMessagesUseCase = get(),
                sendFeedbackSurveyUseCase = get(),
                listOptionProcessor = get(),
                sendActionsTracker = get(),
                processCardActionUseCase = get(),
            )
        }
    }
