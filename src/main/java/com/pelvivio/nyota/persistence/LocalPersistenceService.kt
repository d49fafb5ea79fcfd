/*
 * Wraps a Room database in a process-wide singleton and gives callers non-blocking methods that
 * run each read or write in a background coroutine. Each public method fetches the DAOs it needs
 * on the calling thread, then launches work on Dispatchers.Default that hands those DAOs to a
 * helper, mostly an overload of the same name. Reads report back through callbacks, which most
 * methods switch to Dispatchers.Main, and writes return nothing, so callers get no completion
 * signal and no ordering between calls. Most methods launch in a fresh CoroutineScope; only
 * getAgencies and saveAgencies use the shared coroutineScope that finalize cancels.
 */
package com.pelvivio.nyota.persistence

import android.content.Context
import android.util.Log

import androidx.room.Room

import com.pelvivio.nyota.api.responses.ResActiveBridge
import com.pelvivio.nyota.api.responses.ResCommsAgency
import com.pelvivio.nyota.api.responses.ResIncidentHub
import com.pelvivio.nyota.api.responses.ResUser
import com.pelvivio.nyota.dataObjects.IncidentHub
import com.pelvivio.nyota.dataObjects.LocalChatMessage
import com.pelvivio.nyota.persistence.entities.ActiveBridgeModel
import com.pelvivio.nyota.persistence.entities.AgencyModel
import com.pelvivio.nyota.persistence.entities.ChannelModel
import com.pelvivio.nyota.persistence.entities.ChatMessageModel
import com.pelvivio.nyota.persistence.entities.FeatureFlagsModel
import com.pelvivio.nyota.persistence.entities.IncidentHubModel
import com.pelvivio.nyota.persistence.entities.RadioBridgeConfigurationModel
import com.pelvivio.nyota.persistence.entities.RadioBridgeEventSubscribersModel
import com.pelvivio.nyota.persistence.entities.RadioBridgeInputModel
import com.pelvivio.nyota.persistence.entities.ToneModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor is private, so instances come only from getInstance, and the database is built
 * once per instance.
 */
class LocalPersistenceService private constructor(context: Context) {
    val db: PersistenceModel = Room.databaseBuilder(context, PersistenceModel::class.java, "comms.brilazo.com.db").build()

    /**
     * Shared only by getAgencies and saveAgencies; the other methods create their own scope per
     * call, which this one's cancellation does not reach.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default)

    companion object {
        // Tag for the error log written when saveAgencies fails.
        var LOGTAG = "LocalPersistence"

        // Volatile so a thread reading instance outside the lock sees a fully published object.
        @Volatile
        private var instance: LocalPersistenceService? = null

        // Double-checked locking: the first caller's context builds the database, and later calls
        // ignore their context argument and return the same instance.
        @JvmStatic
        fun getInstance(context: Context): LocalPersistenceService =
            instance ?: synchronized(this) {
                instance ?: LocalPersistenceService(context).also {
                    instance = it
                }
            }
    }

    /**
     * Wipes the comms cache tables (agencies, channels, members, tones, incident hubs, pinned
     * channels, active bridges) but passes no chat-message or user DAO, so those are not touched
     * here; returns before the work finishes.
     */
    fun clear() {
        val db = this.db  // Capture the current database instance
        val agencyDao = db.agencyDao()
        val channelDao = db.channelDao()
        val memberDao = db.memberDao()
        val toneDao = db.toneDao()
        val incidentHubDao = db.incidentHubDao()
        val pinnedChannelDao = db.pinnedChannelDao()
        val activeBridgeDao = db.activeBridgeDao()

        // A new scope per call, so this work keeps running even after finalize.
        CoroutineScope(Dispatchers.Default).launch {
            clearCommsCache(agencyDao, channelDao, memberDao, toneDao, incidentHubDao, pinnedChannelDao, activeBridgeDao)
        }
    }

    fun deleteIncidentHub(id: String) {
        val db = this.db  // Capture the current database instance
        val incidentHubDao = db.incidentHubDao()

        CoroutineScope(Dispatchers.Default).launch {
            deleteIncidentHub(incidentHubDao, id)
        }
    }

    /**
     * The message is converted to its entity on the caller's thread, before the coroutine starts.
     */
    fun deleteLocalMessage(message: LocalChatMessage) {
        val db = this.db  // Capture the current database instance
        val chatMessageDao = db.chatMessageDao()

        val model = ChatMessageModel.fromLocalMessage(message)

        CoroutineScope(Dispatchers.Default).launch {
            deleteLocalMessage(chatMessageDao, model)
        }
    }

    /**
     * Cancels only the shared scope; after this, getAgencies and saveAgencies launch nothing,
     * while every other method still works.
     */
    fun finalize() {
        // Cancel all coroutines when the service is destroyed
        coroutineScope.cancel()
    }

