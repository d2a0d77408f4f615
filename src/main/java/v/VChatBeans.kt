/*
 * Three beans that combine t-package beans with a DAO, an API client, a tracker or a shared
 * coroutine scope; ChatBeanJ takes one of each.
 */
package v

import chat.ChatAttachment
import com.melvinia.beacon.internal.data.local.db.ChatEventDao
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.common.analytics.AnalyticsTracker
import com.melvinia.common.coroutines.AppCoroutineScope
import session.ChatConfig
import t.ChatBeanL
import t.ChatBeanS
import t.ChatBeanU

/**
 * Depends on three t beans, so ChatBeanU, ChatBeanS and ChatBeanL must exist before it.
 */
class VChatBeanA(
    private val chatUseCase: ChatBeanU,
    private val processingStateUseCase: ChatBeanS,
    private val unreadMessageUseCase: ChatBeanL,
    private val unreadMessageOnMainScreenRepository: ChatEventDao,
    private val scope: AppCoroutineScope
)

class VChatBeanB(
    private val chatUseCase: ChatBeanU,
    private val newMessageSender: ChatApiClient,
    private val fileUploader: ChatAttachment
)

class VChatBeanD(
    private val tracker: AnalyticsTracker,
    private val chatUseCase: ChatBeanU,
    private val featureFlagsProvider: ChatConfig,
    private val scope: AppCoroutineScope
)
