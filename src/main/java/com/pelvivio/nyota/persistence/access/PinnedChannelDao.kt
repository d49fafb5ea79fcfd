/*
 * Room data-access interface for the pinned_channel table that inserts single rows, reads them
 * all, deletes one by id or clears the whole table.
 */
package com.pelvivio.nyota.persistence.access

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.pelvivio.nyota.persistence.entities.PinnedChannelModel

@Dao
interface PinnedChannelDao {
    @Insert
    suspend fun insert(model: PinnedChannelModel)

    @Query("SELECT * FROM pinned_channel")
    suspend fun getAll(): Array<PinnedChannelModel>

    @Query("DELETE FROM pinned_channel WHERE id = :id")
    suspend fun delete(id: String)

    @Query("DELETE FROM pinned_channel")
    suspend fun clear()
}
