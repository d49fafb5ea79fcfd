/*
 * Stores comms channels and their subscriptions and rebuilds them as API response objects.
 * insertChannelsAndChannelSubscriptions flattens a list of agencies into channel rows tagged with
 * the agency id and subscription rows tagged with the channel id, then writes both batches in one
 * transaction. getChannelsAndSubscriptionsForAgency reverses this by loading an agency's channels
 * and attaching each channel's subscriptions.
 */
package com.pelvivio.nyota.persistence.access

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.pelvivio.nyota.api.responses.ResCommsAgency
import com.pelvivio.nyota.api.responses.ResCommsChannel
import com.pelvivio.nyota.persistence.entities.ChannelModel
import com.pelvivio.nyota.persistence.entities.ChannelSubscriptionModel

@Dao
interface ChannelDao {

    @Query("DELETE FROM channels")
    suspend fun clearChannels()

    @Query("DELETE FROM channelSubscriptions")
    suspend fun clearChannelSubscriptions()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(channel: ChannelModel)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(channels: Array<ChannelModel>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChannelSubscriptions(subscriptions: Array<ChannelSubscriptionModel>)


    @Query("SELECT * FROM channels WHERE agency_id = :agencyId")
    suspend fun getForAgency(agencyId: String): Array<ChannelModel>

    @Query("SELECT * FROM channelSubscriptions WHERE channel_id = :channelId")
    suspend fun getSubscriptions(channelId: String): Array<ChannelSubscriptionModel>


    @Transaction
    suspend fun clearAll() {
        clearChannels()
        clearChannelSubscriptions()
    }

    /**
     * Existing rows are not cleared first, so channels absent from the new data stay stored unless
     * clearAll runs beforehand. Example: two agencies with 3 and 2 channels, each channel holding
     * 4 subscriptions, give one insertAll of 5 channels and one insert of 20 subscriptions.
     */
    @Transaction
    suspend fun insertChannelsAndChannelSubscriptions(agencies: List<ResCommsAgency>) {
        val channels = mutableListOf<ChannelModel>()
        val channelSubscriptions = mutableListOf<ChannelSubscriptionModel>()

        for (agency in agencies) {
            for (channel in agency.channels) {
                channels.add(ChannelModel.fromResChannel(channel, agency.id))
                           for (channelSubscription in channel.channelSubscriptions) {
                               channelSubscriptions.add(ChannelSubscriptionModel.fromResChannelSubscription(channelSubscription, channel.id))
                           }
            }
        }

        insertAll(channels.toTypedArray())
        insertChannelSubscriptions(channelSubscriptions.toTypedArray())
    }

    /**
     * Issues one subscription query per channel, all inside one transaction so channels and
     * subscriptions come from the same state. An agency with no stored channels yields an empty
     * list.
     */
    @Transaction
    suspend fun getChannelsAndSubscriptionsForAgency(agencyId: String): ArrayList<ResCommsChannel> {
        val return_value: ArrayList<ResCommsChannel> = ArrayList()

        val channels = getForAgency(agencyId)

        for (channel in channels) {
            val subscriptions = getSubscriptions(channel.id)
            return_value.add(channel.toResChannel(subscriptions))
        }

        return return_value
    }

}
