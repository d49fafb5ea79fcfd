package com.pelvivio.nyota

import android.content.SharedPreferences

import com.pelvivio.nyota.api.ActiveCommsRepo
import com.pelvivio.nyota.api.responses.ResFailure
import com.pelvivio.nyota.dataObjects.CommsAgency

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
