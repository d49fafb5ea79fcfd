/*
 * Maps a member's channel subscription to and from ResChannelSubscription. The response carries no
 * channel id, so it is dropped on output and supplied by the caller on input.
 */
package com.pelvivio.nyota.persistence.entities

import com.pelvivio.nyota.api.responses.ResChannelSubscription

data class ChannelSubscriptionModel(
    val memberId: String,
    val channelId: String,
    val type: String
) {
    fun toResChannelSubscription(): ResChannelSubscription {
        val sub = ResChannelSubscription()
        sub.memberId = memberId
        sub.type = type

        return sub
    }

    companion object {
        fun fromResChannelSubscription(
            sub: ResChannelSubscription,
            channelId: String
        ): ChannelSubscriptionModel {
            return ChannelSubscriptionModel(
                sub.memberId,
                channelId,
                sub.type
            )
        }
    }
}
