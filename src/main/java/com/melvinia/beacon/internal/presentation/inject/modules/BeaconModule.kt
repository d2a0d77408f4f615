/*
 * Builds the SDK's Koin module from a base URL and a logging flag. It holds singletons for texts,
 * colours, the Retrofit client and the API service made from it, the conversations repository,
 * dispatchers, a coroutine scope and analytics. It also holds two ReplyViewModel factories told
 * apart by qualifier. A caller asking for a ReplyViewModel must name the qualifier, and "message"
 * also needs a Boolean parameter.
 */
package com.melvinia.beacon.internal.presentation.inject.modules

import assets.ChatAssetReader
import com.melvinia.beacon.internal.data.remote.BeaconApiService
import com.melvinia.common.analytics.AnalyticsConfig
import com.melvinia.common.analytics.AnalyticsManager
import com.melvinia.common.analytics.AnalyticsTracker
import com.melvinia.common.coroutines.AppCoroutineScope
import com.melvinia.common.coroutines.DispatcherProvider
import data.ConversationsRepository
import android.content.Context
import com.melvinia.beacon.internal.presentation.ui.reply.ComposeReplyViewModel
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import resources.BeaconColors
import strings.StringResolver
import viewmodel.ReplyViewModel

/** The SDK's own bindings: texts, colours, the Beacon API, analytics and the screens' view models. */
internal fun beaconModule(baseUrl: String, logsEnabled: Boolean) = module {
    // Each area adds its own bindings below.
    single { StringResolver(androidContext()) }
    single { BeaconColors(androidContext()) }
    single {
        // Retrofit's builder throws when this single is first resolved if baseUrl is not a valid
        // URL or its path does not end in a slash.
        Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build()
    }
    single { get<Retrofit>().create(BeaconApiService::class.java) }
    single { ConversationsRepository(get(), androidContext()) }
    // Analytics and coroutines for the chat beans; the debug tracker only logs, so it tracks.
    single<DispatcherProvider> { DispatcherProvider.Default }
    single { AppCoroutineScope(get<DispatcherProvider>()) }
    // bind registers this same AnalyticsManager instance under AnalyticsTracker too, so both types
    // resolve to one object.
    single {
        AnalyticsManager.build(AnalyticsConfig(userOptedIn = true)) { enableLogs(logsEnabled) }
    } bind AnalyticsTracker::class
    single { ChatAssetReader() }
    viewModel<ReplyViewModel>(named("compose_reply")) {
        ComposeReplyViewModel(
            get(),
            androidContext().getSharedPreferences("hs_beacon_reply_drafts", Context.MODE_PRIVATE)
        )
    }
    // The parameter is destructured in order, so the caller must pass homeInBackStack with
    // parametersOf when it resolves this qualifier.
    viewModel<ReplyViewModel>(named("message")) { (homeInBackStack: Boolean) ->
        SendMessageViewModel(get(), homeInBackStack)
    }
}
