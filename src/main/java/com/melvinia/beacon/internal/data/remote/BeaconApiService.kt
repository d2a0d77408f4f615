/*
 * Retrofit definition of the Beacon API calls: form settings, paged conversation lists, a
 * conversation's threads, starting a conversation, replying, and uploading a file. Every call is a
 * suspend function, so it must run in a coroutine; it throws on an HTTP or parse failure instead
 * of returning an error value. upload returns a BeaconAttachment, while sendMessage and reply take
 * attachment ids.
 */
package com.melvinia.beacon.internal.data.remote

import com.melvinia.beacon.internal.domain.model.BeaconAttachment
import com.melvinia.beacon.internal.domain.model.ConversationApi
import com.melvinia.beacon.internal.domain.model.ConversationThreadsApi
import com.melvinia.beacon.internal.domain.model.ConversationsApi
import com.melvinia.beacon.internal.domain.model.FormSettingsApi
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/** The Beacon API. Lists of ids go as repeated fields, custom field values as `field[id]`. */
internal interface BeaconApiService {

    @GET("form")
    suspend fun formSettings(): FormSettingsApi

    @GET("conversations")
    suspend fun conversations(@Query("page") page: Int): ConversationsApi

    @GET("conversations/{id}/threads")
    suspend fun threads(@Path("id") conversationId: String, @Query("limit") limit: Int): ConversationThreadsApi

    /**
     * With FormUrlEncoded, a list field repeats its key: ids [a, b] send
     * attachment=a&attachment=b, and an empty list sends no attachment field.
     */
    @FormUrlEncoded
    @POST("conversations")
    suspend fun sendMessage(
        @Field("name") name: String,
        @Field("email") email: String,
        @Field("subject") subject: String,
        @Field("text") text: String,
        @Field("phone") phone: String,
        @Field("extra") extra: String,
        @FieldMap customFields: Map<String, String>,
        @Field("attachment") attachmentIds: List<String>
    ): ConversationApi

    @FormUrlEncoded
    @POST("conversations/{id}/threads")
    suspend fun reply(
        @Path("id") conversationId: String,
        @Field("text") text: String,
        @Field("attachment") attachmentIds: List<String>
    ): ConversationApi

    @Multipart
    @POST("attachments")
    suspend fun upload(@Part file: MultipartBody.Part): BeaconAttachment
}
