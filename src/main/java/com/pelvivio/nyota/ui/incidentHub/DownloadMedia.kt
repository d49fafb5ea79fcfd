/*
 * Downloads a chat message's media through the repository and wraps the caller's callbacks so that
 * downloadComplete runs first on either outcome. A successful download is also reported to
 * analytics when an agency is known. An API exception thrown by the call itself takes the same
 * failure path as a failure reported later through the callback.
 */
package com.pelvivio.nyota.ui.incidentHub

import android.util.Log

import com.pelvivio.nyota.ActiveCommsModule
import com.pelvivio.nyota.MixpanelAnalyticsListener
import com.pelvivio.nyota.api.ActiveCommsRepo
import com.pelvivio.nyota.dataObjects.ChatMessage

import java.util.HashMap
import java.util.function.Consumer

internal suspend fun downloadMedia(model: IncidentHubViewModel, message: ChatMessage, downloadComplete: () -> Unit, successCallback: Consumer<HashMap<String, Any?>>, errorCallback: Consumer<Exception>) {
    val core = model.core
    val fileSuccessCallback: Consumer<HashMap<String, Any?>> = Consumer { f ->
        downloadComplete()
        successCallback.accept(f)
        val agency = model.agency
        if (agency != null) {
            val props = HashMap<String, String>()
            props["Type"] = MixpanelAnalyticsListener.analyticsFileTypeFromFileType(message.fileType)
            ActiveCommsModule.getInstance().analyticsListener.sendCustomEvent("Comms/ContextualComms/AlertChat/FileDownloaded", props, agency)
        }
    }
    // A null exception from the repository is replaced here, so the caller's error callback never
    // receives null.
    val failCallback = Consumer { e: Exception? ->
        downloadComplete()
        errorCallback.accept(e ?: Exception("Media download failed"))
    }
    try {
        core.activeCommsRepo.downloadMedia(message, fileSuccessCallback, failCallback)
    } catch (e: ActiveCommsRepo.ActiveCommsApiException) {
        Log.e("ActiveCommsNotificationUtil", e.message, e)
        failCallback.accept(e)
    }
}
