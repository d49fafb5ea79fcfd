/*
 * Replaces the stored active bridges: clearAll runs first, then the whole list goes in as one
 * array insert.
 */
package com.pelvivio.nyota.persistence

import android.util.Log
import com.pelvivio.nyota.persistence.access.ActiveBridgeDao
import com.pelvivio.nyota.persistence.entities.ActiveBridgeModel

suspend fun saveActiveBridges(
    dao: ActiveBridgeDao,
    activeBridges: ArrayList<ActiveBridgeModel>
) {
    try {
        // An exception from either call is logged; if insertAll is the one that throws, clearAll
        // has already run.
        dao.clearAll()
        dao.insertAll(activeBridges.toTypedArray())
    } catch (e: Exception) {
        Log.e(LocalPersistenceService.LOGTAG, "Failed to save Active Bridges", e)
    }
}
