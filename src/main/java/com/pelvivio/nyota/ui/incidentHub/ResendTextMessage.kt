/*
 * Resends a local text message to the current hub. Only when the repository returns the sent
 * message and an agency is known does it record a resent-message analytics event.
 */
package com.pelvivio.nyota.ui.incidentHub

import android.util.Log

import com.pelvivio.nyota.ActiveCommsModule
import com.pelvivio.nyota.MixpanelAnalyticsListener
import com.pelvivio.nyota.api.ActiveCommsRepo
import com.pelvivio.nyota.dataObjects.AvailableChatMessage
import com.pelvivio.nyota.dataObjects.ChatMessage
import com.pelvivio.nyota.dataObjects.LocalChatMessage

internal suspend fun resendTextMessage(model: IncidentHubViewModel, message: ChatMessage) {
    val core = model.core
    val hubValue = model.hub.value
    // A message that is not local makes this cast throw to the caller, since only API exceptions
    // are caught below.
    val localMessage = message as LocalChatMessage
    var sent: AvailableChatMessage? = null
    // With no hub loaded, nothing is sent and no event is recorded.
    if (hubValue != null) {
        try {
            sent = core.activeCommsRepo.sendTextChatMessage(hubValue, localMessage)
        } catch (e: ActiveCommsRepo.ActiveCommsApiException) {
            Log.e("ActiveCommsNotificationUtil", e.message, e)
        }
    }
    if (sent != null) {
        val agency = model.agency
        if (agency != null) {
            val props = HashMap<String, String>()
            props["Type"] = MixpanelAnalyticsListener.analyticsFileTypeFromFileType(message.getFileType())
            MixpanelAnalyticsListener.setBooleanProp(props, "Message Resent", true)
            ActiveCommsModule.getInstance().analyticsListener.sendCustomEvent("Comms/ContextualComms/AlertChat/MessageSent", props, agency)
        }
    }
}
