/*
 * Maps a member's role on a channel to and from ResChannelRole. The response has no member id, so
 * toResChannelRole drops it and fromResChannelRole takes it as an argument.
 */
package com.pelvivio.nyota.persistence.entities

import com.pelvivio.nyota.api.responses.ResChannelRole

data class ChannelRolesModel(
    val channelId: String,
    val role: String,
    val memberId: String
) {
    fun toResChannelRole(): ResChannelRole {
        val role = ResChannelRole()
        role.channelId = channelId
        // The explicit this is required because the local role shadows the property.
        role.role = this.role

        return role
    }

    companion object {
        fun fromResChannelRole(role: ResChannelRole, memberId: String): ChannelRolesModel {
            return ChannelRolesModel(
                role.channelId,
                role.role,
                memberId
            )
        }
    }
}
