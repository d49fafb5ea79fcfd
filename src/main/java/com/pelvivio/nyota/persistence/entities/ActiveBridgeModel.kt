/*
 * Stores an active bridge record as a Room entity and converts it to and from the API response
 * type `ResActiveBridge`. The two date fields are stored as epoch milliseconds (`Long`) so that
 * Room can hold them. Each conversion copies every field one by one, so the two directions form a
 * round trip.
 */
package com.pelvivio.nyota.persistence.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.pelvivio.nyota.api.responses.ResActiveBridge
import java.util.Date

/**
 * Room builds the table from these constructor properties, with `id` as the primary key; `Date`
 * values appear here only as nullable `Long` millisecond counts.
 */
@Entity
data class ActiveBridgeModel(
    @PrimaryKey
    var id: String,
    var mac: String,
    var clusterUrl: String,
    var radioBridgeConfigurationId: String?,
    var accessorId: Int?,
    var pingTime: Int,
    var lastSeen: Long?,
    var changesPending: Boolean,
    var softwareUpdateStatus: Int,
    var inPairingMode: Boolean,
    var validCredentials:Boolean,
    var version: String?,
    var updateRequestedAt: Long?,
    var logLevel: String,
    var online: Boolean,
    var latestAvailableVersion: String?
){
    companion object{
        /**
         * `pingTime` and `softwareUpdateStatus` are narrowed with `toInt()`, and a null `lastSeen`
         * or `updateRequestedAt` stays null instead of becoming 0.
         */
        fun fromResActiveBridge(bridge: ResActiveBridge):ActiveBridgeModel{
            return ActiveBridgeModel(
                id= bridge.id,
                mac= bridge.mac,
                clusterUrl= bridge.clusterUrl,
                radioBridgeConfigurationId= bridge.radioBridgeConfigurationId,
                accessorId= bridge.accessorId,
                pingTime= bridge.pingTime.toInt(),
                lastSeen= bridge.lastSeen?.time,
                changesPending= bridge.changesPending,
                softwareUpdateStatus= bridge.softwareUpdateStatus.toInt(),
                inPairingMode= bridge.inPairingMode,
                validCredentials= bridge.validCredentials,
                version= bridge.version,
                updateRequestedAt= bridge.updateRequestedAt?.time,
                logLevel= bridge.logLevel,
                online= bridge.online,
                latestAvailableVersion= bridge.latestAvailableVersion

            )
        }
    }
    /**
     * Builds a fresh `ResActiveBridge` through its no-argument constructor, so later changes to
     * the result do not touch this entity.
     */
    fun toResActiveBridge(): ResActiveBridge {
         val bridge = ResActiveBridge()
        bridge.id = id
        bridge.mac = mac
        bridge.clusterUrl = clusterUrl
        bridge.radioBridgeConfigurationId = radioBridgeConfigurationId
        bridge.accessorId = accessorId
        bridge.pingTime = pingTime
        // `Date(it)` restores the same instant, so a stored 1000 becomes a `Date` whose `time` is
        // 1000 again.
        bridge.lastSeen = lastSeen?.let { Date(it) }
        bridge.changesPending = changesPending
        bridge.softwareUpdateStatus = softwareUpdateStatus
        bridge.inPairingMode = inPairingMode
        bridge.validCredentials = validCredentials
        bridge.version = version
        bridge.updateRequestedAt = updateRequestedAt?.let { Date(it) }
        bridge.logLevel = logLevel
        bridge.online = online
        bridge.latestAvailableVersion = latestAvailableVersion
        return bridge
    }
}
