/*
 * Loads every stored active bridge, converts each to its response type and hands the list to a
 * callback.
 */
package com.pelvivio.nyota.persistence

import android.util.Log

import com.pelvivio.nyota.api.responses.ResActiveBridge
import com.pelvivio.nyota.persistence.access.ActiveBridgeDao

suspend fun getActiveBridges(
    dao: ActiveBridgeDao,
    callback: (activeBridges: List<ResActiveBridge>) -> Unit
) {
    try {
        val activeBridges = dao.getAll()
            .map { it.toResActiveBridge() }
            .toMutableList()

        // Reached only on success; if loading or conversion throws, the callback never runs.
        callback.invoke(activeBridges)
    } catch (e: Exception) {
        Log.e(LocalPersistenceService.LOGTAG, "Failed to get Active Bridges", e)
    }
}
