/*
 * Resends a failed local media message. It finds the cached file from the metadata's asset URL and
 * sends it again to the current hub through the repository, with upload progress going to the
 * given listener. A successful send is reported to analytics as a resent message. Any failure goes
 * to the error callback. A payload-too-large API error is also reported with the message's file
 * type when an agency is known.
 */
package com.pelvivio.nyota.ui.incidentHub

import android.net.Uri

import com.pelvivio.nyota.ActiveCommsModule
import com.pelvivio.nyota.MixpanelAnalyticsListener
import com.pelvivio.nyota.api.ActiveCommsRepo
import com.pelvivio.nyota.api.NetworkProgressListener
import com.pelvivio.nyota.dataObjects.ChatMessage
import com.pelvivio.nyota.dataObjects.LocalChatMessage
import com.pelvivio.nyota.dataObjects.LocalMediaMetadata

import java.io.File
import java.util.function.Consumer

internal suspend fun resendRichMediaMessage(message: ChatMessage, errorCallback: Consumer<Exception>, model: IncidentHubViewModel, progressListener: NetworkProgressListener) {
    try {
        // The message must be a LocalChatMessage with LocalMediaMetadata; otherwise the cast
        // throws, and that exception reaches the error callback.
        val path = Uri.parse(((message as LocalChatMessage).mediaMetadata as LocalMediaMetadata).assetUrl).path
            ?: throw Exception("No cached file found")
        val file = File(path)
        val core = model.core
        val hubValue = model.hub.value
            ?: throw ActiveCommsRepo.ActiveCommsApiException("Unable to find Incident Hub", ActiveCommsRepo.ActiveCommsApiException.ENTITY_NOT_FOUND_ERROR)
        core.activeCommsRepo.sendRichMediaMessage(hubValue, file, message, progressListener)
        val agency = model.agency
        if (agency != null) {
            val props = HashMap<String, String>()
            props["Type"] = MixpanelAnalyticsListener.analyticsFileTypeFromFileType(message.getFileType())
            MixpanelAnalyticsListener.setBooleanProp(props, "Message Resent", true)
            ActiveCommsModule.getInstance().analyticsListener.sendCustomEvent("Comms/ContextualComms/AlertChat/MessageSent", props, agency)
        }
    } catch (e: Exception) {
        if (e is ActiveCommsRepo.ActiveCommsApiException) {
            // The too-large event needs both an exception message and a known agency; without
            // either, only the error callback is told.
            if (e.code == ActiveCommsRepo.ActiveCommsApiException.PAYLOAD_TOO_LARGE_ERROR && e.message != null && model.agency != null) {
                ActiveCommsModule.getInstance().analyticsListener.sendMessageTooLargeEvent((message as LocalChatMessage).fileType, e.message!!, model.agency!!)
            }
        }
        errorCallback.accept(e)
    }
}
