/*
 * Removes a channel's pin by id through the DAO, logging any exception instead of throwing it.
 */
package com.pelvivio.nyota.persistence

import android.util.Log
import com.pelvivio.nyota.persistence.access.PinnedChannelDao

internal suspend fun unpinChannel(pin: PinnedChannelDao, id: String) {
    try {
        pin.delete(id)
    } catch (e: Exception) {
        Log.e(LocalPersistenceService.LOGTAG, "failed to unpin channel", e)
    }
}
