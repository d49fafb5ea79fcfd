/*
 * Empties seven cached comms tables, one DAO at a time in a fixed order, and logs any failure
 * instead of throwing it.
 */
package com.pelvivio.nyota.persistence

import android.util.Log

import com.pelvivio.nyota.persistence.access.ActiveBridgeDao
import com.pelvivio.nyota.persistence.access.AgencyDao
import com.pelvivio.nyota.persistence.access.ChannelDao
import com.pelvivio.nyota.persistence.access.IncidentHubDao
import com.pelvivio.nyota.persistence.access.MemberDao
import com.pelvivio.nyota.persistence.access.PinnedChannelDao
import com.pelvivio.nyota.persistence.access.ToneDao

/** Wipes the entire comms cache. */
suspend fun clearCommsCache(
    agencyDao: AgencyDao,
    channelDao: ChannelDao,
    memberDao: MemberDao,
    toneDao: ToneDao,
    incidentHubDao: IncidentHubDao,
    pinnedChannelDao: PinnedChannelDao,
    activeBridgeDao: ActiveBridgeDao
) {
    // One try covers every call, so an exception skips the remaining clears while tables already
    // emptied stay empty.
    try {
        agencyDao.clearAll()
        channelDao.clearAll()
        memberDao.clearAll()
        toneDao.clearAll()
        incidentHubDao.clearAll()
        pinnedChannelDao.clear()
        activeBridgeDao.clearAll()
    } catch (e: Exception) {
        // Callers get no signal that the cache may be only partly cleared.
        Log.e(LocalPersistenceService.LOGTAG, "Failed to clear comms cache", e)
    }
}
