/*
 * Reads every stored chat message through the DAO, wraps each row in a LocalChatMessage and hands
 * the resulting list to the callback.
 */
package com.pelvivio.nyota.persistence

import android.util.Log
import com.pelvivio.nyota.dataObjects.LocalChatMessage
import com.pelvivio.nyota.persistence.access.ChatMessageDao
import com.pelvivio.nyota.persistence.entities.ChatMessageModel

suspend fun getAllLocalMessages(
    dao: ChatMessageDao,
    callback: (List<LocalChatMessage>) -> Unit
) {
    // On any exception the failure is only logged and the callback is not invoked, so the caller
    // gets no reply at all.
    try {
        val messageModels: List<ChatMessageModel> = dao.getAll()

        val localMessages = messageModels.map { model -> LocalChatMessage(model) }

        callback(localMessages.toMutableList())

    } catch (e: Exception) {
        Log.e(LocalPersistenceService.LOGTAG, "Failed to get all local messages", e)
    }
}
