/*
 * Deletes one stored chat message by passing the given model to the DAO; failures are logged under
 * the shared tag and swallowed.
 */
package com.pelvivio.nyota.persistence

import android.util.Log

import com.pelvivio.nyota.persistence.access.ChatMessageDao
import com.pelvivio.nyota.persistence.entities.ChatMessageModel

suspend fun deleteLocalMessage(dao: ChatMessageDao, model: ChatMessageModel) {
    try {
        dao.deleteMessage(model)
    } catch (e: Exception) {
        Log.e(LocalPersistenceService.LOGTAG, "Failed to delete message", e)
    }
}
