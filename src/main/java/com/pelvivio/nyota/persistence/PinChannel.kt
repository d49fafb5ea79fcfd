/*
 * Stores a channel id as pinned by inserting a PinnedChannelModel built from it; errors are
 * logged, not thrown, so callers get no failure signal.
 */
package com.pelvivio.nyota.persistence

import android.util.Log
import com.pelvivio.nyota.persistence.access.PinnedChannelDao
import com.pelvivio.nyota.persistence.entities.PinnedChannelModel

suspend fun pinChannel(id: String, dao: PinnedChannelDao) {
    val pinnedChannel = PinnedChannelModel(id = id)

    try {
        dao.insert(pinnedChannel)
    } catch (e: Exception) {
        Log.e(LocalPersistenceService.LOGTAG, "Failed to save pinned channel", e)
    }
}
