/*
 * Converts one API incident hub into its entity form and stores it through the same array insert
 * that saveIncidentHubs uses.
 */
package com.pelvivio.nyota.persistence

import android.util.Log
import com.pelvivio.nyota.api.responses.ResIncidentHub
import com.pelvivio.nyota.persistence.access.IncidentHubDao
import com.pelvivio.nyota.persistence.entities.IncidentHubModel

suspend fun saveIncidentHub(
    dao: IncidentHubDao,
    incidentHub: ResIncidentHub
) {
    try {
        // Conversion sits inside the try, so an exception from fromResIncidentHub is logged too
        // and nothing is inserted.
        val incidentHubModel = IncidentHubModel.fromResIncidentHub(incidentHub)

        dao.insertIncidentHubs(arrayOf(incidentHubModel))

    } catch (e: Exception) {
        Log.e(LocalPersistenceService.LOGTAG, "Failed to save Incident Hub", e)
    }
}
