package com.melvinia.beacon.internal.presentation.inject.modules.chat

import com.melvinia.common.analytics.AnalyticsTracker
import com.melvinia.common.mvi.MviViewModel
import t.ChatBeanB
import t.ChatBeanD
import t.ChatBeanG
import t.ChatBeanH
import t.ChatBeanM
import t.ChatBeanP
import t.ChatBeanR
import t.ChatBeanU

/** The chat screen's view model, served as MviViewModel under "CHAT_SCREEN". */
class ChatScreenComponent(
    private val getOptionUseCaseTracker: ChatBeanM,
    private val interactionRepository: ChatBeanP,
    private val tracker: AnalyticsTracker,
    private val chatUseCase: ChatBeanU,
    private val upsertOptionsFromMessagesUseCase: ChatBeanG,
    private val sendFeedbackSurveyUseCase: ChatBeanH,
    private val listOptionProcessor: ChatBeanB,
    private val sendActionsTracker: ChatBeanD,
    private val processCardActionUseCase: ChatBeanR
) : MviViewModel()
