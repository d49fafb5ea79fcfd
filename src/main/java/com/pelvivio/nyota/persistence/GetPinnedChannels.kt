/*
 * Reads the pinned channel rows and passes just their id values to the callback, in the order the
 * DAO returns them.
 */
package com.pelvivio.nyota.persistence

import android.util.Log
import com.pelvivio.nyota.persistence.access.PinnedChannelDao

suspend fun getPinnedChannels(
    dao: PinnedChannelDao,
    callback: (List<String>) -> Unit
) {
    try {
        val pinnedChannels = dao.getAll()
        val ids = pinnedChannels.map { it.id }

        callback(ids)

    } catch (e: Exception) {
        Log.e(LocalPersistenceService.LOGTAG, "Failed to get pinned channels", e)
        // A failed read still answers the caller, with an empty list of ids.
        callback(emptyList())
    }
}
