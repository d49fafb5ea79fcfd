/*
 * Room entity for a tone with two frequencies, owned by an agency and deleted along with it, plus
 * conversion to and from the API tone type. Subscriptions live outside this row, so toResTone
 * takes them as an argument, while fromResTone ignores them and takes agencyId from the caller.
 */
package com.pelvivio.nyota.persistence.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import com.pelvivio.nyota.api.responses.ResTone

@Entity(
    tableName = "Tones", primaryKeys = ["id"], foreignKeys = [
        ForeignKey(
            entity = AgencyModel::class,
            parentColumns = arrayOf("agencyId"),
            childColumns = arrayOf("agencyId"),
            onDelete = ForeignKey.CASCADE
        ),
    ]
)
data class ToneModel(
    val id: String,
    val name: String,
    val frequencyA: Float,
    val frequencyB: Float,
    val agencyId: String
) {
    fun toResTone(subscriptionModels :Array<ToneSubscriptionModel>): ResTone {
        val resTone = ResTone()
        resTone.id = this.id
        resTone.name = this.name
        // Each subscription is converted in array order; an empty array yields an empty list.
        resTone.toneSubscriptions = ArrayList(subscriptionModels.map { it.toResToneSubscription() })
        resTone.frequencyA = this.frequencyA
        resTone.frequencyB = this.frequencyB
        return resTone
    }

    companion object {
        fun fromResTone(t: ResTone, agencyId: String): ToneModel {
            return ToneModel(
                id = t.id,
                name = t.name,
                frequencyA = t.frequencyA,
                frequencyB = t.frequencyB,
                agencyId = agencyId
            )
        }
    }
}
