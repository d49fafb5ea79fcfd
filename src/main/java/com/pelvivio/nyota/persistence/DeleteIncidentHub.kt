/*
 * Removes one incident hub by id through the DAO, logging any exception instead of passing it on.
 */
package com.pelvivio.nyota.persistence

import android.util.Log

import com.pelvivio.nyota.persistence.access.IncidentHubDao

suspend fun deleteIncidentHub(dao: IncidentHubDao, id: String) {
    try {
        dao.deleteIncidentHubById(id)
    } catch (e: Exception) {
        Log.e(LocalPersistenceService.LOGTAG, "Failed to delete Incident Hub", e)
    }
}
