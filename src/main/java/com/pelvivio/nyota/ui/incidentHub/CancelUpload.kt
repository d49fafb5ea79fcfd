/*
 * Cancels a local message's upload through the core's comms repository; with no repository it logs
 * and does nothing.
 */
package com.pelvivio.nyota.ui.incidentHub

import android.util.Log

import com.pelvivio.nyota.dataObjects.LocalChatMessage

internal suspend fun cancelUpload(model: IncidentHubViewModel, message: LocalChatMessage) {
    val repo = model.core.activeCommsRepo
    if (repo == null) {
        Log.e("ActiveCommsNotificationUtil", "No repo!")
        return
    }
    repo.cancelUpload(message)
}
