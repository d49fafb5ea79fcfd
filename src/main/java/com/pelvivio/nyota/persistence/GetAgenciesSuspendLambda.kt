/*
 * Builds one response object per stored agency. For each agency row, fetch queries members, tones,
 * channels, radio bridge configurations with their two inputs, event subscribers and feature flags
 * through the DAOs, then merges them with the agency row. The callback runs once, with either the
 * built list or an empty list if any query or conversion throws.
 */
package com.pelvivio.nyota.persistence

import android.util.Log

import com.pelvivio.nyota.api.responses.ResCommsAgency
import com.pelvivio.nyota.persistence.access.AgencyDao
import com.pelvivio.nyota.persistence.access.ChannelDao
import com.pelvivio.nyota.persistence.access.MemberDao
import com.pelvivio.nyota.persistence.access.ToneDao
import com.pelvivio.nyota.persistence.entities.RadioBridgeConfigurationModel

// Loads all agencies with their related data from the local database; an empty list is passed on failure
internal class GetAgenciesSuspendLambda(
    private val agencyDao: AgencyDao,
    private val memberDao: MemberDao,
    private val toneDao: ToneDao,
    private val channelDao: ChannelDao,
    private val callback: (List<ResCommsAgency>) -> Unit
) {
    suspend fun fetch() {
        try {
            val models = agencyDao.getAll().toCollection(ArrayList())

            // Agencies are processed one after another inside a single try, so an exception for
            // any one agency discards the results already built for the others.
            val agencies = models.mapTo(mutableListOf()) { agency ->
                val agencyId = agency.id

                val members = memberDao.getMembersAndRolesForAgency(agencyId)
                val tones = toneDao.getTonesAndToneSubscriptionsForAgency(agencyId).toCollection(ArrayList())
                val channels = channelDao.getChannelsAndSubscriptionsForAgency(agencyId).toCollection(ArrayList())

                val radioBridgeConfigurationEntities = agencyDao.getRadioBridgeConfigurations(agencyId)
                val radioBridgeConfigurations =
                    radioBridgeConfigurationEntities.mapTo(ArrayList()) { configEntity: RadioBridgeConfigurationModel ->
                        val input1 = agencyDao.getRadioBridgeInput(configEntity.input1Id)
                        // Each configuration costs two extra input lookups by id; three
                        // configurations mean six additional queries.
                        val input2 = agencyDao.getRadioBridgeInput(configEntity.input2Id)
                        return@mapTo configEntity.toResRBC(input1, input2)
                    }

                val radioBridgeEventSubscribers = agencyDao.getRadioBridgeEventSubscribers(agencyId).toCollection(ArrayList())
                val featureFlags = agencyDao.getFeatureFlags(agencyId).toCollection(ArrayList())

                agency.toResAgency(members, channels, tones, radioBridgeConfigurations, radioBridgeEventSubscribers, featureFlags)
            }

            callback(agencies)
        } catch (e: Exception) {
            Log.e(LocalPersistenceService.LOGTAG, "Failed to fetch agencies", e)
            // An empty database and a failed load both reach the callback as an empty list, so
            // callers cannot tell them apart.
            callback(mutableListOf())
        }
    }
}
