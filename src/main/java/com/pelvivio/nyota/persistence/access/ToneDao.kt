/*
 * Room data-access interface that caches agency tones and their subscriptions from API responses
 * and rebuilds tone responses from them. insertTonesAndToneSubscriptions flattens agencies into
 * tone rows tagged with the agency id and subscription rows tagged with the tone id, inserted in
 * one transaction. getTonesAndToneSubscriptionsForAgency reads an agency's tones, then each tone's
 * subscriptions.
 */
package com.pelvivio.nyota.persistence.access

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.pelvivio.nyota.api.responses.ResCommsAgency
import com.pelvivio.nyota.api.responses.ResTone
import com.pelvivio.nyota.persistence.entities.MemberModel
import com.pelvivio.nyota.persistence.entities.ToneModel
import com.pelvivio.nyota.persistence.entities.ToneSubscriptionModel

@Dao
interface ToneDao {
    @Insert
    suspend fun insert(model: MemberModel)

    @Insert
    suspend fun insertAll(models: Array<ToneModel>)

    @Query("SELECT * FROM tones WHERE agency_id = :agencyId")
    suspend fun getForAgency(agencyId: String): Array<ToneModel>

    @Insert
    suspend fun insertToneSubscriptions(models: Array<ToneSubscriptionModel>)

    @Query("SELECT * FROM tone_subscriptions WHERE tone_id = :toneId")
    suspend fun getSubscriptionsForTone(toneId: String): Array<ToneSubscriptionModel>

    @Query("DELETE FROM tones")
    suspend fun clearTones()

    @Query("DELETE FROM tone_subscriptions")
    suspend fun clearToneSubscriptions()

    @Transaction
    suspend fun clearAll() {
        // Both deletes share one transaction, so tones and subscriptions are emptied together.
        clearTones()
        clearToneSubscriptions()
    }

    @Transaction
    suspend fun insertTonesAndToneSubscriptions(agencies: List<ResCommsAgency>) {
        val tones = arrayListOf<ToneModel>()
        val toneSubs = arrayListOf<ToneSubscriptionModel>()
        agencies.forEach { a ->
            a.tones.forEach { t ->
                tones += ToneModel.fromResTone(t, a.id)
                toneSubs += t.toneSubscriptions.map { ToneSubscriptionModel.fromResToneSubscription(it, t.id) }
            }
        }

        // Both arrays are built fully in memory first, and an empty agency list still calls both
        // inserts with empty arrays.
        insertAll(tones.toTypedArray())
        insertToneSubscriptions(toneSubs.toTypedArray())
    }

    @Transaction
    suspend fun getTonesAndToneSubscriptionsForAgency(agencyId: String): ArrayList<ResTone> {
        return getForAgency(agencyId).mapTo(ArrayList()) {
            // Runs one subscription query per tone, so N tones cost N + 1 queries.
            val tss = getSubscriptionsForTone(it.id)
            it.toResTone(tss)
        }
    }
}
