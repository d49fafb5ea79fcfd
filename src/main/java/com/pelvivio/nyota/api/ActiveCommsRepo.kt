/*
 * Holds the app's state for comms agencies, channels, radio bridges, incident hubs and chat. It
 * fills that state from LocalPersistenceService at construction and from the server through two
 * Retrofit interfaces called with blocking execute(). Callers read the state through copying
 * accessors such as agencies() and messages(), and learn of changes from the EventEmitter events
 * named in Events and from the radio, settings and incident hub listeners. The user token feeds
 * getAuthHeader and myUserId, so it has to be set before any authenticated call. Chat sends keep a
 * pending local copy until the server returns the stored message.
 */
package com.pelvivio.nyota.api

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log

import com.pelvivio.nyota.EventEmitter
import com.pelvivio.nyota.JWT
import com.pelvivio.nyota.api.requests.ReqBatchModifyChannelRoles
import com.pelvivio.nyota.api.requests.ReqCommsReservation
import com.pelvivio.nyota.api.requests.ReqRegisterForHubs
import com.pelvivio.nyota.api.requests.ReqSubscribeChannelActivityNotif
import com.pelvivio.nyota.api.requests.ReqSubscribeToneDetectionNotif
import com.pelvivio.nyota.api.requests.ReqTextChatMessage
import com.pelvivio.nyota.api.requests.ReqUnexpectedDisconnectNotifications
import com.pelvivio.nyota.api.requests.ReqUnsubscribeChannelToneDetectionNotif
import com.pelvivio.nyota.api.requests.ReqUpdateCanReceiveNotifications
import com.pelvivio.nyota.api.responses.ResActiveBridge
import com.pelvivio.nyota.api.responses.ResBatchReport
import com.pelvivio.nyota.api.responses.ResChatMessage
import com.pelvivio.nyota.api.responses.ResChatResponse
import com.pelvivio.nyota.api.responses.ResCommsAgency
import com.pelvivio.nyota.api.responses.ResCommsMember
import com.pelvivio.nyota.api.responses.ResCommsReservation
import com.pelvivio.nyota.api.responses.ResFailure
import com.pelvivio.nyota.api.responses.ResCurrentUpdateAttempt
import com.pelvivio.nyota.api.responses.ResIncidentHub
import com.pelvivio.nyota.api.responses.ResUser
import com.pelvivio.nyota.dataObjects.ActiveBridge
import com.pelvivio.nyota.dataObjects.AvailableChatMessage
import com.pelvivio.nyota.dataObjects.ChatMessage
import com.pelvivio.nyota.dataObjects.CommsAgency
import com.pelvivio.nyota.dataObjects.CommsChannel
import com.pelvivio.nyota.dataObjects.CommsMember
import com.pelvivio.nyota.dataObjects.CurrentUpdateAttempt
import com.pelvivio.nyota.dataObjects.IncidentHub
import com.pelvivio.nyota.dataObjects.LocalChatMessage
import com.pelvivio.nyota.dataObjects.LocalMediaMetadata
import com.pelvivio.nyota.dataObjects.ToneSelection
import com.pelvivio.nyota.dataObjects.User
import com.pelvivio.nyota.overlay.RadioCore
import com.pelvivio.nyota.persistence.LocalPersistenceService
import com.pelvivio.nyota.util.AudioDebugModeUtil
import com.google.gson.Gson

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.time.Instant
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.Optional
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer
import java.util.stream.Collectors

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Takes the app's SharedPreferences, which hold the endpoint, tokens, debug settings and
 * per-channel tone flags, and uses the Context only to reach the LocalPersistenceService instance.
 * Methods that call execute() block the calling thread. In init, persisted data is requested
 * before the tokens are read.
 */
class ActiveCommsRepo(private val preferences: SharedPreferences, appContext: Context) : EventEmitter<Any>() {
    private val TAG = "ActiveCommsRepo"

    /**
     * Preference keys: the endpoint key survives clear(), while clear() removes both token keys.
     */
    private val PROPERTY_ACTIVECOMMS_ENDPOINT = "activecomms_endpoint"
    private val PROPERTY_USER_TOKEN = "activecomms_user_token"
    private val PROPERTY_XMPP_TOKEN = "activecomms_xmpp_token"

    /**
     * These debug settings are read and written only while isSuperuser holds, and clear() resets
     * both.
     */
    private val PROPERTY_AUDIO_DEBUG_MODE_ENABLED = "activecomms_audio_debug_mode_enabled"
    private val PROPERTY_AUDIO_DEBUG_MODE_ADDRESS = "activecomms_audio_debug_mode_address"

    /**
     * Set from the stored preference in init or by provideUserToken, and set to null by clear().
     * getAuthHeader throws while it is null, so every call that builds an auth header fails until
     * a token is provided.
     */
    private var userToken: JWT?
    private var xmppToken: JWT?
    private val pinnedChannelIds: MutableSet<String> = HashSet()

    /**
     * Names of the events fired over the EventEmitter by this class.
     */
    object Events {
        /**
         * This event is fired when the list of comms agencies is updated.
         */
        @JvmField var agenciesUpdated = "agenciesUpdated"
        // Emitted with a null payload by loadMyUser and setDisconnectNotifications, on failure as
        // well as on success.
        @JvmField var userUpdated = "userUpdated"
        // Emitted with the JWT, which may be null, by provideXMPPToken, and by init when the
        // stored token has not yet expired.
        @JvmField var xmppTokenUpdated = "xmppTokenUpdated"
        // Emitted with the changed CommsChannel after its tone selections or its alert unmuting
        // flag are stored.
        @JvmField var toneDetectionSettingsUpdated = "toneDetectionSettingsUpdated"
    }

    /**
     * Taken from the user token's sub in init and in provideUserToken. Without a token it is null,
     * and loadMyUser then only emits userUpdated.
     */
    private var myUserId: String? = null
    /**
     * Holds only the unexpected-disconnect flag loaded from storage or from the server. It is
     * replaced through setMyUser, which also refreshes the radio and settings listeners.
     */
    private var myUser: User? = null

    /**
     * True only when a user token is present and its su value equals 1; a null token gives false.
     */
    val isSuperuser: Boolean
        get() = userToken?.su == 1

    /**
     * Non-superusers get an empty string whatever address is stored.
     */
    fun audioDebugModeAddress(): String {
        return if (isSuperuser) {
            preferences.getString(PROPERTY_AUDIO_DEBUG_MODE_ADDRESS, "")!!
        } else {
            ""
        }
    }

    /**
     * Ignored for non-superusers, so a write made before the user token arrives is dropped.
     */
    fun setAudioDebugModeAddress(address: String) {
        if (!isSuperuser) return
        val editor = preferences.edit()
        editor.putString(PROPERTY_AUDIO_DEBUG_MODE_ADDRESS, address)
        editor.apply()
    }

    /**
     * Both the superuser check and the stored flag must hold. getChannelsCanJoin and
     * getChannelById switch to AudioDebugModeUtil channels when this returns true.
     */
    fun audioDebugModeEnabled(): Boolean {
        return isSuperuser && preferences.getBoolean(PROPERTY_AUDIO_DEBUG_MODE_ENABLED, false)
    }

    /**
     * Ignored unless isSuperuser holds. apply() writes to disk in the background, but the
     * in-memory value is visible at once.
     */
    fun setAudioDebugModeEnabled(enabled: Boolean) {
        if (!isSuperuser) return
        val editor = preferences.edit()
        editor.putBoolean(PROPERTY_AUDIO_DEBUG_MODE_ENABLED, enabled)
        editor.apply()
    }

    /**
     * Builds the Authorization header from the token's string form. With no token it throws
     * UNAUTHORIZED_ERROR, which callers either pass on or log like any other failure.
     */
    @Throws(ActiveCommsApiException::class)
    fun getAuthHeader(): String {
        return if (userToken == null) throw ActiveCommsApiException("No user token to authenticate request",
                ActiveCommsApiException.UNAUTHORIZED_ERROR) else "Bearer $userToken"
    }

    /*
     * Remote call methods
     */
    interface ActiveCommsApi {
        /**
         * Paths that start with a slash resolve against the host root of the base URL, while the
         * relative paths in this interface resolve under the base URL's path, so the two kinds
         * diverge once the endpoint carries a path.
         */
        @GET("/v1/radio-bridges")
        fun getActiveBridgesFromMac(@Header("Authorization") authHeader: String, @Query("mac") mac: String): Call<ApiResponse<ArrayList<ResActiveBridge>>>

        /**
         * reloadData passes the valid configuration ids of my admin agencies joined by commas, for
         * example "4,9".
         */
        @GET("/v1/radio-bridges")
        fun getActiveBridgesFromConfigurations(@Header("Authorization") authHeader: String, @Query("radio_bridge_configuration_ids") accountRadioBridgeConfigurationIds: String): Call<ApiResponse<ArrayList<ResActiveBridge>>>

        /**
         * Returns the agencies visible to the token; reloadData turns each entry into a
         * CommsAgency.
         */
        @GET("v2/agencies")
        fun getAgencies(@Header("Authorization") authHeader: String): Call<ApiResponse<ArrayList<ResCommsAgency>>>

        /**
         * Filtered by account agency id; fetchSingleAgencyByAccountAgencyId uses only the first
         * entry returned.
         */
        @GET("v2/agencies")
        fun getAgencyByAccountAgencyId(@Header("Authorization") authHeader: String, @Query("account_agency_ids") accountAgencyId: String): Call<ApiResponse<ArrayList<ResCommsAgency>>>

        /**
         * Used by getMutedMembersInChannel, which first resolves agencyId locally from the
         * channel.
         */
        @GET("v1/agencies/{agencyId}/channels/{channelId}/muted-members")
        fun getMutedMembers(@Header("Authorization") authHeader: String, @Path(value = "agencyId") agencyId: String?, @Path(value = "channelId") channelId: String?): Call<ApiResponse<List<ResCommsMember>>>

        /**
         * The result may be null; fetchCurrentUpdateAttemptForMac then passes null to its success
         * callback.
         */
        @GET("/v1/radio-bridges/{mac}/current-update-attempt")
        fun getCurrentUpdateAttempt(@Header("Authorization") authHeader: String, @Path(value = "mac") mac: String): Call<ApiResponse<ResCurrentUpdateAttempt>>

        /**
         * loadMyUser keeps only unexpectedDisconnectNotifications from the result in memory and
         * persists the whole ResUser.
         */
        @GET("v1/users/{userId}")
        fun getUserById(@Header("Authorization") authHeader: String, @Path(value = "userId") userId: String?): Call<ApiResponse<ResUser>>

        /**
         * The body carries my member id in the channel's agency and the device id passed by the
         * caller.
         */
        @POST("v1/agencies/{agencyId}/channels/{channelId}/reservations")
        fun makeReservation(@Header("Authorization") authHeader: String, @Path(value = "agencyId") agencyId: String?, @Path(value = "channelId") channelId: String?, @Body reservationRequest: ReqCommsReservation): Call<ApiResponse<ResCommsReservation>>

        @POST("v1/agencies/{agencyId}/channels/{channelId}/mute/{memberId}")
        fun muteMemberInChannel(@Header("Authorization") authHeader: String, @Path(value = "agencyId") agencyId: String?, @Path(value = "channelId") channelId: String?, @Path(value = "memberId") memberId: String?): Call<ApiResponse<Any>>

        /**
         * requestRemoteUpdate checks only the HTTP status of this call and never reads the body.
         */
        @POST("/v1/radio-bridges/{mac}/request-update")
        fun requestRemoteUpdate(@Header("Authorization") authHeader: String, @Path(value = "mac") mac: String): Call<ApiResponse<Any>>

        /**
         * setDisconnectNotifications skips this PUT when the cached flag already matches the
         * requested value.
         */
        @PUT("v1/users/{userId}/unexpected_disconnect_notifications")
        fun setUnexpectedDisconnectNotifications(@Header("Authorization") authHeader: String, @Path(value = "userId") userId: String?, @Body unexpectedDisconnectNotifications: ReqUnexpectedDisconnectNotifications): Call<ApiResponse<Any>>

        /**
         * Admin-only route: the caller checks myMember.admin and returns without a request for
         * non-admins.
         */
        @POST("v1/agencies/{agencyId}/members/{memberId}/subscribe/radio-bridge-events")
        fun subscribeToActiveBridgeEvents(@Header("Authorization") authHeader: String, @Path(value = "agencyId") agencyId: String?, @Path(value = "memberId") memberId: String?): Call<ApiResponse<Any>>

        @POST("v1/agencies/{agencyId}/members/{memberId}/subscribe")
        fun subscribeToChannelActivityNotifications(@Header("Authorization") authHeader: String, @Path(value = "agencyId") agencyId: String?, @Path(value = "memberId") memberId: String?, @Body subscribeChannelActivityNotif: ReqSubscribeChannelActivityNotif?): Call<ApiResponse<Any>>

