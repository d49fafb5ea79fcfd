/*
 * Declares the Room database that groups the app's local tables and hands out the data access
 * objects used to reach them. Room generates the concrete subclass that implements each abstract
 * accessor. Callers get an instance through Room's builder and then touch tables only through
 * these DAOs. The schema is at version 11, and every step from 1 to 11 is listed as an automatic
 * migration, so an installed database at any earlier version is upgraded one step at a time.
 */
package com.pelvivio.nyota.persistence

import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.RoomDatabase
import com.pelvivio.nyota.persistence.access.ActiveBridgeDao
import com.pelvivio.nyota.persistence.access.AgencyDao
import com.pelvivio.nyota.persistence.access.ChannelDao
import com.pelvivio.nyota.persistence.access.ChatMessageDao
import com.pelvivio.nyota.persistence.access.IncidentHubDao
import com.pelvivio.nyota.persistence.access.MemberDao
import com.pelvivio.nyota.persistence.access.PinnedChannelDao
import com.pelvivio.nyota.persistence.access.ToneDao
import com.pelvivio.nyota.persistence.access.UserDao
import com.pelvivio.nyota.persistence.entities.ActiveBridgeModel
import com.pelvivio.nyota.persistence.entities.AgencyModel
import com.pelvivio.nyota.persistence.entities.ChannelModel
import com.pelvivio.nyota.persistence.entities.ChannelRolesModel
import com.pelvivio.nyota.persistence.entities.ChannelSubscriptionModel
import com.pelvivio.nyota.persistence.entities.ChatMessageModel
import com.pelvivio.nyota.persistence.entities.FeatureFlagsModel
import com.pelvivio.nyota.persistence.entities.IncidentHubModel
import com.pelvivio.nyota.persistence.entities.MemberModel
import com.pelvivio.nyota.persistence.entities.PinnedChannelModel
import com.pelvivio.nyota.persistence.entities.RadioBridgeConfigurationModel
import com.pelvivio.nyota.persistence.entities.RadioBridgeEventSubscribersModel
import com.pelvivio.nyota.persistence.entities.RadioBridgeInputModel
import com.pelvivio.nyota.persistence.entities.ToneModel
import com.pelvivio.nyota.persistence.entities.ToneSubscriptionModel
import com.pelvivio.nyota.persistence.entities.UserModel

/**
 * Every table named in a DAO query must belong to an entity listed here. Changing an entity or
 * adding one means raising version and appending AutoMigration(from = 11, to = 12), which Room can
 * only generate from exported schema files for both versions.
 */
@Database(
    entities = [
        AgencyModel::class,
        UserModel::class,
        ToneModel::class,
        RadioBridgeConfigurationModel::class,
        RadioBridgeInputModel::class,
        RadioBridgeEventSubscribersModel::class,
        FeatureFlagsModel::class,
        ActiveBridgeModel::class,
        ChannelModel::class,
        ChannelSubscriptionModel::class,
        PinnedChannelModel::class,
        IncidentHubModel::class,
        ChatMessageModel::class,
        MemberModel::class,
        ChannelRolesModel::class,
        ToneSubscriptionModel::class,
                             ],
    version = 11,
    autoMigrations = [
        AutoMigration(from = 1, to = 2), AutoMigration(from = 2, to = 3), AutoMigration(from = 3, to = 4),
        AutoMigration(from = 4, to = 5), AutoMigration(from = 5, to = 6), AutoMigration(from = 6, to = 7),
        AutoMigration(from = 7, to = 8), AutoMigration(from = 8, to = 9), AutoMigration(from = 9, to = 10),
        AutoMigration(from = 10, to = 11)
    ]
)
/**
 * Nine accessors cover sixteen entities, so several tables are reached only through another
 * table's DAO. For example, AgencyDao reads the tones, radio bridge and feature flag tables.
 */
abstract class PersistenceModel: RoomDatabase() {
    abstract fun agencyDao(): AgencyDao
    abstract fun userDao(): UserDao
    abstract fun toneDao(): ToneDao
    abstract fun memberDao(): MemberDao

    abstract fun activeBridgeDao(): ActiveBridgeDao
    abstract fun channelDao(): ChannelDao
    abstract fun pinnedChannelDao(): PinnedChannelDao
    abstract fun incidentHubDao(): IncidentHubDao
    abstract fun chatMessageDao(): ChatMessageDao
}
