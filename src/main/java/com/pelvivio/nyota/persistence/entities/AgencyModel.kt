/*
 * Converts an agency between its stored form, which keeps only seven scalar fields, and the
 * ResCommsAgency response. The nested collections are not stored in this model. toResAgency takes
 * them as arguments and converts the subscriber and feature-flag models through their own
 * converters. fromResAgency drops them, so a round trip relies on the caller supplying them again.
 */
package com.pelvivio.nyota.persistence.entities

import com.pelvivio.nyota.api.responses.ResCommsAgency
import com.pelvivio.nyota.api.responses.ResCommsChannel
import com.pelvivio.nyota.api.responses.ResCommsMember
import com.pelvivio.nyota.api.responses.ResRadioBridgeConfiguration
import com.pelvivio.nyota.api.responses.ResTone

data class AgencyModel(
    val id: String,
    val name: String,
    val accountAgencyId: String,
    val organizationId: Int,
    val clusterUrl: String,
    val deleted: Boolean,
    val allowSpeakingPermissions: Boolean
) {
    fun toResAgency(
        members: ArrayList<ResCommsMember>,
        channels: ArrayList<ResCommsChannel>,
        tones: ArrayList<ResTone>,
        configurations: ArrayList<ResRadioBridgeConfiguration>,
        radioBridgeEventSubscribers: ArrayList<RadioBridgeEventSubscribersModel>,
        featureFlags: ArrayList<FeatureFlagsModel>
    ): ResCommsAgency {
        val agency = ResCommsAgency()
        agency.accountAgencyId = accountAgencyId
        agency.id = id
        agency.name = name
        agency.organizationId = organizationId
        agency.clusterUrl = clusterUrl
        agency.deleted = deleted
        agency.allowSpeakingPermissions = allowSpeakingPermissions
        // These four lists are assigned as passed, with no conversion.
        agency.channels = channels
        agency.members = members
        agency.tones = tones
        agency.radioBridgeConfigurations = configurations
        // Each subscriber model is mapped into a new ArrayList, and an empty input gives an empty
        // list.
        agency.radioBridgeEventSubscribers = radioBridgeEventSubscribers.map {
            it.toResRadioBridgeEventSubscriber()
        }.toCollection(ArrayList())

        agency.featureFlags = featureFlags.map {
            it.toResFeatureFlag()
        }.toCollection(ArrayList())

        return agency
    }

    companion object {
        /**
         * Copies only the scalar fields, positionally in constructor order, and keeps none of the
         * response's channels, members, tones or other collections.
         */
        fun fromResAgency(agency: ResCommsAgency): AgencyModel {
            return AgencyModel(
                agency.id,
                agency.name,
                agency.accountAgencyId,
                agency.organizationId,
                agency.clusterUrl,
                agency.deleted,
                agency.allowSpeakingPermissions
            )
        }
    }
}