        @POST("v1/agencies/{agencyId}/members/{memberId}/subscribe/chat-message-events")
        fun subscribeToIHChatMessageEvents(@Header("Authorization") authHeader: String, @Path(value = "agencyId") agencyId: String?, @Path(value = "memberId") memberId: String?): Call<ApiResponse<Any>>

        @POST("v2/agencies/{agencyId}/members/{memberId}/toneNotifications/subscribe")
        fun subscribeToToneDetectionNotifications(@Header("Authorization") authHeader: String, @Path(value = "agencyId") agencyId: String?, @Path(value = "memberId") memberId: String?, @Body subscribeToneDetectionNotif: ReqSubscribeToneDetectionNotif?): Call<ApiResponse<Any>>

        @POST("v1/agencies/{agencyId}/channels/{channelId}/unmute/{memberId}")
        fun unmuteMemberInChannel(@Header("Authorization") authHeader: String, @Path(value = "agencyId") agencyId: String?, @Path(value = "channelId") channelId: String?, @Path(value = "memberId") memberId: String?): Call<ApiResponse<Any>>

        @POST("v1/agencies/{agencyId}/members/{memberId}/unsubscribe/radio-bridge-events")
        fun unsubscribeFromActiveBridgeEvents(@Header("Authorization") authHeader: String, @Path(value = "agencyId") agencyId: String?, @Path(value = "memberId") memberId: String?): Call<ApiResponse<Any>>

        @POST("v1/agencies/{agencyId}/members/{memberId}/unsubscribe")
        fun unsubscribeFromChannelActivityNotifications(@Header("Authorization") authHeader: String, @Path(value = "agencyId") agencyId: String?, @Path(value = "memberId") memberId: String?, @Body unsubscribeChannelActivityNotif: ReqSubscribeChannelActivityNotif?): Call<ApiResponse<Any>>

        /**
         * Shares its path with unsubscribeFromChannelActivityNotifications; only the body differs,
         * listing both channel ids and tone ids.
         */
        @POST("v1/agencies/{agencyId}/members/{memberId}/unsubscribe")
        fun unsubscribeFromChannelToneDetectionNotifications(@Header("Authorization") authHeader: String, @Path(value = "agencyId") agencyId: String?, @Path(value = "memberId") memberId: String?, @Body unsubscribeChannelToneDetectionNotif: ReqUnsubscribeChannelToneDetectionNotif): Call<ApiResponse<Any>>

        @POST("v1/agencies/{agencyId}/members/{memberId}/unsubscribe/chat-message-events")
        fun unsubscribeFromIHChatMessageEvents(@Header("Authorization") authHeader: String, @Path(value = "agencyId") agencyId: String?, @Path(value = "memberId") memberId: String?): Call<ApiResponse<Any>>

        /**
         * The v2 tone routes use the same ReqSubscribeToneDetectionNotif body for subscribe and
         * for unsubscribe.
         */
        @POST("v2/agencies/{agencyId}/members/{memberId}/toneNotifications/unsubscribe")
        fun unsubscribeFromToneDetectionNotifications(@Header("Authorization") authHeader: String, @Path(value = "agencyId") agencyId: String?, @Path(value = "memberId") memberId: String?, @Body unsubscribeToneDetectionNotif: ReqSubscribeToneDetectionNotif?): Call<ApiResponse<Any>>

        @POST("v1/agencies/{agencyId}/members/{memberId}/notifications")
        fun updateCanReceiveNotifications(@Header("Authorization") authHeader: String, @Path(value = "agencyId") agencyId: String?, @Path(value = "memberId") memberId: String?, @Body canReceiveNotifications: ReqUpdateCanReceiveNotifications): Call<ApiResponse<Any>>

        /**
         * The token string comes back in result, and fetchXmppToken wraps it in a JWT.
         */
        @POST("v1/user/generate-xmpp-token")
        fun generateXmppToken(@Header("Authorization") authHeader: String): Call<ApiResponse<String>>

        /**
         * The result is a report whose failures list setChannelRoles inspects.
         */
        @PUT("v1/agencies/{agencyId}/channels/{channelId}/channel-roles")
        fun batchModifyChannelRoles(@Header("Authorization") authHeader: String, @Path(value = "agencyId") agencyId: String, @Path(value = "channelId") channelId: String, @Body request: ReqBatchModifyChannelRoles): Call<ApiResponse<ResBatchReport>>
    }

    /**
     * Instantiated twice in init: incidentHubApi uses the Gson converter for the JSON routes, and
     * incidentHubDownloadApi has no converter and serves the streamed ResponseBody routes.
     */
    interface IncidentHubApi {
        @POST("v1/incident-hubs/register")
        fun registerForIncidentHubs(@Header("Authorization") authHeader: String, @Body registerRequest: ReqRegisterForHubs): Call<ApiResponse<List<ResIncidentHub>>>

        /**
         * getChatMessages always sends 0 here and makes no further requests with other ids.
         */
        @GET("v1/incident-hubs/{hubId}/messages")
        fun getMessages(@Header("Authorization") authHeader: String, @Path("hubId") hubId: String, @Query("starting_pagination_id") startingPaginationId: Int): Call<ApiResponse<ResChatResponse>>

        @POST("v1/incident-hubs/{hubId}/text")
        fun sendTextMessage(@Header("Authorization") authHeader: String, @Path("hubId") hubId: String, @Body requestBody: ReqTextChatMessage): Call<ApiResponse<ResChatMessage>>

        @POST("v1/incident-hubs/{hubId}/media")
        fun sendRichMediaMessage(
            @Header("Authorization") authHeader: String,
            @Header("Content-Type") contentType: String,
            @Header("Content-Length") contentLength: Long,
            @Path("hubId") hubId: String,
            @Query("file") name: String,
            @Query("thumbnail_aspect_ratio") aspectRatio: Float?,
            @Body requestBody: RequestBody): Call<ApiResponse<ResChatMessage>>

        @Streaming
        @GET
        fun downloadMedia(@Header("Authorization") authHeader: String, @Url url: String): Call<ResponseBody>

        /**
         * The same download without an Authorization header; downloadThumbnail uses this overload.
         */
        @Streaming
        @GET
        fun downloadMedia(@Url url: String): Call<ResponseBody>
    }

    /**
     * Base API response class
     * results contains the actual response
     */
    class ApiResponse<T> {
        // The code will be an error code if success is false, for example "ACTIVECOMMS_API_CANNOT_MUTE_SELF_ERROR"
        @JvmField var code: String? = null
        /**
         * Server text; ActiveCommsApiException copies it together with code.
         */
        @JvmField var message: String? = null
        /**
         * Defaults to false, so a body whose JSON lacks the field counts as a failure.
         */
        @JvmField var success = false
        /**
         * Typed by the interface method. convertToApiError reads error bodies with the raw
         * ApiResponse class, so result is not converted to a typed value there.
         */
        @JvmField var result: T? = null
    }

    /**
     * Carries an error code and a message. Codes come from ApiResponse.code, from the constants
     * below, or from literals raised in this class such as LOCAL_ENTITY_NOT_FOUND_ERROR and
     * API_ERROR_UNKNOWN.
     */
    class ActiveCommsApiException : Exception {
        var code: String? = null
        override var message: String? = null

        constructor(message: String?, code: String?) {
            this.code = code
            this.message = message
        }

        /**
         * Copies code and message from a failed body and ignores result.
         */
        constructor(apiResponse: ApiResponse<*>) {
            code = apiResponse.code
            message = apiResponse.message
        }

        companion object {
            @JvmField var CANNOT_MUTE_SELF_ERROR = "ACTIVECOMMS_API_CANNOT_MUTE_SELF_ERROR"
            @JvmField var CANNOT_UNMUTE_SELF_ERROR = "ACTIVECOMMS_API_CANNOT_UNMUTE_SELF_ERROR"
            /**
             * Raised by getChatMessages when a non-API exception, such as an IOException from
             * execute(), interrupts the fetch.
             */
            @JvmField var CONNECTION_ERROR = "LOCAL_CONNECTION_ERROR"

            //This is a list of the standard 4xx response codes we may expect from the server
            @JvmField var ENTITY_NOT_FOUND_ERROR = "ACTIVECOMMS_API_ENTITY_NOT_FOUND_ERROR"
            /**
             * Also raised locally by getAuthHeader when no user token is held.
             */
            @JvmField var UNAUTHORIZED_ERROR = "HTTP_API_UNAUTHORIZED"
            @JvmField var INVALID_REQUEST_ERROR = "HTTP_API_INVALID_REQUEST"
            @JvmField var UNSUPPORTED_MEDIA_TYPE_ERROR = "HTTP_API_UNSUPPORTED_MEDIA_TYPE"
            /**
             * loadMyUser compares ApiResponse.code with this value to treat a missing user like a
             * 404. The fetch methods also raise it locally for an empty result or an unmatched
             * bridge.
             */
            @JvmField var NOT_FOUND_ERROR = "HTTP_API_NOT_FOUND"
            /**
             * createRichMediaMessage raises this with the file size in whole megabytes as the
             * message.
             */
            @JvmField var PAYLOAD_TOO_LARGE_ERROR = "HTTP_API_PAYLOAD_TOO_LARGE"
        }
    }

    /**
     * The current base URL, replaced only by provideUrl.
     */
    private var url: String
    /**
     * Kept so that convertToApiError can reuse its Gson converter for error bodies.
     */
    private var retrofit: Retrofit
    private var activeCommsApi: ActiveCommsApi
    private var incidentHubApi: IncidentHubApi
    private val incidentHubDownloadApi: IncidentHubApi

    /**
     * setAgencies replaces this list as a whole, while fetchSingleAgencyByAccountAgencyId edits it
     * in place.
     */
    private var _agencies: MutableList<CommsAgency>
    /**
     * Returns a shallow copy: the list is new, but the CommsAgency objects are shared. Edits to an
     * agency's channels made through the copy therefore reach the stored agencies.
     */
    fun agencies(): ArrayList<CommsAgency> {
        return if (_agencies == null) {
            ArrayList()
        } else ArrayList(_agencies)
        //copy to avoid accidental mutation while allowing null safety
    }

    private val localPersistence: LocalPersistenceService
    /**
     * Blocks re-entry into reloadData on its own thread. Only reloadData sets or clears it.
     */
    private var loadingData = false
    /**
     * Always replaced with a new list rather than edited, so a list returned by incidentHubs()
     * does not change under its reader.
     */
    private var _incidentHubs: ArrayList<IncidentHub>
    fun incidentHubs(): ArrayList<IncidentHub> {
        return ArrayList(_incidentHubs)
    }

    /**
     * Maps chat room id to server messages. cacheAvailableChatMessage writes it under messagesLock
     * and swaps in a new list per room instead of editing the old list.
     */
    private var _messages: HashMap<String, ArrayList<AvailableChatMessage>>
    private val messagesLock = Any()
    /**
     * Copies the map under the lock. The lists inside are shared with the stored map, but
     * cacheAvailableChatMessage does not edit them in place.
     */
    fun messages(): HashMap<String, ArrayList<AvailableChatMessage>> {
        return synchronized(messagesLock) { HashMap(_messages) }
    }

    /**
     * Maps chat room id to messages the server has not yet accepted. Access to it does not take
     * messagesLock.
     */
    private val _localMessages: HashMap<String, ArrayList<LocalChatMessage>>
    /**
     * Shallow copy: deleteLocalMessage removes from a list obtained here, and that list is the
     * same object held in the stored map.
     */
    fun localMessages(): HashMap<String, ArrayList<LocalChatMessage>> {
        return HashMap(_localMessages)
    }

    /**
     * Maps a local message id to its running upload call so that cancelUpload can reach it.
     * sendRichMediaMessage removes the entry whether the upload succeeds or fails.
     */
    private val ongoingUploads = HashMap<String, Call<ApiResponse<ResChatMessage>>>()
    /**
     * Server bridge records, combined with agencies in activeBridges(). As a copy-on-write list,
     * iteration sees a snapshot while fetchActiveBridgeByMac replaces entries by index.
     */
    private var resBridges: CopyOnWriteArrayList<ResActiveBridge>

