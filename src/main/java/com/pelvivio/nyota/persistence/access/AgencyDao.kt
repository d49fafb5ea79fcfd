/*
 * Room accessor for agency rows and the tables keyed to them by agency_id: tones, radio bridge
 * configurations, event subscribers and feature flags, plus radio bridge inputs looked up by their
 * own id. Every insert uses REPLACE, so re-storing a fresh server copy overwrites rows with the
 * same primary key instead of failing. clearAll empties five tables in one transaction. Tones are
 * only read here; this interface never inserts or clears them.
 */
package com.pelvivio.nyota.persistence.access

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.pelvivio.nyota.persistence.entities.AgencyModel
import com.pelvivio.nyota.persistence.entities.FeatureFlagsModel
import com.pelvivio.nyota.persistence.entities.RadioBridgeConfigurationModel
import com.pelvivio.nyota.persistence.entities.RadioBridgeEventSubscribersModel
import com.pelvivio.nyota.persistence.entities.RadioBridgeInputModel
import com.pelvivio.nyota.persistence.entities.ToneModel

@Dao
interface AgencyDao {

    @Query("DELETE FROM agency")
    suspend fun clearAgencies()

    @Query("DELETE FROM radio_bridge_configurations")
    suspend fun clearConfigurations()

    @Query("DELETE FROM radio_bridge_inputs")
    suspend fun clearInputs()

    @Query("DELETE FROM radio_bridge_event_subscribers")
    suspend fun clearRadioBridgeEventSubscribers()

    @Query("DELETE FROM featureflags")
    suspend fun clearFeatureFlags()



    @Query("SELECT * FROM agency")
    suspend fun getAll(): Array<AgencyModel>


    /**
     * Rows are matched only on the agency_id column, so the agency itself does not need to be
     * present in the agency table for these lookups to return data.
     */
    @Query("SELECT * FROM tones WHERE agency_id = :agencyId")
    suspend fun getTonesByAgencyId(agencyId: String): Array<ToneModel>

    @Query("SELECT * FROM radio_bridge_event_subscribers WHERE agency_id = :agencyId")
    suspend fun getRadioBridgeEventSubscribers(agencyId: String): Array<RadioBridgeEventSubscribersModel>

    @Query("SELECT * FROM radio_bridge_configurations WHERE agency_id = :agencyId")
    suspend fun getRadioBridgeConfigurations(agencyId: String): Array<RadioBridgeConfigurationModel>

    @Query("SELECT * FROM featureflags WHERE agency_id = :agencyId")
    suspend fun getFeatureFlags(agencyId: String): Array<FeatureFlagsModel>

    @Query("SELECT * FROM radio_bridge_inputs WHERE id = :id")
    suspend fun getRadioBridgeInput(id: String): RadioBridgeInputModel



    /**
     * With REPLACE, SQLite deletes the conflicting row and inserts the new one whole, so fields
     * are not merged with the old row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(agency: AgencyModel)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(agencies: Array<AgencyModel>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRadioBridgeConfigurations(configurations: Array<RadioBridgeConfigurationModel>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRadioBridgeInputs(configurations: Array<RadioBridgeInputModel>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRadioBridgeEventSubscribers(events: Array<RadioBridgeEventSubscribersModel>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFeatureFlags(flags: Array<FeatureFlagsModel>)

    /**
     * Runs the five deletes as one transaction, so an exception partway through rolls back every
     * delete. Readers then never see agencies cleared while their configurations or flags remain.
     */
    @Transaction
    suspend fun clearAll() {
        clearAgencies()
        clearConfigurations()
        clearInputs()
        clearRadioBridgeEventSubscribers()
        clearFeatureFlags()
    }

}
