/*
 * Room accessor for the activeradiobridges table that wipes it, reads every row, and inserts one
 * or many models. An insert whose primary key already exists replaces the stored row.
 */
package com.pelvivio.nyota.persistence.access

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.pelvivio.nyota.persistence.entities.ActiveBridgeModel

@Dao
interface ActiveBridgeDao {

    @Query("DELETE FROM activeradiobridges")
    suspend fun clearAll()

    @Query("SELECT * FROM activeradiobridges")
    suspend fun getAll(): Array<ActiveBridgeModel>


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(agency: ActiveBridgeModel)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(agencies: Array<ActiveBridgeModel>)

}
