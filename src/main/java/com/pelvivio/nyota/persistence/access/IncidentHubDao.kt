/*
 * Room accessor for the incident_hub table that bulk-inserts with replacement on a matching
 * primary key, reads all rows, deletes one row by id, and clears the table. clearAll wraps its
 * single delete in a transaction, so it acts like clearIncidentHubs.
 */
package com.pelvivio.nyota.persistence.access

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.pelvivio.nyota.persistence.entities.IncidentHubModel

@Dao
interface IncidentHubDao {

    @Query("DELETE FROM incident_hub")
    suspend fun clearIncidentHubs()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertIncidentHubs(incidentHubs: Array<IncidentHubModel>)

    @Query("SELECT * FROM incident_hub")
    suspend fun getAll(): Array<IncidentHubModel>

    @Query("DELETE FROM incident_hub WHERE id = :id")
    suspend fun deleteIncidentHubById(id: String)

    @Transaction
    suspend fun clearAll() {
        clearIncidentHubs()
    }

}
