/*
 * Maps incident hub responses to and from a flat storage model. Both directions copy the same
 * seven fields one by one, with no conversion of the string timestamps or the numeric alert id.
 */
package com.pelvivio.nyota.persistence.entities

import com.pelvivio.nyota.api.responses.ResIncidentHub

data class IncidentHubModel(
    val id: String,
    val chatRoomId: String,
    val alertNumericId: Int,
    val created: String,
    val lastMessageSent: String,
    val lastMessageRead: String,
    val agencyId: String
) {
    companion object {
        fun fromResIncidentHub(hub: ResIncidentHub): IncidentHubModel {
            return IncidentHubModel(
                id = hub.id,
                chatRoomId = hub.chatRoomId,
                alertNumericId = hub.alertNumericId,
                created = hub.created,
                lastMessageSent = hub.lastMessageSent,
                lastMessageRead = hub.lastMessageRead,
                agencyId = hub.agencyId
            )
        }
    }

    fun toResIncidentHub(): ResIncidentHub {
        // The response is built with its no-argument constructor and then filled through its
        // mutable properties. Inside apply, the receiver's properties shadow the model's, so the
        // labelled this@IncidentHubModel is needed to read the model's own values.
        return ResIncidentHub().apply {
            this.id = this@IncidentHubModel.id
            this.chatRoomId = this@IncidentHubModel.chatRoomId
            this.alertNumericId = this@IncidentHubModel.alertNumericId
            this.created = this@IncidentHubModel.created
            this.lastMessageSent = this@IncidentHubModel.lastMessageSent
            this.lastMessageRead = this@IncidentHubModel.lastMessageRead
            this.agencyId = this@IncidentHubModel.agencyId
        }
    }

}
