/*
 * Room entity recording which member ids subscribe to radio bridge events per agency; rows go when
 * their agency is deleted, and the composite key allows one row per member and agency.
 */
package com.pelvivio.nyota.persistence.entities

import androidx.room.Entity
import androidx.room.ForeignKey

@Entity(
    tableName = "RadioBridgeEventSubscribers",
    primaryKeys = ["memberId", "agencyId"],
    foreignKeys = [
        ForeignKey(
            entity = AgencyModel::class,
            parentColumns = arrayOf("agencyId"),
            childColumns = arrayOf("agencyId"),
            onDelete = ForeignKey.CASCADE
        )
    ]
)
data class RadioBridgeEventSubscribersModel(
    val memberId: String,
    val agencyId: String
){
    fun toResRadioBridgeEventSubscriber() : String{
        return this.memberId
    }
    companion object {
        /**
         * Arguments arrive as agency then member, the reverse of the constructor's positional
         * order.
         */
        fun fromResRadioBridgeEventSubscriber(agencyId: String, memberId: String): RadioBridgeEventSubscribersModel {
                return RadioBridgeEventSubscribersModel(memberId,agencyId)
        }
    }
}