    /**
     * Builds the network clients, creates empty containers, asks persistence for stored data, and
     * reads the tokens last. The agency, hub and bridge callbacks fill their container only while
     * it is still empty, so a server result already in place is not overwritten. Pinned ids are
     * replaced outright, and local messages are merged.
     */
    init {
        // The stored endpoint takes precedence over the built-in default; provideUrl writes that
        // preference.
        url = preferences.getString(PROPERTY_ACTIVECOMMS_ENDPOINT, "https://api.example")!!
        val builder = Retrofit.Builder()
            .baseUrl(url)
        val converterFactory = GsonConverterFactory.create(Gson())
        builder.addConverterFactory(converterFactory)
        retrofit = builder.build()
        // media downloads use a retrofit instance without the gson converter
        val downloadRetrofit = Retrofit.Builder()
            .baseUrl(url)
            .build()
        activeCommsApi = retrofit.create(ActiveCommsApi::class.java)
        incidentHubApi = retrofit.create(IncidentHubApi::class.java)
        incidentHubDownloadApi = downloadRetrofit.create(IncidentHubApi::class.java)
        _agencies = ArrayList()
        _incidentHubs = ArrayList()
        _messages = HashMap()
        _localMessages = HashMap()
        resBridges = CopyOnWriteArrayList()
        localPersistence = LocalPersistenceService.getInstance(appContext)
        // Each CommsAgency receives myUserId as it stands when the callback runs, which is null if
        // the callback runs before the token is read further down. reloadData later rebuilds the
        // agencies with the user id.
        localPersistence.getAgencies { resAgencies ->
            if (agencies().isEmpty()) {
                val loadedAgencies = ArrayList<CommsAgency>()
                for (resCommsAgency in resAgencies) {
                    // Ignore any broken radio bridge configs
                    resCommsAgency.radioBridgeConfigurations.removeIf { !it.valid }
                    loadedAgencies.add(CommsAgency(resCommsAgency, this.myUserId, this.preferences))
                }
                // Passes fromPersistence as true in the dataRefreshed call to RadioCore, marking
                // the data as coming from storage.
                setAgencies(loadedAgencies, true)
            }
        }
        // Stored pending messages are grouped by chat room, and equal messages within a room
        // collapse to the last one read.
        localPersistence.getAllLocalMessages { storedMessages ->
            for (storedMessage in storedMessages) {
                val messagesForHub = _localMessages[storedMessage.chatRoomId] ?: ArrayList()
                _localMessages[storedMessage.chatRoomId] = deduplicateAddMessageToArray(messagesForHub, storedMessage)
            }
        }
        localPersistence.getAllIncidentHubs { hubs ->
            if (incidentHubs().isEmpty()) {
                _incidentHubs = ArrayList(hubs)
            }
        }
        // getChannelsCanJoin reads this set to set isPinned on the channels it returns.
        localPersistence.getPinnedChannels { channelIds ->
            pinnedChannelIds.clear()
            pinnedChannelIds.addAll(channelIds)
        }
        localPersistence.getActiveBridges { bridges ->
            if (resBridges.isEmpty()) {
                resBridges.addAll(bridges)
            }
        }

        val userTokenString = preferences.getString(PROPERTY_USER_TOKEN, null)
        // A stored token string is parsed again into a JWT. With no stored value there is no token
        // and no user is loaded.
        userToken = if (userTokenString != null) JWT(userTokenString, false) else null
        val loadedUserToken = userToken
        if (loadedUserToken != null) {
            myUserId = loadedUserToken.sub
            // The stored user restores only the disconnect flag; a null result leaves myUser
            // unset.
            localPersistence.loadUser(myUserId ?: "") { resUser ->
                if (resUser != null) {
                    val storedUser = User()
                    // == true turns a null flag into false.
                    storedUser.unexpectedDisconnectNotifications = resUser.unexpectedDisconnectNotifications == true
                    setMyUser(storedUser)
                }
            }
        }

        val xmppTokenString = preferences.getString(PROPERTY_XMPP_TOKEN, null)
        xmppToken = if (xmppTokenString != null) JWT(xmppTokenString, true) else null
        val loadedXmppToken = xmppToken
        // The stored XMPP token is reused while its expiry lies in the future: an expirationMs
        // 60000 ms ahead of now leaves 60000 > 0 and causes an immediate emit. Otherwise a fresh
        // token is fetched on a new thread, because fetchXmppToken blocks.
        if (loadedXmppToken != null && loadedXmppToken.expirationMs - System.currentTimeMillis() > 0) {
            emit(loadedXmppToken, Events.xmppTokenUpdated)
        } else {
            Thread { this.fetchXmppToken() }.start()
        }
    }

    /**
     * Recomputed on every call from the bridge records and a fresh copy of the agencies. No
     * bridges or no agencies gives an empty list.
     */
    fun activeBridges(): ArrayList<ActiveBridge> {
        return mapBridgesToAgencies(resBridges, agencies())
    }

    fun setIncidentHubDataListener(listener: IncidentHubDataListener?) {
        incidentHubDataListener = listener
    }

    /**
     * These methods are called directly on the thread that made the change; nothing in this class
     * posts them to the main thread.
     */
    interface IncidentHubDataListener {
        fun messagesUpdated()
        fun incidentHubUpdated(hub: IncidentHub)
        fun incidentHubsUpdated(incidentHubs: ArrayList<IncidentHub>)
    }
    private var incidentHubDataListener: IncidentHubDataListener? = null

    /**
     * When agencies are already loaded, registering a listener triggers dataRefreshed(true, true)
     * at once. The stored listener is used as a RadioCore.
     */
    fun setRadioDataListener(listener: RadioDataListener?) {
        radioDataListener = listener
        if (agencies().isNotEmpty()) {
            (radioDataListener as RadioCore).dataRefreshed(true, true)
        }
    }

    /**
     * A marker type; this class calls RadioCore methods on the stored listener.
     */
    interface RadioDataListener
    private var radioDataListener: RadioDataListener? = null

    fun setSettingsDataListener(listener: SettingsDataListener?) {
        settingsDataListener = listener
    }

    interface SettingsDataListener {
        fun dataRefreshed()
    }

    private var settingsDataListener: SettingsDataListener? = null

    /**
     * True as soon as one agency's member of mine can join channels. False with no agencies or
     * with no member of mine in any of them.
     */
    fun hasACommsLicense(): Boolean {
        for (commsAgency in agencies()) {
            val myMember = commsAgency.myMember
            if (myMember != null && myMember.canJoinChannels) return true
        }
        return false
    }

    /**
     * Passes a refresh on to the listeners. RadioCore gets the license change and the source flag,
     * and the settings listener gets a bare refresh. The incident hub listener is involved only
     * when agencies changed, because sender names are taken from agency members.
     */
    fun notifyDataRefreshed(hasCommsLicenseChanged: Boolean, agenciesChanged: Boolean, fromPersistence: Boolean) {
        if (radioDataListener != null) {
            (radioDataListener as RadioCore).dataRefreshed(hasCommsLicenseChanged, fromPersistence)
        }
        if (settingsDataListener != null) {
            settingsDataListener!!.dataRefreshed()
        }
        if (incidentHubDataListener != null && agenciesChanged) {
            // messages() copies the map on every call, so this lookup reads a fresh copy, and a
            // missing room is skipped.
            for (key in messages().keys) {
                val messagesForRoom = messages()[key] ?: continue
                val incidentHub = incidentHubForChatRoom(key) ?: continue
                // A room whose hub has no loaded agency is skipped.
                val updatedMessages = try {
                    setMemberNameForMessages(incidentHub, messagesForRoom)
                } catch (e: ActiveCommsApiException) {
                    continue
                }
                // Re-caches only rooms whose sender names changed, with no per-message
                // notification, then tells the listener once per such room.
                if (updatedMessages){
                    messagesForRoom.forEach {
                        cacheAvailableChatMessage(it, false)
                    }
                    incidentHubDataListener?.messagesUpdated()
                }
            }
        }
    }

    /**
     * Parses an error body with the shared Gson converter. For example, a non-2xx body
     * {"success":false,"code":"X","message":"m"} becomes an exception with code X and message m. A
     * missing error body or a failed parse yields UNKNOWN_ERROR.
     */
    fun convertToApiError(retrofitResponse: Response<*>): ActiveCommsApiException {
        val converter: Converter<ResponseBody, ApiResponse<*>> = retrofit.responseBodyConverter(
            ApiResponse::class.java,
            arrayOfNulls(0)
        )
        try {
            // Retrofit's errorBody() is null for 2xx responses, so a caller that arrives here with
            // a 2xx status and a null body lands in the NullPointerException branch.
            val errorResponse: ApiResponse<*>? = converter.convert(retrofitResponse.errorBody()!!)
            errorResponse ?: throw IOException("Conversion failed")

            return ActiveCommsApiException(errorResponse)
        } catch (e: IOException) {
            return ActiveCommsApiException("Null API response", "UNKNOWN_ERROR")
        } catch (e: NullPointerException) {
            return ActiveCommsApiException("Null API response", "UNKNOWN_ERROR")
        }
    }

    /**
     * Returns a hub whose chatRoomId equals the id, or null when none does.
     */
    fun incidentHubForChatRoom(chatRoomId: String): IncidentHub? {
        return incidentHubs().stream().filter { incidentHub: IncidentHub -> incidentHub.chatRoomId.equals(chatRoomId) }.findAny().orElse(null)
    }

    /**
     * Compares the license before and after the swap. For example, no agency granting
     * canJoinChannels before and one granting it after gives true. agenciesUpdated is emitted
     * before the listeners are refreshed.
     */
    fun setAgencies(newAgencies: ArrayList<CommsAgency>, fromPersistence: Boolean) {
        val hasACommsLicenseBefore = hasACommsLicense()
        _agencies = newAgencies
        emit(null, Events.agenciesUpdated)
        notifyDataRefreshed(hasACommsLicenseBefore != hasACommsLicense(), true, fromPersistence)
    }

    /**
     * A linear search over a copy. A null id matches nothing, because equals against null is
     * false.
     */
    fun getAgencyById(agencyId: String?): CommsAgency? {
        for (agency in agencies()) {
            if (agency.id.equals(agencyId)) {
                return agency
            }
        }
        return null
    }

    /**
     * Returns the first agency whose channel list holds the id, or an empty Optional when none
     * does.
     */
    fun getAgencyByChannelId(channelId: String): Optional<CommsAgency> {
        return agencies().stream().filter {
                commsAgency: CommsAgency? -> commsAgency!!.channels.stream().anyMatch{
                channel: CommsChannel? -> channel!!.id.equals(channelId)
        }

        }.findFirst()
    }

    /**
     * Debug channels belong to no agency, so the first loaded agency's member is returned for
     * them. Otherwise it returns the member of the agency that owns the channel, or null.
     */
    fun getMyMemberForChannel(channel: CommsChannel): CommsMember? {
        if (channel is AudioDebugModeUtil.AudioDebugChannel && agencies().isNotEmpty()) {
            val agency = agencies()[0]
            return agency?.myMember
        }
        return getAgencyByChannelId(channel.id).map { commsAgency: CommsAgency? -> commsAgency!!.myMember }.orElse(null)
    }

    /**
     * Matches accountAgencyId, not id; the first match wins.
     */
    fun getCommsAgencyFromAccountId(agencyAccountUUID: String?): CommsAgency? {
        for (commsAgency in agencies()) {
            if (commsAgency.accountAgencyId.equals(agencyAccountUUID)) return commsAgency
        }
        return null
    }

    /**
     * In audio debug mode the debug channels replace the agency channels entirely. isPinned is
     * written onto the returned channel objects, taken from the pinned id set.
     */
    fun getChannelsCanJoin(): ArrayList<CommsChannel> {
        if (audioDebugModeEnabled()) return AudioDebugModeUtil.channels()
        val channels = ArrayList<CommsChannel>()
        for (agency in agencies()) {
            channels.addAll(agency.channelsCanJoin())
        }
        // mark every channel as pinned or not
        for (channel in channels) channel.isPinned = pinnedChannelIds.stream().anyMatch { id -> id.equals(channel.id) }
        return channels
    }

    /**
     * A null id returns null at once. In debug mode only the debug channels are searched.
     */
    fun getChannelById(channelId: String?): CommsChannel? {
        if (channelId == null) return null
        if (audioDebugModeEnabled()) return AudioDebugModeUtil.channels().stream().filter { c: CommsChannel? -> c!!.id.equals(channelId) }.findFirst().orElse(null)
        for (agency in agencies()) {
            val channelOptional = agency.channels.stream().filter { c: CommsChannel? -> c!!.id.equals(channelId) }.findFirst()
            if (channelOptional.isPresent) {
                return channelOptional.get()
            }
        }
        return null
    }

