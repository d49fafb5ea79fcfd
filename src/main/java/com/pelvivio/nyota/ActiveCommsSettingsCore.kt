package com.pelvivio.nyota

import android.content.SharedPreferences

import com.pelvivio.nyota.api.ActiveCommsRepo
import com.pelvivio.nyota.api.responses.ResFailure
import com.pelvivio.nyota.dataObjects.ActiveBridge
import com.pelvivio.nyota.dataObjects.CommsAgency
import com.pelvivio.nyota.dataObjects.CommsMember
import com.pelvivio.nyota.dataObjects.CurrentUpdateAttempt

import java.util.ArrayList

import kotlin.concurrent.thread

class ActiveCommsSettingsCore(
    val repo: ActiveCommsRepo,
    @JvmField val sharedPreferences: SharedPreferences
) {
    /**
     * Each call starts a new thread and returns at once. Overlapping calls are not merged.
     */
    fun refresh() {
        thread {
            repo.reloadData()
        }
    }

    /**
     * Returns null when no agency matches; with duplicate ids, the first match wins.
     */
    fun getAgencyById(agencyId: String): CommsAgency? {
        return repo.agencies().find {
            it.id == agencyId
        }
    }

    /**
     * Blocking. The channel's muted members; an API failure gives an empty list.
     */
    fun getMutedMembersInChannel(channelId: String, callback: (members: ArrayList<CommsMember>) -> Unit) {
        MutedMembersInChannelTask(this, channelId, callback)()
    }

    /**
     * Blocking. Fetches the bridge with this mac again, with the agency's current configurations.
     */
    fun refreshBridge(mac: String, accountAgencyId: String, onSuccess: (ActiveBridge) -> Unit, onError: (Exception) -> Unit) {
        RefreshBridgeTask(this, mac, accountAgencyId, onSuccess, onError)()
    }

    /**
     * Blocking. The bridge's latest software update attempt, if it has one.
     */
    fun fetchCurrentUpdateAttempt(mac: String, onSuccess: (CurrentUpdateAttempt) -> Unit, onError: (Exception) -> Unit) {
        RefreshCurrentUpdateAttemptTask(this, mac, onSuccess, onError)()
    }

    /**
     * Blocking. Asks the bridge to install its latest available software.
     */
    fun requestRemoteUpdate(bridge: ActiveBridge, onSuccess: (Any?) -> Unit, onError: (Exception) -> Unit) {
        RequestRemoteUpdateTask(this, bridge, onSuccess, onError)()
    }

    fun setChannelRoles(
        channelId: String,
        agencyId: String,
        listenerUids: ArrayList<String>,
        talkerUids: ArrayList<String>,
        guestsToRemove: ArrayList<String>,
        onSuccessCallback: (ResFailure?) -> Unit
    ) {
        // The ResFailure? from the repo is passed on unchanged.
        repo.setChannelRoles(channelId, agencyId, listenerUids, talkerUids, guestsToRemove) {
            onSuccessCallback(it)
        }
    }


}
