/*
 * Converts a channel between its stored form and ResCommsChannel. The creation time is stored as
 * epoch milliseconds, and the model also holds the owning agency id, which the response lacks.
 */
package com.pelvivio.nyota.persistence.entities

import com.pelvivio.nyota.api.responses.ResCommsChannel
import java.util.Date

data class ChannelModel(
    val id: String,
    val name: String,
    val roomId: Int,
    val scope: String,
    val created: Long,
    val agencyId: String
) {
    fun toResChannel(subscriptions: Array<ChannelSubscriptionModel>): ResCommsChannel {
        val channel = ResCommsChannel()
        channel.id = id
        channel.roomId = roomId
        // The stored Long is read as milliseconds, and fromResChannel writes it back through
        // Date.time, so the value survives a round trip.
        channel.created = Date(created)
        channel.scope = scope
        channel.name = name
        // The subscriptions come from the caller, not from this model.
        channel.channelSubscriptions = subscriptions.map {
            it.toResChannelSubscription()
        }.toCollection(ArrayList())

        return channel
    }

    companion object {
        fun fromResChannel(channel: ResCommsChannel, agencyId: String): ChannelModel {
            return ChannelModel(
                channel.id,
                channel.name,
                channel.roomId,
                channel.scope,
                channel.created.time,
                agencyId
            )
        }
    }
}