    /**
     * Blocking: every Retrofit call here uses execute(), so this must run off the main thread. The
     * order is agencies, then user, then bridges. The bridge query needs the admin agencies from
     * the list set just before it. A call made while another thread reloads waits for it and then
     * reloads again, so a change made meanwhile is read back.
     */
    @Synchronized
    fun reloadData() {
        if (loadingData)  return

        // loadingData makes a nested call (from a listener on this thread) return at once. It is set
        // back to false at the end; every step before that catches its own exceptions.
        loadingData = true
        try {
            // If fetching agencies fails, the error is logged and agenciesUpdated is still
            // emitted, leaving the previous list in place. The user and bridge steps run either
            // way.
            val call = activeCommsApi.getAgencies(getAuthHeader())

            val response = call.execute()
            val apiResponse = response.body()
            if (!response.isSuccessful || apiResponse == null) {
                throw convertToApiError(response)
            }
            if (!apiResponse.success || apiResponse.result == null) {
                throw ActiveCommsApiException(apiResponse)
            }
            val agencies = ArrayList<CommsAgency>()
            // removeIf edits the response objects themselves, so the copy saved to storage below
            // also lacks the invalid configurations.
            for (resCommsAgency in apiResponse.result!!) {
                // Ignore any broken radio bridge configs
                resCommsAgency.radioBridgeConfigurations.removeIf { !it.valid }
                agencies.add(CommsAgency(resCommsAgency, this.myUserId, this.preferences))
            }
            // The new list is installed and the listeners are notified before the list is written
            // to storage.
            setAgencies(agencies, false)
            localPersistence.saveAgencies(apiResponse.result!!)
        } catch (e: Exception) {
            Log.e(TAG, "GET CommsAgencies Failed: " + e.message, e)
            emit(null, Events.agenciesUpdated)
        }

        // Runs whether or not the agency fetch worked, and catches its own errors.
        loadMyUser()

        // Fetch Active Bridges of the account agency configurations
        val adminAgencies = ArrayList<CommsAgency>()
        for (a in agencies()) {
            // Agencies read from the local store before the user id is known have no member of mine.
            val member = a.myMember
            // Only agencies where my member is an admin take part in the bridge query.
            if (member != null && member.admin) {
                adminAgencies.add(a)
            }
        }

        // Joins the valid configuration ids of the admin agencies, so configs 4 and 9 give "4,9".
        // With no admin agencies the string is empty and the query is skipped.
        val configIds = java.lang.String.join(",", adminAgencies
            .stream()
            .map{it.radioBridgeConfigurations}
            .flatMap{it.stream()}
            .filter{it.valid}
            .map{it.id}
            .collect(Collectors.toList()))
        if (configIds.isNotEmpty()) {
            try {
                val currentUpdateAttemptCall = activeCommsApi.getActiveBridgesFromConfigurations(getAuthHeader(), configIds)
                val currentUpdateAttemptResponse = currentUpdateAttemptCall.execute()
                val currentUpdateAttemptApiResponse = currentUpdateAttemptResponse.body()
                if (!currentUpdateAttemptResponse.isSuccessful || currentUpdateAttemptApiResponse == null) {
                    throw convertToApiError(currentUpdateAttemptResponse)
                }
                // Bridges are replaced only on success with a result. Success with a null result
                // keeps the old list.
                if (currentUpdateAttemptApiResponse.success && currentUpdateAttemptApiResponse.result != null){
                    resBridges.clear()
                    resBridges.addAll(currentUpdateAttemptApiResponse.result!!)
                    localPersistence.saveActiveBridges(currentUpdateAttemptApiResponse.result!!)
                } else if (!currentUpdateAttemptApiResponse.success) {
                    throw ActiveCommsApiException(currentUpdateAttemptApiResponse)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to fetch bridges: " + e.message)
            }
        }
        loadingData = false
    }

    /**
     * setAgencies runs first, so listeners see an empty agency list, and a license change if one
     * was held, before the tokens and stores are cleared. The endpoint preference is kept.
     */
    fun clear() {
        setAgencies(ArrayList(), false)
        setMyUser(null)
        _incidentHubs = ArrayList()
        _messages = HashMap()
        userToken = null
        xmppToken = null
        resBridges = CopyOnWriteArrayList()
        localPersistence.clear()

        val editor = preferences.edit()
        editor.putBoolean(PROPERTY_AUDIO_DEBUG_MODE_ENABLED, false)
        editor.putString(PROPERTY_AUDIO_DEBUG_MODE_ADDRESS, "")
        // Putting null through SharedPreferences.Editor removes the key, so init finds no token on
        // the next start.
        editor.putString(PROPERTY_XMPP_TOKEN, null)
        editor.putString(PROPERTY_USER_TOKEN, null)
        editor.apply()
    }

    /**
     * Using new url, recreate the retrofit object
     */
    fun provideUrl(url: String) {
        //if no change, return
        if (url == this.url){
            return
        }
        // Saves the new URL and rebuilds both JSON clients; the download client built in init
        // stays as it is.
        this.url = url
        var editor = preferences.edit()
        editor.putString(PROPERTY_ACTIVECOMMS_ENDPOINT, url)
        editor.apply()

        val builder = Retrofit.Builder()
            .baseUrl(this.url)
        val converterFactory = GsonConverterFactory.create(Gson())
        builder.addConverterFactory(converterFactory)
        this.retrofit = builder.build()
        this.activeCommsApi = retrofit.create(ActiveCommsApi::class.java)
        this.incidentHubApi = retrofit.create(IncidentHubApi::class.java)
    }

    fun getMyUser(): User? {
        return myUser
    }

    fun getXmppToken(): JWT? {
        return xmppToken
    }

    /**
     * With the same token, the XMPP token is refetched only when it is missing or expired. With a
     * different token, including null, myUserId is reset, a non-null token is stored, and a new
     * XMPP token is fetched on a thread. With a null token that fetch fails in getAuthHeader and
     * is logged.
     */
    fun provideUserToken(userToken: JWT?) {
        val prevToken = this.userToken
        if (prevToken != null && prevToken == userToken) {
            // Already has this token
            var xmppToken = this.xmppToken
            // With a threshold of 0, a token expiring 1 ms from now gives 1 > 0 and is kept, while
            // one that has already expired gives ≤ 0 and triggers a fetch.
            val expirationThreshold = 0
            if (xmppToken == null || xmppToken.expirationMs - System.currentTimeMillis() <= expirationThreshold) {
                Thread { this.fetchXmppToken() }.start()
            }
            // Otherwise the token is valid, and we can use it
        } else {
            this.userToken = userToken
            myUserId = null
            if (userToken != null) {
                myUserId = userToken.sub
                val editor = preferences.edit()
                editor.putString(PROPERTY_USER_TOKEN, this.userToken.toString())
                editor.apply()
            }
            Thread { this.fetchXmppToken() }.start()
        }
    }

    /**
     * Emits even for null but stores only non-null tokens, so a null here leaves the previously
     * stored string in preferences.
     */
    fun provideXMPPToken(xmppToken: JWT?) {
        this.xmppToken = xmppToken
        this.emit(this.xmppToken, Events.xmppTokenUpdated)

        if (this.xmppToken != null) {
            val editor = preferences.edit()
            editor.putString(PROPERTY_XMPP_TOKEN, this.xmppToken.toString())
            editor.apply()
        }
    }

    /**
     * Blocks; its callers start it on new threads. ActiveCommsApiException and IOException are
     * only logged, and other exceptions are not caught here.
     */
    fun fetchXmppToken() {
        try {
            val call = activeCommsApi.generateXmppToken(getAuthHeader())
            val response = call.execute()
            val apiResponse = response.body()
            if (apiResponse == null || !apiResponse.success || apiResponse.result == null) {
                // A null body, a false success flag or a missing result all end here with code
                // "Unknown". The HTTP status needs no separate check, because Retrofit gives no
                // body for non-2xx responses.
                throw ActiveCommsApiException(if (apiResponse != null) apiResponse.message else "Unknown", "Unknown")
            }
            provideXMPPToken(JWT(apiResponse.result!!, true))
        } catch (e: ActiveCommsApiException) {
            Log.e(TAG, "Failed to get xmpp token: " + e.message)
        } catch (e: IOException) {
            Log.e(TAG, "Failed to get xmpp token: " + e.message)
        }
    }

    /**
     * Subscribes to activebridge message events
     */
    @Throws(ActiveCommsApiException::class)
    fun subscribeToActiveBridgeEventNotifications(agencyId: String?) {
        // Looks the agency up by id in a fresh copy. A missing agency or member throws
        // LOCAL_ENTITY_NOT_FOUND_ERROR before any request is sent.
        val commsAgency = agencies().stream().filter { a: CommsAgency? -> a!!.id.equals(agencyId) }.findFirst().orElse(null) ?: throw ActiveCommsApiException("No agency found for agency " + agencyId, "LOCAL_ENTITY_NOT_FOUND_ERROR")
        val myMember = commsAgency.myMember ?: throw ActiveCommsApiException("No member found for my user in agency " + commsAgency.id, "LOCAL_ENTITY_NOT_FOUND_ERROR")
        // Non-admins return with no request and no error.
        if (!myMember.admin){
            Log.e(TAG, "Non-admin member called admin-only route")
            return
        }

        try {
            val subscribeCall = activeCommsApi.subscribeToActiveBridgeEvents(getAuthHeader(), agencyId, myMember.id)
            val response = subscribeCall.execute()
            val apiResponse = response.body()
            if (!response.isSuccessful || apiResponse == null) {
                throw convertToApiError(response)
            }
            if (!apiResponse.success) {
                throw ActiveCommsApiException(apiResponse)
            }
        } catch (e: IOException) {
            // Network failures are rethrown as API_ERROR_UNKNOWN, while an ActiveCommsApiException
            // from the checks above passes through unchanged.
            throw ActiveCommsApiException(e.message, "API_ERROR_UNKNOWN")
        }
    }

    /**
     * Unsubscribes from activebridge message events
     */
    @Throws(ActiveCommsApiException::class)
    fun unsubscribeFromActiveBridgeEventNotifications(agencyId: String?) {
        // The unsubscribe counterpart of the method above, including the silent return for
        // non-admins.
        val commsAgency = agencies().stream().filter { a: CommsAgency? -> a!!.id.equals(agencyId) }.findFirst().orElse(null) ?: throw ActiveCommsApiException("No agency found for agency " + agencyId, "LOCAL_ENTITY_NOT_FOUND_ERROR")

        val myMember = commsAgency.myMember ?: throw ActiveCommsApiException("No member found for my user in agency " + commsAgency.id, "LOCAL_ENTITY_NOT_FOUND_ERROR")
        if (!myMember.admin){
            Log.e(TAG, "Non-admin member called admin-only route")
            return
        }

        try {
            val subscribeCall = activeCommsApi.unsubscribeFromActiveBridgeEvents(getAuthHeader(), agencyId, myMember.id)
            val response = subscribeCall.execute()
            val apiResponse = response.body()
            if (!response.isSuccessful || apiResponse == null) {
                throw convertToApiError(response)
            }
            if (!apiResponse.success) {
                throw ActiveCommsApiException(apiResponse)
            }
        } catch (e: IOException) {
            throw ActiveCommsApiException(e.message, "API_ERROR_UNKNOWN")
        }
    }

    /**
     * Subscribe to IH Chat Message events
     */
    @Throws(ActiveCommsApiException::class)
    fun subscribeToIHChatMessageEventNotifications(agencyId: String?) {
        // Same lookup as the bridge routes, but with no admin check.
        val commsAgency = agencies().stream().filter { a: CommsAgency? -> a!!.id.equals(agencyId) }.findFirst().orElse(null) ?: throw ActiveCommsApiException("No agency found for agency " + agencyId, "LOCAL_ENTITY_NOT_FOUND_ERROR")
        val myMember = commsAgency.myMember ?: throw ActiveCommsApiException("No member found for my user in agency " + commsAgency.id, "LOCAL_ENTITY_NOT_FOUND_ERROR")
        try {
            val subscribeCall = activeCommsApi.subscribeToIHChatMessageEvents(getAuthHeader(), agencyId, myMember.id)
            val response = subscribeCall.execute()
            val apiResponse = response.body()
            if (!response.isSuccessful || apiResponse == null) {
                throw convertToApiError(response)
            }
            if (!apiResponse.success) {
                throw ActiveCommsApiException(apiResponse)
            }
        } catch (e: IOException) {
            throw ActiveCommsApiException(e.message, "API_ERROR_UNKNOWN")
        }
    }

    /**
     * Unsubscribe from IH Chat Messages Events
     */
    @Throws(ActiveCommsApiException::class)
    fun unsubscribeFromIHChatMessageEventNotifications(agencyId: String?) {
        // The unsubscribe counterpart of subscribeToIHChatMessageEventNotifications.
        val commsAgency = agencies().stream().filter { a: CommsAgency? -> a!!.id.equals(agencyId) }.findFirst().orElse(null) ?: throw ActiveCommsApiException("No agency found for agency " + agencyId, "LOCAL_ENTITY_NOT_FOUND_ERROR")

        val myMember = commsAgency.myMember ?: throw ActiveCommsApiException("No member found for my user in agency " + commsAgency.id, "LOCAL_ENTITY_NOT_FOUND_ERROR")

        try {
            val subscribeCall = activeCommsApi.unsubscribeFromIHChatMessageEvents(getAuthHeader(), agencyId, myMember.id)
            val response = subscribeCall.execute()
            val apiResponse = response.body()
            if (!response.isSuccessful || apiResponse == null) {
                throw convertToApiError(response)
            }
            if (!apiResponse.success) {
                throw ActiveCommsApiException(apiResponse)
            }
        } catch (e: IOException) {
            throw ActiveCommsApiException(e.message, "API_ERROR_UNKNOWN")
        }
    }

    /**
     * Makes a reservation on the given channel for this device.
     * Audio debug channels get a local reservation instead.
     */
    @Throws(ActiveCommsApiException::class)
    fun makeReservation(channel: CommsChannel, deviceId: String?): ResCommsReservation? {
        // A debug channel gets a local reservation built from the debug address, with no request.
        // API errors are rethrown, and other failures are logged and return null.
        try {
            if (channel is AudioDebugModeUtil.AudioDebugChannel) {
                return ResCommsReservation.initForAudioDebugMode(channel.id, audioDebugModeAddress())
            }
            // Finds the channel's agency by scanning channel lists, then looks it up again by id
            // to reach my member.
            val agencyId = getAgencyByChannelId(channel.id).map { obj: CommsAgency? -> obj!!.id }.orElse(null) ?:
                throw ActiveCommsApiException("No agency found for channel " + channel.id, "LOCAL_ENTITY_NOT_FOUND_ERROR")

            val myMember = getAgencyById(agencyId)?.myMember ?: throw ActiveCommsApiException("No member found for my user in agency $agencyId", "LOCAL_ENTITY_NOT_FOUND_ERROR")
            val requestBody = ReqCommsReservation(myMember.id, deviceId)

            val reservationCall = activeCommsApi.makeReservation(getAuthHeader(), agencyId, channel.id, requestBody)
            val response = reservationCall.execute()
            val apiResponse = response.body()
            if (!response.isSuccessful || apiResponse == null) {
                throw convertToApiError(response)
            }
            if (!apiResponse.success) {
                throw ActiveCommsApiException(apiResponse)
            }
            return apiResponse.result
        } catch (e: ActiveCommsApiException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Get reservation failed: " + e.message, e)
        }
        return null
    }

    /**
     * Stores the tone selections of a channel and notifies listeners
     */
    fun onToneSelectionsChangedForChannel(channel: CommsChannel) {
        // Only the first agency whose channels hold the id is updated, then the method returns. A
        // channel found in no agency changes nothing and emits nothing.
        for (commsAgency in agencies()) {
            if (commsAgency.channels.stream().anyMatch { c: CommsChannel? -> c!!.id.equals(channel.id)}) {
                for (i in commsAgency.channels.indices) {
                    // The entry is swapped for the passed object by equals, although the agency
                    // was chosen by id. An agency copy from agencies() shares its channel list, so
                    // the swap reaches the stored data.
                    if (commsAgency.channels[i].equals(channel)) {
                        commsAgency.channels[i] = channel
                        break
                    }
                }
                val editor = preferences.edit()
                for (toneSelection: ToneSelection? in channel.toneSelections) {
                    // Writes one preference per tone and channel under the key
                    // "<toneId>;<channelId>". For example, tone 7 on channel c1 stores enabled
                    // under "7;c1".
                    editor.putBoolean("${toneSelection!!.toneId};${toneSelection.channelId}", toneSelection.enabled)
                }
                editor.apply()
                if (radioDataListener != null) {
                    (radioDataListener as RadioCore).toneSelectionsChangedForChannel(channel) //notify radio of the changes made to the CommsChannel settings
                }
                emit(channel, Events.toneDetectionSettingsUpdated)
                return
            }
        }
    }

    /**
     * Stores the alert unmuting setting of a channel and notifies listeners
     */
    fun onAlertUnmutingChangedForChannel(channel: CommsChannel) {
        // Uses the same lookup and swap as onToneSelectionsChangedForChannel. The flag is stored
        // under "<channelId>;AlertUnmuting", and RadioCore gets the same
        // toneSelectionsChangedForChannel call.
        for (commsAgency in agencies()) {
            if (commsAgency.channels.stream().anyMatch{ c: CommsChannel? -> c!!.id.equals(channel.id) }) {
                for (i in commsAgency.channels.indices) {
                    if (commsAgency.channels[i].equals(channel)) {
                        commsAgency.channels[i] = channel
                        break
                    }
                }
                val editor = preferences.edit()
                editor.putBoolean(channel.id + ";AlertUnmuting", channel.alertUnmutingEnabled)
                editor.apply()
                if (radioDataListener != null) {
                    (radioDataListener as RadioCore).toneSelectionsChangedForChannel(channel) //notify radio of the changes made to the CommsChannel settings
                }
                emit(channel, Events.toneDetectionSettingsUpdated)
                return
            }
        }
    }

    /**
     * Updates both the in-memory set and storage from channel.isPinned. Adding an id already
     * present, or removing one that is absent, leaves the set unchanged.
     */
    fun updatePinnedState(channel: CommsChannel) {
        if (channel.isPinned) {
            pinnedChannelIds.add(channel.id)
            localPersistence.pinChannel(channel.id)
        } else {
            pinnedChannelIds.remove(channel.id)
            localPersistence.unpinChannel(channel.id)
        }
    }

    /**
     * The agency is resolved locally first, so an unknown channel throws before any request. A
     * false success flag or a null result throws, and other failures are logged and return an
     * empty list.
     */
    @Throws(ActiveCommsApiException::class)
    fun getMutedMembersInChannel(channelId: String): List<CommsMember> {
        val agencyId = getAgencyByChannelId(channelId).map { obj: CommsAgency? -> obj!!.id }.orElse(null)
            ?: throw ActiveCommsApiException("No agency found for channel" + channelId, "LOCAL_ENTITY_NOT_FOUND_ERROR")


        try {
            val callGetMutedMembers = activeCommsApi.getMutedMembers(getAuthHeader(), agencyId, channelId)
            val response = callGetMutedMembers.execute()
            val apiResponse = response.body()
            if (!response.isSuccessful || apiResponse == null) {
                throw convertToApiError(response)
            }
            if (apiResponse.success && apiResponse.result != null) {
                return apiResponse.result!!.stream().map{ ResCommsMember: ResCommsMember -> CommsMember(ResCommsMember)}.collect(Collectors.toList())
            } else {
                throw ActiveCommsApiException(apiResponse)
            }
        } catch (e: ActiveCommsApiException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "get muted members failed: " + e.message, e)
        }
        return ArrayList()
    }

