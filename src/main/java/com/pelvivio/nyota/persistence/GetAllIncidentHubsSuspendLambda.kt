package com.pelvivio.nyota.persistence

import android.util.Log

import com.pelvivio.nyota.dataObjects.IncidentHub
import com.pelvivio.nyota.persistence.access.IncidentHubDao

// Loads all incident hubs from the local database and passes them to the callback
internal class GetAllIncidentHubsSuspendLambda(
    private val dao: IncidentHubDao,
    private val callback: (List<IncidentHub>) -> Unit
) {
    suspend fun fetch() {
        try {
            val models = dao.getAll()

            val messages = models.map {
                IncidentHub(it.toResIncidentHub())
            }

            callback(messages.toMutableList())
        } catch (e: Exception) {
            // The callback is never invoked on failure, so callers receive no result at all rather
            // than an empty list.
            Log.e(LocalPersistenceService.LOGTAG, "Failed to get all local messages", e)
        }
    }
}
