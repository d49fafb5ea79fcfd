package com.pelvivio.nyota.persistence.entities

import com.pelvivio.nyota.api.responses.ResToneSubscription

data class ToneSubscriptionModel(
    val memberId: String,
    val toneId: String
) {
    fun toResToneSubscription(): ResToneSubscription {
        val sub = ResToneSubscription()
        sub.memberId = memberId
        return sub
    }

    companion object {
        /**
         * toneId comes from the caller: the response subscription holds only the member id.
         */
        fun fromResToneSubscription(sub: ResToneSubscription, toneId: String): ToneSubscriptionModel {
            return ToneSubscriptionModel(sub.memberId, toneId)
        }
    }
}