    /**
     * Blocks, and both callbacks run on the calling thread. A success with a null result calls
     * successCallback with null. Every failure, including a missing token, goes to errorCallback.
     */
    fun fetchCurrentUpdateAttemptForMac(mac: String,
                                        successCallback: Consumer<CurrentUpdateAttempt?>,
                                        errorCallback: Consumer<in Exception>) {
        try {
            val currentUpdateAttemptCall = activeCommsApi.getCurrentUpdateAttempt(getAuthHeader(), mac)
            val response = currentUpdateAttemptCall.execute()
            val apiResponse = response.body()
            if (!response.isSuccessful || apiResponse == null) {
                throw convertToApiError(response)
            }
            if (!apiResponse.success) {
                throw ActiveCommsApiException(apiResponse)
            }
            successCallback.accept(if (apiResponse.result != null) CurrentUpdateAttempt(apiResponse.result!!) else null)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to fetch CurrentUpdateAttempt: " + e.message)
            errorCallback.accept(e)
        }
    }

    /**
     * Success means a 2xx status only; the ApiResponse success flag is not consulted.
     */
    fun requestRemoteUpdate(mac: String,
                            successCallback: Runnable,
                            errorCallback: Consumer<in Exception>) {
        try {
            val call = activeCommsApi.requestRemoteUpdate(getAuthHeader(), mac)
            val response = call.execute()
            if (!response.isSuccessful){
                throw convertToApiError(response)
            }
            successCallback.run()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to request Remote Update: " + e.message)
            errorCallback.accept(e)
        }
    }

    /**
     * After a good bridge query, the agency is fetched again so its configurations are current.
     * The bridges are then mapped against that agency alone, and the first mapped bridge is merged
     * into resBridges by id.
     */
    fun fetchActiveBridgeByMac(mac: String,
                               accountAgencyId: String,
                               successCallback: Consumer<ActiveBridge?>,
                               errorCallback: Consumer<in Exception>
                               ) {
        try {
            val queryBridgeCall = activeCommsApi.getActiveBridgesFromMac(getAuthHeader(), mac)
            val response = queryBridgeCall.execute()
            val apiResponse = response.body()
            if (!response.isSuccessful || apiResponse == null) {
                throw convertToApiError(response)
            }
            if (apiResponse.success && apiResponse.result != null) {
                //refresh the agency list to fetch it with the updated new bridge configurations
                fetchSingleAgencyByAccountAgencyId(accountAgencyId, { agency ->
                    val bridges: ArrayList<ActiveBridge> = mapBridgesToAgencies(apiResponse.result!!, listOf(agency))
                    // An empty mapping, where no valid configuration of the agency matches the
                    // returned bridges, is reported as NOT_FOUND_ERROR.
                    if (bridges.isNotEmpty()) {
                        val bridge = bridges[0]
                        var hasFound = false
                        // Replaces the record with the same id in place; if none is found, the
                        // record is appended below.
                        for(i in 0 ..< (resBridges.size)) {
                            if (resBridges[i].id.equals(bridge.id)) {
                                resBridges[i] = bridge.toResActiveBridge()
                                hasFound = true
                                break
                            }
                        }
                        if (!hasFound) {
                            resBridges.add(bridge.toResActiveBridge())
                        }
                        // Stores the records returned by the mac query, not the merged list.
                        localPersistence.saveActiveBridges(apiResponse.result!!)
                        successCallback.accept(bridge)
                    } else {
                        errorCallback.accept(ActiveCommsApiException("Bridge not found for mac $mac", ActiveCommsApiException.NOT_FOUND_ERROR))
                    }
                }, errorCallback)
            } else if (!apiResponse.success) {
                throw ActiveCommsApiException(apiResponse)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to refresh bridge: " + e.message)
            errorCallback.accept(e)
        }
    }

    /**
     * Blocks and reports outcomes through the callbacks instead of throwing. The agency is merged
     * into _agencies in place without setAgencies, so no agenciesUpdated event or listener refresh
     * follows.
     */
    fun fetchSingleAgencyByAccountAgencyId(accountAgencyId: String,
                                 successCallback: Consumer<CommsAgency>,
                                 errorCallback: Consumer<in Exception>) {
        try {
            val call = activeCommsApi.getAgencyByAccountAgencyId(getAuthHeader(), accountAgencyId)

            val response = call.execute()
            val apiResponse = response.body()
            if (!response.isSuccessful || apiResponse == null) {
                errorCallback.accept(convertToApiError(response))
                return
            }
            if (!apiResponse.success) {
                errorCallback.accept(ActiveCommsApiException(apiResponse))
                return
            }
            // An empty list counts as not found; otherwise only the first entry is used.
            if (apiResponse.result == null || apiResponse.result!!.isEmpty()) {
                errorCallback.accept(ActiveCommsApiException("Agency not found", ActiveCommsApiException.NOT_FOUND_ERROR))
                return
            }

            // Built with myUserId as it is now, so myMember depends on a user token having been
            // provided.
            val commsAgency = CommsAgency(apiResponse.result!![0], this.myUserId, this.preferences)
            var hasFound = false
            for(i in 0 ..< (_agencies.size)) {
                if (_agencies[i].id.equals(commsAgency.id)) {
                    _agencies[i] = commsAgency
                    hasFound = true
                    break
                }
            }
            if (!hasFound) {
                _agencies.add(commsAgency)
            }

            localPersistence.saveAgencies(apiResponse.result!!)
            successCallback.accept(commsAgency)
        } catch (e: Exception) {
            errorCallback.accept(e)
        }
    }

    /**
     * alertIds maps account agency ids to alert ids. Only agencies passing hasFlag(), and only
     * alerts without a local hub, are registered. For example, {A: [1, 2, 3]} with a local hub for
     * alert 2 requests [1, 3].
     */
    @Throws(ActiveCommsApiException::class)
    fun registerAndFetchIncidentHubs(alertIds: Map<String, ArrayList<Int>>) {
        if (alertIds.isEmpty()) return
        //first, we gather the set of agencies with incident hubs
        val configsToFetchList = ArrayList<Int>()
        val ihAgencyIds = agencies().stream()
            .filter { it.hasFlag() }
            .map{ it.accountAgencyId }
            .collect(Collectors.toSet())
        val ihLocalIds = _incidentHubs
            .stream()
            .map{ it.alertNumericId }
            .collect(Collectors.toSet())

        //given our list of alerts by agency, we filter only agency ih enabled, and for each such alert,
        //if we don't already have a hub for it, add it to our request list
        for ((agency, value) in alertIds) {
            if (value.isEmpty() || !ihAgencyIds.contains(agency)) continue
            val newHubsToAdd = value.stream().filter { alert: Int -> !ihLocalIds.contains(alert) }.collect(Collectors.toSet())
            configsToFetchList.addAll(newHubsToAdd)
        }
        // With nothing new to register, no request is sent.
        if (configsToFetchList.isEmpty()) return
        try {
            var fetchedHubs: ArrayList<IncidentHub>? = null
            val registrationCall = incidentHubApi.registerForIncidentHubs(getAuthHeader(), ReqRegisterForHubs(configsToFetchList))
            val response = registrationCall.execute()
            val apiResponse = response.body()
            if (!response.isSuccessful || apiResponse == null) {
                throw convertToApiError(response)
            }
            if (apiResponse.success && apiResponse.result != null) {
                fetchedHubs = apiResponse.result!!.stream()
                    .map { hub: ResIncidentHub? -> IncidentHub(hub) }
                    .collect(Collectors.toCollection { ArrayList<IncidentHub>() })
            } else {
                throw ActiveCommsApiException(apiResponse)
            }

            //this will combine re-registered hubs with the older information, preserving data, while de-duplicating
            _incidentHubs = ArrayList(deduplicateCombineIncidentHubs(_incidentHubs, fetchedHubs!!))
            // The listener gets a copy of the merged list before that list is saved.
            if (incidentHubDataListener != null) {
                incidentHubDataListener!!.incidentHubsUpdated(incidentHubs())
            }
            localPersistence.saveIncidentHubs(incidentHubs().stream()
                .map { obj: IncidentHub? -> obj!!.toResIncidentHub() }
                .collect(Collectors.toList()))
        } catch (e: ActiveCommsApiException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "register for and fetch incident hubs failed: " + e.message, e)
        }
    }

