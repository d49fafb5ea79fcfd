/*
 * Room entity storing only the id of each pinned channel.
 */
package com.pelvivio.nyota.persistence.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "PinnedChannels")
data class PinnedChannelModel(
    @PrimaryKey
    val id: String
)