    /**
     * Unlike the other reads, the callback goes to the helper unchanged, so the thread it runs on
     * is decided there, not switched to Main here.
     */
    fun getActiveBridges(callback: (List<ResActiveBridge>) -> Unit) {
        val db = this.db  // Capture the current database instance
        val activeBridgeDao = db.activeBridgeDao()

        CoroutineScope(Dispatchers.Default).launch {
            getActiveBridges(activeBridgeDao, callback)
        }
    }

    fun getAgencies(callback: (List<ResCommsAgency>) -> Unit) {
        // Capture the current database instance
        val db = this.db

        // Get the DAO instances from the local database
        val agencyDao = db.agencyDao()
        val channelDao = db.channelDao()
        val memberDao = db.memberDao()
        val toneDao = db.toneDao()

        // Runs in the shared scope, so it stops working once finalize has been called.
        coroutineScope.launch {
            // Starts empty, so if fetch never delivers a result the callback still runs, with an
            // empty list.
            var agencies: List<ResCommsAgency> = emptyList()
            // fetch is awaited before the switch below, so the callback sees whatever the lambda
            // stored during the fetch.
            GetAgenciesSuspendLambda(agencyDao, memberDao, toneDao, channelDao) { agencies = it }.fetch()

            withContext(Dispatchers.Main) {
                callback(agencies)
            }
        }
    }

    fun getAllIncidentHubs(callback: (List<IncidentHub>) -> Unit) {
        val db = this.db  // Capture the current database instance
        val incidentHubDao = db.incidentHubDao()

        CoroutineScope(Dispatchers.Default).launch {
            // A failed read leaves the callback uncalled.
            var incidentHubs: List<IncidentHub>? = null
            GetAllIncidentHubsSuspendLambda(incidentHubDao) { incidentHubs = it }.fetch()
            // If no list was delivered the coroutine ends here and the callback never runs.
            val loaded = incidentHubs ?: return@launch

            withContext(Dispatchers.Main) {
                callback(loaded)
            }
        }
    }

    fun getAllLocalMessages(callback: (List<LocalChatMessage>) -> Unit) {
        // Capture the current database instance
        val db = this.db

        // Get the DAO instance from the local database
        val chatMessageDao = db.chatMessageDao()

        CoroutineScope(Dispatchers.Default).launch {
            var messages: List<LocalChatMessage>? = null
            // Same pattern as getAllIncidentHubs: a null result skips the callback entirely.
            getAllLocalMessages(chatMessageDao) { messages = it }
            val loaded = messages ?: return@launch
            withContext(Dispatchers.Main) {
                callback(loaded)
            }
        }
    }

    fun getPinnedChannels(callback: (List<String>) -> Unit) {
        // Capture the current database instance
        val db = this.db
        val pinnedChannelDao = db.pinnedChannelDao()

        CoroutineScope(Dispatchers.Default).launch {
            // The empty default means a failed read looks to the caller like having no pinned
            // channels.
            var channels: List<String> = emptyList()
            getPinnedChannels(pinnedChannelDao) { channels = it }
            withContext(Dispatchers.Main) {
                callback(channels)
            }
        }
    }

    /**
     * The user is read by id and delivered on the main thread.
     */
    fun loadUser(userId: String, callback: (ResUser?) -> Unit) {
        val db = this.db  // Capture the current database instance
        val userDao = db.userDao()

        CoroutineScope(Dispatchers.Default).launch {
            var resUser: ResUser? = null
            loadUser(userDao, userId) { resUser = it }
            withContext(Dispatchers.Main) {
                // A missing user and a read error both give null.
                callback(resUser)
            }
        }
    }

    fun pinChannel(id: String) {
        val db = this.db  // Capture the current database instance
        val pinnedChannelDao = db.pinnedChannelDao()

        CoroutineScope(Dispatchers.Default).launch {
            pinChannel(id, pinnedChannelDao)
        }
    }

    fun saveActiveBridges(bridges: List<ResActiveBridge>) {
        val db = this.db  // Capture the current database instance
        val activeBridgeDao = db.activeBridgeDao()

        // Mapping happens on the caller's thread; the ArrayList below hands the helper its own
        // mutable copy of the models.
        val models = bridges.map { ActiveBridgeModel.fromResActiveBridge(it) }

        CoroutineScope(Dispatchers.Default).launch {
            saveActiveBridges(activeBridgeDao, ArrayList(models))
        }
    }