    /**
     * Requests messages with pagination id 0, names senders from the hub's agency, caches the
     * messages and notifies once. It then starts one thumbnail thread for every cached message in
     * the room that has a thumbnail URL, including messages cached earlier. Non-API failures
     * become CONNECTION_ERROR.
     */
    @Throws(ActiveCommsApiException::class)
    fun getChatMessages(hub: IncidentHub) {
        try {
            val call = incidentHubApi.getMessages(getAuthHeader(), hub.id, 0)

            val response = call.execute()
            val apiResponse = response.body()
            if (!response.isSuccessful || apiResponse == null) {
                throw convertToApiError(response)
            }
            if (apiResponse.success && apiResponse.result != null) {
                val chatResponse = apiResponse.result as? ResChatResponse
                val chatMessages: List<AvailableChatMessage> = chatResponse!!.messages.stream()
                    .map { chatMessage: ResChatMessage -> AvailableChatMessage(chatMessage) }
                    .collect(Collectors.toList())
                // Throws LOCAL_ENTITY_NOT_FOUND_ERROR when no loaded agency matches the hub, so
                // nothing from this fetch is cached.
                setMemberNameForMessages(hub, chatMessages)
                // should this fire for each invocation to cacheAvailableChatMessage???
                for (message: AvailableChatMessage in chatMessages) {
                    cacheAvailableChatMessage(message, false)
                }
                if (incidentHubDataListener != null) {
                    incidentHubDataListener!!.messagesUpdated()
                }
                val hubMessages = messages()[hub.chatRoomId] ?: return

                for (message: AvailableChatMessage in hubMessages) {
                    val metadata = message.mediaMetadata
                    // downloadThumbnail returns early when the thumbnail file already exists, so a
                    // repeated fetch does not download it again.
                    if (metadata?.thumbnailUrl != null) {
                        val thumbnailThread =
                            Thread { this.downloadThumbnail(message) }

                        thumbnailThread.start()
                    }
                }
            } else {
                throw ActiveCommsApiException(apiResponse)
            }
        } catch (e: ActiveCommsApiException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "get chat messages failed: " + e.message, e)
            throw ActiveCommsApiException(e.message, ActiveCommsApiException.CONNECTION_ERROR)
        }
    }

    /**
     * For rich media, deletes the file at assetUrl; a URI without a path or a failed delete is
     * only logged. The message is then dropped from the room list and from storage, and the
     * listener is told.
     */
    fun deleteLocalMessage(message: LocalChatMessage) {
        if (message.isRichMediaMessage) {
            val metadata = message.mediaMetadata as LocalMediaMetadata?

            val fileUri = Uri.parse(metadata!!.assetUrl)
            val file: File?
            val path = fileUri.path
            if (path != null) {
                file = File(path)
            } else {
                file = null
            }

            if (file == null || !file.delete()) {
                Log.e(TAG, "Could not delete cache file for " + metadata.fileName)
            }
        }

        // localMessages() copies only the map, so remove() edits the stored list itself, and the
        // reassignment puts back the same object.
        val messagesForHub = localMessages()[message.chatRoomId]
        if (messagesForHub != null) {
            messagesForHub.remove(message)
            _localMessages[message.chatRoomId] = messagesForHub
        }
        localPersistence.deleteLocalMessage(message)
        if (incidentHubDataListener != null) {
            incidentHubDataListener!!.messagesUpdated()
        }
    }

    /**
     * Success deletes the local copy. Failure keeps it with isPending false, saves it and notifies
     * the listeners.
     */
    fun markMessageCompleted(msg: LocalChatMessage, success: Boolean) {
        if (success) {
            deleteLocalMessage(msg)
        } else { // todo: should handle different failure types
            msg.isPending = (false)
            cacheLocalChatMessage(msg, true)
        }
    }

    /**
     * Replaces the room's list with a new list in which an equal message is swapped for this one,
     * then saves the message. notify controls whether the listener is called.
     */
    fun cacheLocalChatMessage(onDiskSentMessage: LocalChatMessage, notify: Boolean) {
        val result = localMessages()[onDiskSentMessage.chatRoomId]
        val updatedList = deduplicateAddMessageToArray(result ?: ArrayList(), onDiskSentMessage)
        _localMessages[onDiskSentMessage.chatRoomId] = updatedList

        localPersistence.saveLocalMessage(onDiskSentMessage)
        if (incidentHubDataListener != null && notify) {
            incidentHubDataListener!!.messagesUpdated()
        }
    }

    /**
     * Only the map update runs under messagesLock; the listener call happens outside the lock.
     */
    fun cacheAvailableChatMessage(newChatMessage: AvailableChatMessage, notify: Boolean) {
        val chatRoomId = newChatMessage.chatRoomId
        synchronized(messagesLock) {
            val result = _messages[chatRoomId]
            val updatedList = deduplicateAddMessageToArray(result ?: ArrayList(), newChatMessage)
            _messages[chatRoomId] = updatedList //update the reference
        }
        if (incidentHubDataListener != null && notify) {
            incidentHubDataListener!!.messagesUpdated()
        }
    }

    /**
     * A null text returns null without caching. Otherwise the message is cached as pending before
     * the blocking send. On success the server copy is cached and the local copy deleted; on
     * failure the local copy stays with isPending false.
     */
    @Throws(ActiveCommsApiException::class)
    fun sendTextChatMessage(hub: IncidentHub, localMessage: LocalChatMessage): AvailableChatMessage? {
        if (localMessage.text == null) return null
        localMessage.lastSendAttempt = Instant.now()
        localMessage.isPending = true
        cacheLocalChatMessage(localMessage, true)

        try {
            val requestBody = ReqTextChatMessage()
            requestBody.text = localMessage.text

            val call = incidentHubApi.sendTextMessage(getAuthHeader(), hub.id, requestBody)

            val response = call.execute()
            val apiResponse = response.body()
            if (!response.isSuccessful || apiResponse == null) {
                throw convertToApiError(response)
            }
            if (!apiResponse.success) {
                throw ActiveCommsApiException(apiResponse)
            }
            if (apiResponse.result == null) {
                throw ActiveCommsApiException(apiResponse)
            }
            val sentMessage = AvailableChatMessage(apiResponse.result!!)

            // Cached without notification, because deleteLocalMessage right after it notifies
            // once.
            cacheAvailableChatMessage(sentMessage, false)
            deleteLocalMessage(localMessage)
            return sentMessage
        } catch (e: ActiveCommsApiException) {
            markMessageCompleted(localMessage, false)
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "sending message failed: " + e.message, e)
            markMessageCompleted(localMessage, false)
            return null
        }
    }

    /**
     * Follows the same pending-copy flow as text messages, plus upload tracking: the call is
     * registered in ongoingUploads before execute() so that cancelUpload can cancel it. A
     * cancelled upload keeps its local state rather than being marked completed.
     */
    @Throws(ActiveCommsApiException::class)
    fun sendRichMediaMessage(hub: IncidentHub,
                             file: File,
                             localMessage: LocalChatMessage,
                             progressListener: NetworkProgressListener
    ): AvailableChatMessage? {
        // Validate message
        if (!localMessage.isRichMediaMessage) return null
        val mediaMetadata = localMessage.mediaMetadata
        // A missing file returns null before the message is cached.
        if (!file.exists()) return null

        //todo: have notification mechanism showing progress
        localMessage.lastSendAttempt = Instant.now()
        localMessage.isPending = true
        cacheLocalChatMessage(localMessage, true)
        var status = false
        try {
            // Send request to API
            val requestBody =
                ProgressRequestBody(file, mediaMetadata!!.fileType, localMessage, progressListener)
            // fileSize!! fails before the request when the metadata lacks a size, and that
            // NullPointerException reaches the generic handler.
            val call = incidentHubApi.sendRichMediaMessage(
                getAuthHeader(),
                mediaMetadata.fileType,
                mediaMetadata.fileSize!!.toLong(),
                hub.id,
                mediaMetadata.fileName,
                mediaMetadata.thumbnailAspectRatio,
                requestBody
            )
            ongoingUploads[localMessage.id!!] = call

            val response = call.execute()
            val apiResponse = response.body()

            // Check for errors
            if (!response.isSuccessful || apiResponse == null) {
                throw convertToApiError(response)
            }
            if (!apiResponse.success) {
                throw ActiveCommsApiException(apiResponse)
            }
            if (apiResponse.result == null) {
                throw ActiveCommsApiException(apiResponse)
            }

            // Store sent message, delete from local
            status = true
            // status becomes true only after a successful response, so a failure before this point
            // marks the message as failed.
            val sentMessage = AvailableChatMessage(apiResponse.result!!)
            cacheAvailableChatMessage(sentMessage, true)
            ongoingUploads.remove(localMessage.id)
            deleteLocalMessage(localMessage)
            return sentMessage
        } catch (e: ActiveCommsApiException) {
            ongoingUploads.remove(localMessage.id)
            markMessageCompleted(localMessage, status)
            throw e
        } catch (e: Exception) {
            // A cancelled call makes execute() throw, and isCanceled tells that case apart from a
            // network failure; cancelled messages keep their state.
            val canceled = ongoingUploads[localMessage.id]?.isCanceled == true
            Log.e(TAG, "sending message failed: " + e.message, e)
            ongoingUploads.remove(localMessage.id)
            if (!canceled) {
                // Don't update status if canceled
                markMessageCompleted(localMessage, status)
            }
        }
        return null
    }

    /**
     * Rejects files above 262144000 bytes, which is 250 × 1024 × 1024. For example, a
     * 314572800-byte file throws PAYLOAD_TOO_LARGE_ERROR with the message "300". Below the limit
     * the length fits the Int stored in the metadata.
     */
    @Throws(ActiveCommsApiException::class)
    fun createRichMediaMessage(
        hub: IncidentHub,
        file: File,
        filename: String,
        mimeType: String,
        thumbnailAspectRatio: Float?,
        progressListener: NetworkProgressListener
    ): AvailableChatMessage? {
        // files above 250 MB are rejected
        if (file.length() > 262144000L) {
            throw ActiveCommsApiException(
                (file.length() / 1024L / 1024L).toString(),
                ActiveCommsApiException.PAYLOAD_TOO_LARGE_ERROR
            )
        }

        val myId = myUserId
        // assetUrl holds the file's URI, which deleteLocalMessage parses back into a path and
        // deletes once the message is sent.
        val metadata = LocalMediaMetadata(
            filename,
            mimeType,
            file.length().toInt(),
            thumbnailAspectRatio,
            file.toURI().toString()
        )
        val id = hub.chatRoomId
        val msg = LocalChatMessage(myId, metadata, id)
        msg.isPending = false
        msg.lastSendAttempt = Instant.now()
        msg.progress = 0
        msg.mediaMetadata = metadata
        // A random UUID identifies the message, including as its key in ongoingUploads.
        msg.id = UUID.randomUUID().toString()
        msg.senderId = myId
        msg.chatRoomId = id
        return sendRichMediaMessage(hub, file, msg, progressListener)
    }

    /**
     * Builds a local message with a random id and sends it; a null text makes sendTextChatMessage
     * return null.
     */
    @Throws(ActiveCommsApiException::class)
    fun createTextChatMessage(hub: IncidentHub, text: String?): AvailableChatMessage? {
        val myId = myUserId
        val id = hub.chatRoomId
        val msg = LocalChatMessage(myId, text, id)
        msg.isPending = false
        msg.lastSendAttempt = Instant.now()
        msg.progress = 0
        msg.text = text
        msg.id = UUID.randomUUID().toString()
        msg.senderId = myId
        msg.chatRoomId = id
        return sendTextChatMessage(hub, msg)
    }

    //REST call to mute a member, contacts the active comms server
    @Throws(ActiveCommsApiException::class)
    fun muteMember(agencyId: String?, channelId: String?, memberId: String?) {
        // A null id fails at !! with a NullPointerException, which the generic handler logs and
        // does not rethrow. API errors are rethrown.
        try {
            val muteMemberCall = activeCommsApi.muteMemberInChannel(getAuthHeader(), agencyId!!, channelId!!, memberId!!)
            val response = muteMemberCall.execute()
            val apiResponse = response.body()
            if (!response.isSuccessful || apiResponse == null) {
                throw convertToApiError(response)
            }
            if (!apiResponse.success) {
                throw ActiveCommsApiException(apiResponse)
            }
        } catch (e: ActiveCommsApiException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Unsubscribe from tone detection notifications failed: " + e.message, e)
        }
    }

    //REST call to unmute a member, contacts the active comms server
    @Throws(ActiveCommsApiException::class)
    fun unmuteMember(agencyId: String?, channelId: String?, memberId: String?) {
        // Same flow as muteMember, against the unmute route.
        try {
            val muteMemberCall = activeCommsApi.unmuteMemberInChannel(getAuthHeader(), agencyId!!, channelId!!, memberId!!)
            val response = muteMemberCall.execute()
            val apiResponse = response.body()
            if (!response.isSuccessful || apiResponse == null) {
                throw convertToApiError(response)
            }
            if (!apiResponse.success) {
                throw ActiveCommsApiException(apiResponse)
            }
        } catch (e: ActiveCommsApiException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Unsubscribe from tone detection notifications failed: " + e.message, e)
        }
    }

    //REST call to change the roles of members in a channel; the first failure is reported to the callback
    fun setChannelRoles(channelId: String,
                        agencyId: String,
                        speakAndListen: ArrayList<String>,
                        listenOnly: ArrayList<String>,
                        none: ArrayList<String>,
                        errorCallback: Consumer<ResFailure>) {
        // Blocks. Only the first entry of the report's failures reaches errorCallback. A missing
        // body or result, or an HTTP error, produces no callback.
        try {
            val call = activeCommsApi.batchModifyChannelRoles(getAuthHeader(), agencyId, channelId,
                ReqBatchModifyChannelRoles(speakAndListen, listenOnly, none))
            val response = call.execute()
            val apiResponse = response.body()
            if (apiResponse != null && apiResponse.result != null && !apiResponse.result!!.failures.isEmpty()) {
                errorCallback.accept(apiResponse.result!!.failures[0])
            }
        } catch (e: ActiveCommsApiException) {
            Log.e(TAG, "Failed to set channel roles: " + e.message)
        } catch (e: IOException) {
            Log.e(TAG, "Failed to set channel roles: " + e.message)
        }
    }

    /**
     * Requires my member in the agency, and sends the flag in the request body. API errors are
     * rethrown, and other failures are logged.
     */
    @Throws(ActiveCommsApiException::class)
    fun updateCanReceiveNotificationsForAgency(agencyId: String, receive_notifications: Boolean) {
        try {
            val member = getAgencyById(agencyId)?.myMember ?: throw ActiveCommsApiException("No member found for my user in agency " + agencyId, "LOCAL_ENTITY_NOT_FOUND_ERROR")

            val receiveNotificationsBody = ReqUpdateCanReceiveNotifications(receive_notifications)
            val subscribeToneNotifCall =
                activeCommsApi.updateCanReceiveNotifications(getAuthHeader(), agencyId, member.id, receiveNotificationsBody)
            val response = subscribeToneNotifCall.execute()
            val apiResponse = response.body()
            if (!response.isSuccessful || apiResponse == null) {
                throw convertToApiError(response)
            }
            if (!apiResponse.success) {
                throw ActiveCommsApiException(apiResponse)
            }
        } catch (e: ActiveCommsApiException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Update canReceiveNotifications failed: " + e.message, e)
        }
    }

    //REST call to subscribe to tone detection notifications, contacts the active comms server
    @Throws(ActiveCommsApiException::class)
    fun subscribeToToneDetectionNotifications(agencyId: String?, channelIds: ArrayList<String>) {
        // An empty channel list returns without a request, and a missing member throws
        // LOCAL_ENTITY_NOT_FOUND_ERROR.
        if (channelIds.isEmpty()) return
        try {
            val member = getAgencyById(agencyId)?.myMember ?: throw ActiveCommsApiException("No member found for my user in agency $agencyId", "LOCAL_ENTITY_NOT_FOUND_ERROR")

            val subscribeToneNotifBody = ReqSubscribeToneDetectionNotif(channelIds)
            val subscribeToneNotifCall =
                activeCommsApi.subscribeToToneDetectionNotifications(getAuthHeader(), agencyId, member.id, subscribeToneNotifBody)
            val response = subscribeToneNotifCall.execute()
            val apiResponse = response.body()
            if (!response.isSuccessful || apiResponse == null) {
                throw convertToApiError(response)
            }
            if (!apiResponse.success) {
                throw ActiveCommsApiException(apiResponse)
            }
        } catch (e: ActiveCommsApiException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Subscribe to tone detection notifications failed: " + e.message, e)
        }
    }

    //REST call to unsubscribe from tone detection notifications, contacts the active comms server
    @Throws(ActiveCommsApiException::class)
    fun unsubscribeFromToneDetectionNotifications(agencyId: String?, channelIds: ArrayList<String>) {
        // Same as the subscribe method, on the unsubscribe route and with the same body type.
        if (channelIds.isEmpty()) return
        try {
            val member = getAgencyById(agencyId)?.myMember ?: throw ActiveCommsApiException("No member found for my user in agency $agencyId", "LOCAL_ENTITY_NOT_FOUND_ERROR")

            val subscribeToneNotifBody = ReqSubscribeToneDetectionNotif(channelIds)
            val subscribeToneNotifCall =
                activeCommsApi.unsubscribeFromToneDetectionNotifications(getAuthHeader(), agencyId, member.id, subscribeToneNotifBody)
            val response = subscribeToneNotifCall.execute()
            val apiResponse = response.body()
            if (!response.isSuccessful || apiResponse == null) {
                throw convertToApiError(response)
            }
            if (!apiResponse.success) {
                throw ActiveCommsApiException(apiResponse)
            }
        } catch (e: ActiveCommsApiException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Unsubscribe from tone detection notifications failed: " + e.message, e)
        }
    }

    //REST call to subscribe to activity notifications for channels, contacts the active comms server
    @Throws(ActiveCommsApiException::class)
    fun subscribeToChannelActivityNotifications(agencyId: String?, channelIds: ArrayList<String>) {
        // An empty list returns without a request. API errors are rethrown, and other failures are
        // logged.
        if (channelIds.isEmpty()) return
        try {
            val member = getAgencyById(agencyId)?.myMember ?: throw ActiveCommsApiException("No member found for my user in agency " + agencyId, "LOCAL_ENTITY_NOT_FOUND_ERROR")

            val subscribeNotifBody = ReqSubscribeChannelActivityNotif(channelIds)
            val callSubscribeToNotifications =
                activeCommsApi.subscribeToChannelActivityNotifications(getAuthHeader(), agencyId, member.id, subscribeNotifBody)
            val response = callSubscribeToNotifications.execute()
            val apiResponse = response.body()
            if (!response.isSuccessful || apiResponse == null) {
                throw convertToApiError(response)
            }
            if (!apiResponse.success) {
                throw ActiveCommsApiException(apiResponse)
            }
        } catch (e: ActiveCommsApiException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Subscribe to channel activity notifications failed: " + e.message, e)
        }
    }

    //REST call to unsubscribe from activity notifications for channels, contacts the active comms server
    @Throws(ActiveCommsApiException::class)
    fun unsubscribeFromChannelActivityNotifications(agencyId: String?, channelIds: ArrayList<String>) {
        // The unsubscribe counterpart of the method above, with the same body type.
        if (channelIds.isEmpty()) return
        try {
            val member = getAgencyById(agencyId)?.myMember ?: throw ActiveCommsApiException("No member found for my user in agency $agencyId", "LOCAL_ENTITY_NOT_FOUND_ERROR")

            val unsubscribeNotifBody = ReqSubscribeChannelActivityNotif(channelIds)
            val callUnsubscribeFromNotif =
                activeCommsApi.unsubscribeFromChannelActivityNotifications(getAuthHeader(), agencyId, member.id, unsubscribeNotifBody)
            val response = callUnsubscribeFromNotif.execute()
            val apiResponse = response.body()
            if (!response.isSuccessful || apiResponse == null) {
                throw convertToApiError(response)
            }
            if (!apiResponse.success) {
                throw ActiveCommsApiException(apiResponse)
            }
        } catch (e: ActiveCommsApiException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Unsubscribe from channel activity notifications failed: " + e.message, e)
        }
    }

    /**
     * Blocking. Removes my members' channel-level tone detection subscriptions (the older form; tone notifications are
     * per tone now) in every agency. False when no agencies are loaded yet or a request fails, so the caller tries again.
     */
    fun removeAllChannelToneSubscriptions(): Boolean {
        val loaded = agencies()
        if (loaded.isEmpty()) return false
        try {
            for (agency in loaded) {
                val member = agency.myMember ?: continue
                // Picks the channels that carry a tone_detection subscription for my member.
                val channels = agency.channels.filter { channel ->
                    channel.channelSubscriptions.any { it.type == "tone_detection" && it.memberId == member.id }
                }
                if (channels.isEmpty()) continue
                // Collects tone ids from the picked channels' selections and drops duplicates, so
                // selections 3, 5 and 3 give [3, 5].
                val toneIds = channels.flatMap { channel -> channel.toneSelections.map { it.toneId } }.distinct()
                val body = ReqUnsubscribeChannelToneDetectionNotif(ArrayList(channels.map { it.id }), ArrayList(toneIds))
                val response = activeCommsApi.unsubscribeFromChannelToneDetectionNotifications(getAuthHeader(), agency.id, member.id, body).execute()
                // The first failing agency ends the loop with false, and the agencies handled
                // before it are not undone.
                if (!response.isSuccessful || response.body()?.success != true) return false
            }
            return true
        } catch (e: Exception) {
            Log.e(TAG, "Removing channel tone subscriptions failed: " + e.message, e)
            return false
        }
    }

    /**
     * Cancels the tracked call if there is one; sendRichMediaMessage then sees isCanceled and
     * leaves the message as it was.
     */
    fun cancelUpload(message: LocalChatMessage) {
        val call = ongoingUploads[message.id]
        call?.cancel()
    }

    /**
     * Started on its own thread for each message by getChatMessages. Both success and failure
     * cache the copy back with notification, failure with thumbnailFile null. A thumbnail file
     * that already exists ends it without caching or notification.
     */
    fun downloadThumbnail(original: AvailableChatMessage) {
        // work on a copy; it is only cached again through the callbacks
        val message: AvailableChatMessage = original.clone()
        val errorCallback = Consumer { e: Exception ->
            Log.e(TAG, "Failed to download thumbnail", e)
            message.thumbnailFile = null
            cacheAvailableChatMessage(message, true)
        }


        val thumbUrl = message.mediaMetadata?.thumbnailUrl
        if (thumbUrl == null) {
            errorCallback.accept(
                    ActiveCommsApiException(
                        "No thumbnail to download",
                        ActiveCommsApiException.INVALID_REQUEST_ERROR
                    )
                )
            return
        }

        val file = message.thumbnailFile
        if (file != null && file.exists()) {
            return
        }


        try {
            // Uses the download overload that sends no Authorization header.
            val downloadCall = incidentHubDownloadApi.downloadMedia(thumbUrl)
            val response = downloadCall.execute()
            // The temp file gets the prefix incidentHub_ and the suffix thumbnail_<id>.
            handleMediaDownload(
                response,
                "thumbnail_" + message.id,
                { downloaded: File ->
                    message.thumbnailFile = downloaded
                    cacheAvailableChatMessage(message, true)
                },
                errorCallback
            )
        } catch (e: Exception) {
            errorCallback.accept(e)
        }
    }

    /**
     * Unlike thumbnails, this sends the Authorization header. successCallback gets the downloaded
     * file with the message's file name and MIME type (ActiveCommsRepoMediaConsumer).
     */
    @Throws(ActiveCommsApiException::class)
    fun downloadMedia(
        message: ChatMessage,
        successCallback: Consumer<HashMap<String, Any?>>,
        errorCallback: Consumer<in Exception?>
    ) {
        // return@success1 leaves only this block, which ends the method.
        run success1@{
            val assetUrl = message.mediaMetadata?.assetUrl
            if (assetUrl == null) {
                errorCallback.accept(
                    ActiveCommsApiException(
                        "No media to download",
                        ActiveCommsApiException.INVALID_REQUEST_ERROR
                    )
                )
                return@success1
            }
            try {
                // Sends the Authorization header, unlike the thumbnail path.
                val downloadCall = incidentHubDownloadApi.downloadMedia(
                    getAuthHeader(),
                    assetUrl
                )
                val response = downloadCall.execute()
                handleMediaDownload(
                    response,
                    message.id,
                    { file: File -> ActiveCommsRepoMediaConsumer(message, successCallback).accept(file) },
                    errorCallback
                )
            } catch (e: Exception) {
                errorCallback.accept(e)
            }
        }
    }

    /**
     * Copies the streamed body to a new temp file in 4096-byte chunks, then calls success. A
     * non-2xx status, a null body, an I/O error, or an exception thrown by success itself goes to
     * error. The body is closed in the inner finally and the streams in the outer one.
     */
    fun handleMediaDownload(
        response: Response<ResponseBody>,
        fileName: String,
        success: Consumer<File>,
        error: Consumer<in Exception>
    ) {
        var input: InputStream? = null
        var output: OutputStream? = null
        try {
            if (!response.isSuccessful) {
                throw convertToApiError(response)
            }

            val body = response.body()
            try {
                if (body == null) {
                    throw Exception("Got null response body!")
                }

                // createTempFile(prefix, suffix) puts a generated part between the two, giving a
                // name like incidentHub_<generated>thumbnail_42.
                val file = File.createTempFile("incidentHub_", fileName)

                val buffer = ByteArray(4096)
                input = body.source()!!.inputStream()
                output = FileOutputStream(file)
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) {
                        break
                    }
                    output.write(buffer, 0, read)
                }
                output.flush()
                // Runs before the output stream is closed in the outer finally, but after the data
                // has been flushed.
                success.accept(file)
            } finally {
                body?.close()
            }
        } catch (e: Exception) {
            error.accept(e)
        } finally {
            try {
                input?.close()
            } catch (ignored: Exception) {
            }
            try {
                output?.close()
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * deduplicateCombineIncidentHubs may raise newHub's read and sent times to the stored ones, so
     * the hub saved here carries the merged times. The listener gets a clone.
     */
    fun saveIncidentHub(newHub: IncidentHub) {
        _incidentHubs = ArrayList(deduplicateCombineIncidentHubs(_incidentHubs, listOf(newHub)))
        localPersistence.saveIncidentHub(newHub.toResIncidentHub())
        if (incidentHubDataListener != null) {
            incidentHubDataListener!!.incidentHubUpdated(newHub.clone())
        }
    }

    /**
     * The parameter is an IncidentHub whose agencyId is matched against accountAgencyId; no match
     * throws LOCAL_ENTITY_NOT_FOUND_ERROR. A sender name on the passed messages is overwritten in
     * place when an agency member with the sender's user id has a different name. Returns whether
     * any name changed.
     */
    fun setMemberNameForMessages(commsAgency: IncidentHub, messages: List<AvailableChatMessage>): Boolean {
        var updated = false
        val agency = agencies().stream().filter{ hub: CommsAgency? -> hub!!.accountAgencyId.equals(commsAgency.agencyId)  }.findAny().orElseThrow{
            ActiveCommsApiException(
                "Incident Hub has no agency",
                "LOCAL_ENTITY_NOT_FOUND_ERROR"
            )
        }
        for (message in messages) {
            // take the sender name from the agency's member list when it differs
            val senderInAgency = agency.members.stream().filter{ it: CommsMember -> it.userId.equals(message.senderId)  }.findAny()
            if (senderInAgency.isPresent) {
                if (!senderInAgency.get().name.equals(message.senderName)) {
                    message.senderName = (senderInAgency.get().name)
                    updated = true
                }
            }
        }
        return updated
    }

    /**
     * Updates the user's preference for unexpected disconnect notifications on the server
     */
    @Throws(ActiveCommsApiException::class)
    fun setDisconnectNotifications(enabled: Boolean?) {
        // Returns early when the cached flag already equals enabled. On server success with a
        // cached user, it updates, persists and emits userUpdated. Otherwise, including on every
        // failure, it reloads the user if none is cached and emits userUpdated, so a missing user
        // leads to two emits.
        if (myUser != null && myUser!!.unexpectedDisconnectNotifications == enabled) return

        // myUserId is the route's user id, so without a token this throws.
        if (myUserId == null) {
            throw ActiveCommsApiException("No user id set!", "LOCAL_ENTITY_NOT_FOUND_ERROR")
        }
        try {
            val requestBody = ReqUnexpectedDisconnectNotifications()
            requestBody.enabled = enabled
            val call = activeCommsApi.setUnexpectedDisconnectNotifications(
                getAuthHeader(), myUserId, requestBody
            )
            val response = call.execute()
            val apiResponse = response.body()
            if (!response.isSuccessful || apiResponse == null || !apiResponse.success) {
                if (!response.isSuccessful || apiResponse == null) {
                    throw convertToApiError(response)
                }

                throw ActiveCommsApiException(apiResponse)
            }
            if (myUser != null) {
                myUser!!.unexpectedDisconnectNotifications = enabled!!
                val myUpdatedUser = ResUser()
                myUpdatedUser.id = myUserId
                myUpdatedUser.unexpectedDisconnectNotifications = enabled
                localPersistence.saveUser(myUpdatedUser)
                emit(null, Events.userUpdated)
                return
            }
        } catch (e: Exception) {
            Log.e(TAG, "Setting unexpected disconnect notifications failed: " + e.message, e)
        }

        if (myUser == null) {
            loadMyUser()
        }
        emit(null, Events.userUpdated)
    }


    /**
     * Loads the current user from the server and keeps its unexpected disconnect notification preference.
     */
    fun loadMyUser() {
        // Without a user id, only userUpdated is emitted. A 404, or a NOT_FOUND_ERROR body, also
        // just emits. Retrofit gives no body for non-2xx responses, so the code check applies to
        // 2xx bodies with success false.
        if (myUserId == null) {
            emit(null, Events.userUpdated)
            return
        }

        try {
            val call = activeCommsApi.getUserById(getAuthHeader(), myUserId)
            val response = call.execute()
            val apiResponse = response.body()
            if (response.code() == 404 || (apiResponse != null && !apiResponse.success && apiResponse.code == ActiveCommsApiException.NOT_FOUND_ERROR)
            ) {
                emit(null, Events.userUpdated)
                return
            }
            if (apiResponse != null && apiResponse.result != null) {
                val disconnectNotificationsEnabled = apiResponse.result!!.unexpectedDisconnectNotifications
                val myUpdatedUser = User()
                // Keeps only the flag, reading null as false, while the whole server user is
                // persisted.
                myUpdatedUser.unexpectedDisconnectNotifications = disconnectNotificationsEnabled != null && disconnectNotificationsEnabled
                setMyUser(myUpdatedUser)
                localPersistence.saveUser(apiResponse.result!!)
            } else {
                // With no result, HTTP failures and missing bodies are converted and a failed body
                // throws. A successful body with no result changes nothing.
                if (!response.isSuccessful || apiResponse == null) {
                    throw convertToApiError(response)
                }
                if (!apiResponse.success) {
                    throw ActiveCommsApiException(apiResponse)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "GET User Failed: " + e.message, e)
        }
        emit(null, Events.userUpdated)
    }

    /**
     * Refreshes the RadioCore and settings listeners with no license, agency or persistence
     * change, so the incident hub listener is skipped.
     */
    fun setMyUser(newMyUser: User?) {
        myUser = newMyUser
        notifyDataRefreshed(false, false, false)
    }

    companion object {
        /**
         * Returns a new list and leaves the input unmodified. A message equal to an existing one,
         * by equals, replaces it at its index and takes over the old thumbnail file if it has
         * none, so a refetched message keeps its downloaded thumbnail. Otherwise the message is
         * appended.
         */
        @JvmStatic
        fun <T : ChatMessage> deduplicateAddMessageToArray(messagesForHub: ArrayList<T>, message: T
        ): ArrayList<T>{
            val result: ArrayList<T> = ArrayList(messagesForHub)
            val index = messagesForHub.indexOf(message)
            if (index > -1) {
                val thumbFile = messagesForHub[index].thumbnailFile
                if (thumbFile != null && message.thumbnailFile == null) message.thumbnailFile = thumbFile
                result[index] = message
            } else {
                result.add(message)
            }
            return result
        }

        /**
         * Returns a new list based on original. Each new hub equal to an existing one replaces it
         * at its index; otherwise it is appended. The incoming hub objects have lastMessageRead
         * and lastMessageSent raised to the stored values when those are later, and a clone is
         * stored.
         */
        @JvmStatic
        fun deduplicateCombineIncidentHubs(original: List<IncidentHub>, newValues: List<IncidentHub>): ArrayList<IncidentHub> {
            val result: ArrayList<IncidentHub> = ArrayList(original)
            for (hub: IncidentHub in ArrayList(newValues)) {
                val index = result.indexOf(hub)
                if (index == -1) {
                    result.add(hub.clone())
                } else {
                    val oldHub: IncidentHub = result[index]
                    // preserve previously known sync dates, if they were more recent than the new ones
                    if (oldHub.lastMessageRead.isAfter(hub.lastMessageRead)) {
                        hub.lastMessageRead = oldHub.lastMessageRead
                    }
                    if (oldHub.lastMessageSent.isAfter(hub.lastMessageSent)) {
                        hub.lastMessageSent = oldHub.lastMessageSent
                    }
                    result[index] = hub.clone()
                }
            }
            return result
        }


        /**
         * Maps the bridges of every agency to its respective agency configuration
         * Requires the active bridges from the API call, along with existing agencies from local persistence or cache
         */
        @JvmStatic
        fun mapBridgesToAgencies(resBridges: List<ResActiveBridge>, agencies: List<CommsAgency>): ArrayList<ActiveBridge> {
            // For each valid configuration of each agency, the bridges with that configuration id
            // are paired with the channels named by input1 and input2. One bridge gives a single
            // ActiveBridge with a null dual type. Two or more are sorted by id and numbered 0, 1
            // and so on, and none produce nothing.
            if (agencies.isEmpty() || resBridges.isEmpty()) return ArrayList()

            //first, let's collect all of our configurations by agency and setup each mapping
            val activeBridges = ArrayList<ActiveBridge>()
            for(agency in agencies){
                if (agency.radioBridgeConfigurations.isEmpty()) continue
                for(config in agency.radioBridgeConfigurations) {
                    if (!config.valid) continue
                    val bridgeIds =
                        resBridges.stream().filter { it.radioBridgeConfigurationId == config.id }.collect(Collectors.toList())
                    var port1Channel: CommsChannel? = null
                    var port2Channel: CommsChannel? = null
                    for(ch in agency.channels){
                        // Because of the else-if, a channel matching input1 is not checked against
                        // input2, so when both inputs name one channel only port1Channel is set.
                        if (ch.id.equals(config.input1.channelId)) {
                            port1Channel = ch
                        }
                        else if (ch.id.equals(config.input2.channelId)) {
                            port2Channel = ch
                        }
                    }

                    // If there is only one bid, then only one bridge will be created
                    // Otherwise this is a dual bridge (2 macs, 1 configuration)
                    if (bridgeIds.size == 1) {
                        val singleBid = bridgeIds[0]
                        val port1Name = port1Channel?.name
                        val port2Name = port2Channel?.name
                        activeBridges.add(ActiveBridge(singleBid!!, agency.name, agency.accountAgencyId, config.name, null, port1Name, port2Name))
                    }
                    else {
                        // The mac with smallest radio bridge id represents bridge A
                        val sortedBridgeIds = bridgeIds.stream().sorted(Comparator.comparing { obj: ResActiveBridge -> obj.id }).collect(Collectors.toList())
                        for (i in 0 ..< sortedBridgeIds.size) {
                                val bridgeId = sortedBridgeIds[i]
                                // Index 0 goes to the smallest id, which the comment above calls
                                // bridge A.
                                val dualBridgeType = Optional.of(i)
                                val port1Name = port1Channel?.name
                                val port2Name = port2Channel?.name
                                activeBridges.add(ActiveBridge(bridgeId!!, agency.name, agency.accountAgencyId, config.name, dualBridgeType.get(), port1Name, port2Name))
                        }
                    }
                }
            }
            return activeBridges
        }
    }
}
