/*
 * Room data-access interface that caches agency members and their channel roles from API responses
 * and rebuilds those responses. insertMembersAndRoles flattens agencies into member rows tagged
 * with the agency id and role rows tagged with the member id. getMembersAndRolesForAgency loads an
 * agency's members, then each member's roles.
 */
package com.pelvivio.nyota.persistence.access

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.pelvivio.nyota.api.responses.ResCommsAgency
import com.pelvivio.nyota.api.responses.ResCommsMember
import com.pelvivio.nyota.persistence.entities.ChannelRolesModel
import com.pelvivio.nyota.persistence.entities.MemberModel

@Dao
interface MemberDao {
    @Insert
    suspend fun insert(model: MemberModel)

    @Insert
    suspend fun insertAll(models: Array<MemberModel>)

    @Query("DELETE FROM basic_members")
    suspend fun clearMembers()

    @Query("SELECT * FROM basic_members WHERE agency_id = :agencyId")
    suspend fun getForAgency(agencyId: String): Array<MemberModel>

    @Insert
    suspend fun insertRoles(models: Array<ChannelRolesModel>)

    @Query("SELECT * FROM channel_roles WHERE member_id = :memberId")
    suspend fun getRolesForMember(memberId: String): Array<ChannelRolesModel>

    @Query("DELETE FROM channel_roles")
    suspend fun clearChannelRoles()

    /**
     * Runs both deletes in one transaction, so members and roles are cleared together or not at
     * all.
     */
    @Transaction
    suspend fun clearAll() {
        clearMembers()
        clearChannelRoles()
    }

    @Transaction
    suspend fun insertMembersAndRoles(agencies: List<ResCommsAgency>) {
        val members = arrayListOf<MemberModel>()
        val channelRoles = arrayListOf<ChannelRolesModel>()
        agencies.forEach { a ->
            a.members.forEach { m ->
                members += MemberModel.fromResMember(m, a.id)
                channelRoles += m.channelRoles.map { ChannelRolesModel.fromResChannelRole(it, m.id) }
            }
        }

        insertAll(members.toTypedArray())
        insertRoles(channelRoles.toTypedArray())
    }

    @Transaction
    suspend fun getMembersAndRolesForAgency(agencyId: String): ArrayList<ResCommsMember> {
        return getForAgency(agencyId).mapTo(ArrayList()) {
            // Issues one roles query per member, so an agency with N members costs N + 1 queries;
            // a member with no role rows gets an empty array.
            val roles = getRolesForMember(it.id)
            it.toResMember(roles)
        }
    }
}