    /**
     * Converts the API agencies into entity rows and inserts them in one background job in the
     * shared scope; any exception is only logged, and inserts finished before it are not undone by
     * this method.
     */
    fun saveAgencies(agencies: List<ResCommsAgency>) {
        coroutineScope.launch {
            try {
                // Get the database instance
                val db = this@LocalPersistenceService.db

                // Get the DAO instances for the local database
                val agencyDao = db.agencyDao()
                val channelDao = db.channelDao()
                val memberDao = db.memberDao()
                val toneDao = db.toneDao()

                // Define mutable lists to collect the data to insert into the local database
                val models = mutableListOf<AgencyModel>()
                val channelModels = mutableListOf<ChannelModel>()
                val toneModels = mutableListOf<ToneModel>()
                val rbcModels = mutableListOf<RadioBridgeConfigurationModel>()
                val rbiModels = mutableListOf<RadioBridgeInputModel>()
                val rbesModels = mutableListOf<RadioBridgeEventSubscribersModel>()
                val featureFlagModels = mutableListOf<FeatureFlagsModel>()

                // Transform the API data to the local data model and accumulate the data
                agencies.forEach { agency ->
                    models.add(AgencyModel.fromResAgency(agency))
                    // Child rows carry agency.id so they can be tied back to their agency.
                    channelModels.addAll(agency.channels.map { channel -> ChannelModel.fromResChannel(channel, agency.id) })
                    toneModels.addAll(agency.tones.map { tone -> ToneModel.fromResTone(tone, agency.id) })
                    // fromResRBC returns a triple: the first is the configuration row and the
                    // second and third are both input rows, so 3 configurations give 3
                    // configuration rows and 6 input rows.
                    val rbcs = agency.radioBridgeConfigurations.map { rbc -> RadioBridgeConfigurationModel.fromResRBC(rbc, agency.id) }
                    rbcModels.addAll(rbcs.map { it.first })
                    rbiModels.addAll(rbcs.map { it.second })
                    rbiModels.addAll(rbcs.map { it.third })
                    rbesModels.addAll(agency.radioBridgeEventSubscribers.map { rbes -> RadioBridgeEventSubscribersModel.fromResRadioBridgeEventSubscriber(agency.id, rbes) })
                    featureFlagModels.addAll(agency.featureFlags.map { featureFlag -> FeatureFlagsModel.fromResFeatureFlag(agency.id, featureFlag) })
                }

                // Insert the accumulated models into the database
                agencyDao.insertAll(models.toTypedArray())
                // These three calls take the raw API agencies rather than the lists built above,
                // so each DAO derives its own rows.
                channelDao.insertChannelsAndChannelSubscriptions(agencies)
                memberDao.insertMembersAndRoles(agencies)
                toneDao.insertTonesAndToneSubscriptions(agencies)
                agencyDao.insertRadioBridgeConfigurations(rbcModels.toTypedArray())
                agencyDao.insertRadioBridgeInputs(rbiModels.toTypedArray())
                agencyDao.insertRadioBridgeEventSubscribers(rbesModels.toTypedArray())
                agencyDao.insertFeatureFlags(featureFlagModels.toTypedArray())

            } catch (e: Exception) {
                // Callers get no signal of the failure; it shows only in the log.
                Log.e(LOGTAG, "Failed to save agencies", e)
            }
        }
    }

    /**
     * Saves one incident hub; the API object goes to the helper without being converted here.
     */
    fun saveIncidentHub(incidentHub: ResIncidentHub) {
        val db = this.db  // Capture the current database instance
        val incidentHubDao = db.incidentHubDao()

        CoroutineScope(Dispatchers.Default).launch {
            saveIncidentHub(incidentHubDao, incidentHub)
        }
    }

    /**
     * Converted on the caller's thread, then copied into an ArrayList for the helper.
     */
    fun saveIncidentHubs(incidentHubs: List<ResIncidentHub>) {
        val db = this.db  // Capture the current database instance
        val incidentHubDao = db.incidentHubDao()

        val models = incidentHubs.map { IncidentHubModel.fromResIncidentHub(it) }

        CoroutineScope(Dispatchers.Default).launch {
            saveIncidentHubs(incidentHubDao, ArrayList(models))
        }
    }

    fun saveLocalMessage(message: LocalChatMessage) {
        val db = this.db  // Capture the current database instance
        val chatMessageDao = db.chatMessageDao()

        val model = ChatMessageModel.fromLocalMessage(message)

        CoroutineScope(Dispatchers.Default).launch {
            saveLocalMessage(chatMessageDao, model)
        }
    }

    /**
     * Stores the user in the background; loadUser reads it back by id.
     */
    fun saveUser(user: ResUser) {
        val db = this.db  // Capture the current database instance
        val userDao = db.userDao()

        CoroutineScope(Dispatchers.Default).launch {
            saveUser(userDao, user)
        }
    }

    /**
     * Removes the pin in the background; a following getPinnedChannels call is not guaranteed to
     * run after it.
     */
    fun unpinChannel(id: String) {
        val db = this.db  // Capture the current database instance
        val pinnedChannelDao = db.pinnedChannelDao()

        CoroutineScope(Dispatchers.Default).launch {
            unpinChannel(pinnedChannelDao, id)
        }
    }
}
