/*
 * Creates a text chat message in the current hub and records a first-send analytics event when the
 * repository returns it and an agency is known. API errors are only logged, so the caller sees no
 * failure for them.
 */
package com.pelvivio.nyota.ui.incidentHub

import android.util.Log

import com.pelvivio.nyota.ActiveCommsModule
import com.pelvivio.nyota.MixpanelAnalyticsListener
import com.pelvivio.nyota.api.ActiveCommsRepo
import com.pelvivio.nyota.dataObjects.AvailableChatMessage

internal suspend fun sendMessage(model: IncidentHubViewModel, text: String) {
    val core = model.core
    val hubValue = model.hub.value
    var sent: AvailableChatMessage? = null
    if (hubValue != null) {
        try {
            sent = core.activeCommsRepo.createTextChatMessage(hubValue, text)
        } catch (e: ActiveCommsRepo.ActiveCommsApiException) {
            Log.e("ActiveCommsNotificationUtil", e.message, e)
        }
    }
    if (sent != null) {
        val agency = model.agency
        if (agency != null) {
            val props = HashMap<String, String>()
            // The event's type comes from the message the repository returned, not from the input
            // text.
            props["Type"] = MixpanelAnalyticsListener.analyticsFileTypeFromFileType(sent.getFileType())
            MixpanelAnalyticsListener.setBooleanProp(props, "Message Resent", false)
            ActiveCommsModule.getInstance().analyticsListener.sendCustomEvent("Comms/ContextualComms/AlertChat/MessageSent", props, agency)
        }
    }
}
