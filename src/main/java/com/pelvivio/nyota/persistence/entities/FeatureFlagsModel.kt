/*
 * Pairs one feature flag name with its agency for storage. Converting back returns only the flag
 * string and drops the agency.
 */
package com.pelvivio.nyota.persistence.entities

data class FeatureFlagsModel(
    val agencyId: String,
    val featureFlag: String
) {
    companion object {
        fun fromResFeatureFlag(agencyId: String, featureFlag: String): FeatureFlagsModel {
            return FeatureFlagsModel(agencyId = agencyId, featureFlag = featureFlag)
        }
    }

    fun toResFeatureFlag() = featureFlag
}
