/*
 * Stores incident hub entities that are already built; unlike saveIncidentHub no conversion from
 * the API type happens here, and exceptions are logged, not rethrown.
 */
package com.pelvivio.nyota.persistence

import android.util.Log
import com.pelvivio.nyota.persistence.access.IncidentHubDao
import com.pelvivio.nyota.persistence.entities.IncidentHubModel

suspend fun saveIncidentHubs(
    dao: IncidentHubDao,
    incidentHubs: ArrayList<IncidentHubModel>
) {
    try {
        // The whole list goes in one call.
        dao.insertIncidentHubs(incidentHubs.toTypedArray())
    } catch (e: Exception) {
        Log.e(LocalPersistenceService.LOGTAG, "Failed to save Incident Hubs", e)
    }
}
