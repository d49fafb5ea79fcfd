/*
 * Converts comms member responses into a flat per-agency row and back. The agency id does not come
 * from the response: the caller of fromResMember supplies it. Channel roles are not stored in the
 * row, so toResMember needs them passed in and converts each into the response's channelRoles
 * list.
 */
package com.pelvivio.nyota.persistence.entities

import com.pelvivio.nyota.api.responses.ResCommsMember

data class MemberModel(
    val id: String,
    val name: String,
    val accountMemberId: String,
    val userId: String?,
    val accessorId: Int,
    val admin: Boolean,
    val canJoinChannels: Boolean,
    val agencyId: String
) {
    companion object {
        fun fromResMember(
            member: ResCommsMember,
            agencyId: String
        ): MemberModel {
            return MemberModel(
                id = member.id,
                name = member.name,
                accountMemberId = member.accountMemberId,
                userId = member.userId,
                accessorId = member.accessorId,
                admin = member.admin,
                canJoinChannels = member.canJoinChannels,
                agencyId = agencyId
            )
        }
    }

    fun toResMember(roles: Array<ChannelRolesModel>): ResCommsMember {
        return ResCommsMember().apply {
            this.id = this@MemberModel.id
            this.accountMemberId = this@MemberModel.accountMemberId
            this.name = this@MemberModel.name
            this.userId = this@MemberModel.userId
            this.accessorId = this@MemberModel.accessorId
            this.admin = this@MemberModel.admin
            this.canJoinChannels = this@MemberModel.canJoinChannels
            // Roles keep the order of the passed array. An empty array yields an empty list rather
            // than null.
            this.channelRoles = ArrayList(roles.map { it.toResChannelRole() })
        }
    }
}
