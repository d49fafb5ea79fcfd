/*
 * Writes one chat message entity through upsertMessage; any exception is logged under
 * LocalPersistenceService.LOGTAG and swallowed, so the caller sees no error.
 */
package com.pelvivio.nyota.persistence

import android.util.Log
import com.pelvivio.nyota.persistence.access.ChatMessageDao
import com.pelvivio.nyota.persistence.entities.ChatMessageModel

suspend fun saveLocalMessage(
    dao: ChatMessageDao,
    chatMessageModel: ChatMessageModel
) {
    try {
        dao.upsertMessage(chatMessageModel)
    } catch (e: Exception) {
        Log.e(LocalPersistenceService.LOGTAG, "Failed to save message", e)
    }
}
