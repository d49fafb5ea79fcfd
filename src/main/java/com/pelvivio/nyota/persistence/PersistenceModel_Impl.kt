/*
 * Defines the concrete Room database. It creates, drops, validates and clears sixteen SQLite
 * tables at schema version 11, and it hands out one lazily built DAO object per access method.
 * Opening goes through createOpenHelper, whose delegate either builds every table on a fresh file
 * or, after the ten chained auto-migrations have run, checks each table's live shape against an
 * expected TableInfo. The same table list appears in createAllTables, dropAllTables,
 * onValidateSchema, createInvalidationTracker and clearAllTables, and all five must change in step
 * with the identity hash when the schema changes. Each DAO receives this instance and shares its
 * open helper and invalidation tracker.
 */
package com.pelvivio.nyota.persistence

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

import com.pelvivio.nyota.persistence.access.ActiveBridgeDao
import com.pelvivio.nyota.persistence.access.ActiveBridgeDao_Impl
import com.pelvivio.nyota.persistence.access.AgencyDao
import com.pelvivio.nyota.persistence.access.AgencyDao_Impl
import com.pelvivio.nyota.persistence.access.ChannelDao
import com.pelvivio.nyota.persistence.access.ChannelDao_Impl
import com.pelvivio.nyota.persistence.access.ChatMessageDao
import com.pelvivio.nyota.persistence.access.ChatMessageDao_Impl
import com.pelvivio.nyota.persistence.access.IncidentHubDao
import com.pelvivio.nyota.persistence.access.IncidentHubDao_Impl
import com.pelvivio.nyota.persistence.access.MemberDao
import com.pelvivio.nyota.persistence.access.MemberDao_Impl
import com.pelvivio.nyota.persistence.access.PinnedChannelDao
import com.pelvivio.nyota.persistence.access.PinnedChannelDao_Impl
import com.pelvivio.nyota.persistence.access.ToneDao
import com.pelvivio.nyota.persistence.access.ToneDao_Impl
import com.pelvivio.nyota.persistence.access.UserDao
import com.pelvivio.nyota.persistence.access.UserDao_Impl

/**
 * Silences the two cast warnings for the whole class; this has no effect at runtime.
 */
@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST"])
public class PersistenceModel_Impl : PersistenceModel() {
  /**
   * Each DAO is built on first use with this database as its owner, then cached. Kotlin's default
   * lazy is synchronized, so two threads asking at once still get a single instance. The eight
   * fields below follow the same pattern.
   */
  private val _agencyDao: Lazy<AgencyDao> = lazy {
    AgencyDao_Impl(this)
  }

  private val _channelDao: Lazy<ChannelDao> = lazy {
    ChannelDao_Impl(this)
  }

  private val _memberDao: Lazy<MemberDao> = lazy {
    MemberDao_Impl(this)
  }

  private val _toneDao: Lazy<ToneDao> = lazy {
    ToneDao_Impl(this)
  }

  private val _userDao: Lazy<UserDao> = lazy {
    UserDao_Impl(this)
  }

  private val _chatMessageDao: Lazy<ChatMessageDao> = lazy {
    ChatMessageDao_Impl(this)
  }

  private val _incidentHubDao: Lazy<IncidentHubDao> = lazy {
    IncidentHubDao_Impl(this)
  }

  private val _pinnedChannelDao: Lazy<PinnedChannelDao> = lazy {
    PinnedChannelDao_Impl(this)
  }

  private val _activeBridgeDao: Lazy<ActiveBridgeDao> = lazy {
    ActiveBridgeDao_Impl(this)
  }

  /**
   * Builds the SQLite open helper that the base class uses for every connection. The anonymous
   * delegate carries the schema logic. RoomOpenHelper reads the stored version and identity hash
   * to decide whether to create, migrate or only validate, then calls the matching delegate hooks.
   */
  public override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // The 11 given to Delegate is the schema version recorded in the file and must equal the
    // target of the last auto-migration (10 to 11). The two strings passed after the delegate are
    // the identity hash and the legacy hash, identical here. Both must equal the value inserted
    // into room_master_table in createAllTables.
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object :
        RoomOpenHelper.Delegate(11) {
      // Runs only for a new, empty file. Every statement uses IF NOT EXISTS, so running it against
      // tables that already exist leaves them untouched instead of failing.
      public override fun createAllTables(db: SupportSQLiteDatabase) {
        // Boolean-like fields such as deleted and allowSpeakingPermissions are INTEGER NOT NULL
        // columns. The validator below expects exactly these type names and nullability flags, so
        // a change here must be repeated there.
        db.execSQL("CREATE TABLE IF NOT EXISTS `agencies` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `accountAgencyId` TEXT NOT NULL, `organizationId` INTEGER NOT NULL, `clusterUrl` TEXT NOT NULL, `deleted` INTEGER NOT NULL, `allowSpeakingPermissions` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `channels` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `roomId` INTEGER NOT NULL, `scope` TEXT NOT NULL, `created` INTEGER NOT NULL, `agencyId` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // The three-column key lets one member hold several subscription types for the same
        // channel. Inserting the same member, channel and type triple twice collides on the key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `channel_subscriptions` (`member_id` TEXT NOT NULL, `channel_id` TEXT NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`member_id`, `channel_id`, `type`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `members` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `accountMemberId` TEXT NOT NULL, `userId` TEXT, `accessorId` INTEGER NOT NULL, `admin` INTEGER NOT NULL, `canJoinChannels` INTEGER NOT NULL, `agencyId` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // The key covers only channel and member, so a member has at most one role row per
        // channel; role itself is outside the key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `channel_roles` (`channelId` TEXT NOT NULL, `role` TEXT NOT NULL, `memberId` TEXT NOT NULL, PRIMARY KEY(`channelId`, `memberId`))")
        // input1Id and input2Id are both NOT NULL, so every configuration row must name two
        // inputs.
        db.execSQL("CREATE TABLE IF NOT EXISTS `radio_bridge_configurations` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `deleted` INTEGER NOT NULL, `valid` INTEGER NOT NULL, `input1Id` TEXT NOT NULL, `input2Id` TEXT NOT NULL, `agencyId` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // channelId is the only nullable column here, so an input row can exist without a channel.
        db.execSQL("CREATE TABLE IF NOT EXISTS `radio_bridge_inputs` (`id` TEXT NOT NULL, `channelId` TEXT, `inputVolume` INTEGER NOT NULL, `outputVolume` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Both tone frequencies are stored as REAL, SQLite's floating-point type.
        db.execSQL("CREATE TABLE IF NOT EXISTS `tones` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `frequencyA` REAL NOT NULL, `frequencyB` REAL NOT NULL, `agencyId` TEXT NOT NULL, PRIMARY KEY(`id`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `tone_subscriptions` (`member_id` TEXT NOT NULL, `tone_id` TEXT NOT NULL, PRIMARY KEY(`member_id`, `tone_id`))")
        // Only member_id forms the key, so each member has one row and therefore one agency_id in
        // this table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `radio_bridge_event_subscribers` (`member_id` TEXT NOT NULL, `agency_id` TEXT NOT NULL, PRIMARY KEY(`member_id`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `feature_flags` (`agency_id` TEXT NOT NULL, `feature_flag` TEXT NOT NULL, PRIMARY KEY(`agency_id`, `feature_flag`))")
        // The table name is quoted with backticks everywhere in this class, and any hand-written
        // query against it should use the same quoting.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` TEXT NOT NULL, `unexpected_disconnect_notifications` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Only id, last_send_attempt and chat_room_id are required. The text column and the four
        // file columns are all nullable, so a message may carry text, a file, or both.
        db.execSQL("CREATE TABLE IF NOT EXISTS `chat_message` (`id` TEXT NOT NULL, `last_send_attempt` INTEGER NOT NULL, `chat_room_id` TEXT NOT NULL, `text` TEXT, `file_uri` TEXT, `file_name` TEXT, `file_size` INTEGER, `file_type` TEXT, PRIMARY KEY(`id`))")
        // The three time-like columns are declared TEXT, so sorting or comparing them in SQL
        // follows string order of whatever format the entity writes.
        db.execSQL("CREATE TABLE IF NOT EXISTS `incident_hubs` (`id` TEXT NOT NULL, `chatRoomId` TEXT NOT NULL, `alertNumericId` INTEGER NOT NULL, `created` TEXT NOT NULL, `lastMessageSent` TEXT NOT NULL, `lastMessageRead` TEXT NOT NULL, `agencyId` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // A single-column table: the presence of an id row is the whole record, and storing the
        // same id again collides on the key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pinned_channel` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // online carries a column default written as the literal false. The validator expects the
        // default string "false" exactly, so this DDL and the TableInfo entry for online must
        // change together.
        db.execSQL("CREATE TABLE IF NOT EXISTS `active_bridge` (`id` TEXT NOT NULL, `mac` TEXT NOT NULL, `clusterUrl` TEXT NOT NULL, `radioBridgeConfigurationId` TEXT, `accessorId` INTEGER, `pingTime` INTEGER NOT NULL, `lastSeen` INTEGER, `changesPending` INTEGER NOT NULL, `softwareUpdateStatus` INTEGER NOT NULL, `inPairingMode` INTEGER NOT NULL, `validCredentials` INTEGER NOT NULL, `version` TEXT, `updateRequestedAt` INTEGER, `logLevel` TEXT NOT NULL, `online` INTEGER NOT NULL DEFAULT false, `latestAvailableVersion` TEXT, PRIMARY KEY(`id`))")
        // Room's bookkeeping table. Its single row, with id 42, stores the schema identity hash,
        // which RoomOpenHelper reads on later opens and compares with the hashes given after the
        // delegate.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps exactly one row, so running creation again overwrites the hash
        // instead of adding a second entry.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bc2344241efa88745124eea4ce5ccb04')")
      }

      // Used when a destructive fallback replaces migration. Every table is dropped first, and
      // only then is each registered callback told through onDestructiveMigration, so callbacks
      // see the emptied schema.
      public override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `agencies`")
        db.execSQL("DROP TABLE IF EXISTS `channels`")
        db.execSQL("DROP TABLE IF EXISTS `channel_subscriptions`")
        db.execSQL("DROP TABLE IF EXISTS `members`")
        db.execSQL("DROP TABLE IF EXISTS `channel_roles`")
        db.execSQL("DROP TABLE IF EXISTS `radio_bridge_configurations`")
        db.execSQL("DROP TABLE IF EXISTS `radio_bridge_inputs`")
        db.execSQL("DROP TABLE IF EXISTS `tones`")
        db.execSQL("DROP TABLE IF EXISTS `tone_subscriptions`")
        db.execSQL("DROP TABLE IF EXISTS `radio_bridge_event_subscribers`")
        db.execSQL("DROP TABLE IF EXISTS `feature_flags`")
        db.execSQL("DROP TABLE IF EXISTS `user`")
        db.execSQL("DROP TABLE IF EXISTS `chat_message`")
        db.execSQL("DROP TABLE IF EXISTS `incident_hubs`")
        db.execSQL("DROP TABLE IF EXISTS `pinned_channel`")
        db.execSQL("DROP TABLE IF EXISTS `active_bridge`")
        // mCallbacks is nullable, so the loop is skipped when no list is present.
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onDestructiveMigration(db)
          }
        }
      }

      // Runs once the tables of a new file exist and forwards to each registered callback's
      // onCreate. It does no schema work itself.
      public override fun onCreate(db: SupportSQLiteDatabase) {
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onCreate(db)
          }
        }
      }

      // Stores the live connection in mDatabase and starts change tracking on it before user
      // callbacks run. Any query a callback issues from onOpen therefore goes through a prepared
      // database.
      public override fun onOpen(db: SupportSQLiteDatabase) {
        mDatabase = db
        // Connects the tracker made by createInvalidationTracker to this connection, so writes
        // through the DAOs can notify observers of the tracked tables.
        internalInitInvalidationTracker(db)
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onOpen(db)
          }
        }
      }

      // Runs before any migration. Trigger names are first collected into a list and the cursor is
      // closed. Only then are triggers dropped, so sqlite_master is not altered while it is being
      // read.
      public override fun onPreMigrate(db: SupportSQLiteDatabase) {
        // Drop the FTS content sync triggers before migrating
        val _triggers: MutableList<String> = mutableListOf()
        // use closes the cursor even when reading throws.
        db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { _cursor ->
          while (_cursor.moveToNext()) {
            _triggers.add(_cursor.getString(0))
          }
        }
        for (_triggerName: String in _triggers) {
          // Only triggers whose names start with this prefix are dropped; every other trigger in
          // the file survives the migration.
          if (_triggerName.startsWith("room_fts_content_sync_")) {
            db.execSQL("DROP TRIGGER IF EXISTS " + _triggerName)
          }
        }
      }

      // The empty body means migrations end with no extra step, and nothing dropped in
      // onPreMigrate is recreated here.
      public override fun onPostMigrate(db: SupportSQLiteDatabase) {
      }

      // Reads each table's live definition and compares it with the shape expected here, in the
      // same order as createAllTables. The first difference stops the check with a false result
      // whose message names the table and entity and prints both the expected and the found
      // description. Only when all sixteen tables match does it return true.
      public override fun onValidateSchema(db: SupportSQLiteDatabase):
          RoomOpenHelper.ValidationResult {
        // The Column arguments are name, declared type, not-null flag, position in the primary key
        // (0 for none), default value and origin. The HashMap capacity equals the column count, 7
        // for agencies.
        val _columnsAgencies: HashMap<String, TableInfo.Column> = HashMap(7)
        _columnsAgencies.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAgencies.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAgencies.put("accountAgencyId", TableInfo.Column("accountAgencyId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAgencies.put("organizationId", TableInfo.Column("organizationId", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAgencies.put("clusterUrl", TableInfo.Column("clusterUrl", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAgencies.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAgencies.put("allowSpeakingPermissions",
            TableInfo.Column("allowSpeakingPermissions", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Both sets are empty, so the expected table has no foreign keys and no indices; every
        // later table is built the same way.
        val _foreignKeysAgencies: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesAgencies: HashSet<TableInfo.Index> = HashSet(0)
        val _infoAgencies: TableInfo = TableInfo("agencies", _columnsAgencies,
            _foreignKeysAgencies, _indicesAgencies)
        // Reads the actual columns, keys and indices from SQLite's table metadata so they can be
        // compared with the expected description.
        val _existingAgencies: TableInfo = TableInfo.read(db, "agencies")
        // A difference in any column's type, nullability, key position or default fails validation
        // for the whole database, not just this table.
        if (!_infoAgencies.equals(_existingAgencies)) {
          // trimMargin cuts each line at the leading pipe, giving the table and entity, then the
          // Expected and Found dumps on separate lines.
          return RoomOpenHelper.ValidationResult(false, """
              |agencies(com.pelvivio.nyota.persistence.entities.AgencyModel).
              | Expected:
              |${_infoAgencies}
              | Found:
              |${_existingAgencies}
              """.trimMargin())
        }
        // Six columns, with id alone as key (position 1) and every other column at position 0.
        val _columnsChannels: HashMap<String, TableInfo.Column> = HashMap(6)
        _columnsChannels.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("roomId", TableInfo.Column("roomId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("scope", TableInfo.Column("scope", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("created", TableInfo.Column("created", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("agencyId", TableInfo.Column("agencyId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChannels: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesChannels: HashSet<TableInfo.Index> = HashSet(0)
        val _infoChannels: TableInfo = TableInfo("channels", _columnsChannels, _foreignKeysChannels,
            _indicesChannels)
        val _existingChannels: TableInfo = TableInfo.read(db, "channels")
        if (!_infoChannels.equals(_existingChannels)) {
          return RoomOpenHelper.ValidationResult(false, """
              |channels(com.pelvivio.nyota.persistence.entities.ChannelModel).
              | Expected:
              |${_infoChannels}
              | Found:
              |${_existingChannels}
              """.trimMargin())
        }
        // Key positions 1, 2 and 3 follow PRIMARY KEY(member_id, channel_id, type). The same
        // columns with the positions swapped would not match the created table.
        val _columnsChannelSubscriptions: HashMap<String, TableInfo.Column> = HashMap(3)
        _columnsChannelSubscriptions.put("member_id", TableInfo.Column("member_id", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannelSubscriptions.put("channel_id", TableInfo.Column("channel_id", "TEXT", true, 2,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannelSubscriptions.put("type", TableInfo.Column("type", "TEXT", true, 3, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChannelSubscriptions: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesChannelSubscriptions: HashSet<TableInfo.Index> = HashSet(0)
        val _infoChannelSubscriptions: TableInfo = TableInfo("channel_subscriptions",
            _columnsChannelSubscriptions, _foreignKeysChannelSubscriptions,
            _indicesChannelSubscriptions)
        val _existingChannelSubscriptions: TableInfo = TableInfo.read(db, "channel_subscriptions")
        if (!_infoChannelSubscriptions.equals(_existingChannelSubscriptions)) {
          return RoomOpenHelper.ValidationResult(false, """
              |channel_subscriptions(com.pelvivio.nyota.persistence.entities.ChannelSubscriptionModel).
              | Expected:
              |${_infoChannelSubscriptions}
              | Found:
              |${_existingChannelSubscriptions}
              """.trimMargin())
        }
        // userId is the only column here with notNull false, matching the bare TEXT in the DDL.
        val _columnsMembers: HashMap<String, TableInfo.Column> = HashMap(8)
        _columnsMembers.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("accountMemberId", TableInfo.Column("accountMemberId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("userId", TableInfo.Column("userId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("accessorId", TableInfo.Column("accessorId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("admin", TableInfo.Column("admin", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("canJoinChannels", TableInfo.Column("canJoinChannels", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("agencyId", TableInfo.Column("agencyId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMembers: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesMembers: HashSet<TableInfo.Index> = HashSet(0)
        val _infoMembers: TableInfo = TableInfo("members", _columnsMembers, _foreignKeysMembers,
            _indicesMembers)
        val _existingMembers: TableInfo = TableInfo.read(db, "members")
        if (!_infoMembers.equals(_existingMembers)) {
          return RoomOpenHelper.ValidationResult(false, """
              |members(com.pelvivio.nyota.persistence.entities.MemberModel).
              | Expected:
              |${_infoMembers}
              | Found:
              |${_existingMembers}
              """.trimMargin())
        }
        // Insertion order into the map does not matter, but key positions do: channelId is 1,
        // memberId is 2 and role is 0, as in PRIMARY KEY(channelId, memberId).
        val _columnsChannelRoles: HashMap<String, TableInfo.Column> = HashMap(3)
        _columnsChannelRoles.put("channelId", TableInfo.Column("channelId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannelRoles.put("role", TableInfo.Column("role", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannelRoles.put("memberId", TableInfo.Column("memberId", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChannelRoles: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesChannelRoles: HashSet<TableInfo.Index> = HashSet(0)
        val _infoChannelRoles: TableInfo = TableInfo("channel_roles", _columnsChannelRoles,
            _foreignKeysChannelRoles, _indicesChannelRoles)
        val _existingChannelRoles: TableInfo = TableInfo.read(db, "channel_roles")
        if (!_infoChannelRoles.equals(_existingChannelRoles)) {
          return RoomOpenHelper.ValidationResult(false, """
              |channel_roles(com.pelvivio.nyota.persistence.entities.ChannelRolesModel).
              | Expected:
              |${_infoChannelRoles}
              | Found:
              |${_existingChannelRoles}
              """.trimMargin())
        }
        // All seven columns are required, with id alone as key.
        val _columnsRadioBridgeConfigurations: HashMap<String, TableInfo.Column> = HashMap(7)
        _columnsRadioBridgeConfigurations.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRadioBridgeConfigurations.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRadioBridgeConfigurations.put("deleted", TableInfo.Column("deleted", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRadioBridgeConfigurations.put("valid", TableInfo.Column("valid", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRadioBridgeConfigurations.put("input1Id", TableInfo.Column("input1Id", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRadioBridgeConfigurations.put("input2Id", TableInfo.Column("input2Id", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRadioBridgeConfigurations.put("agencyId", TableInfo.Column("agencyId", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRadioBridgeConfigurations: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesRadioBridgeConfigurations: HashSet<TableInfo.Index> = HashSet(0)
        val _infoRadioBridgeConfigurations: TableInfo = TableInfo("radio_bridge_configurations",
            _columnsRadioBridgeConfigurations, _foreignKeysRadioBridgeConfigurations,
            _indicesRadioBridgeConfigurations)
        val _existingRadioBridgeConfigurations: TableInfo = TableInfo.read(db, "radio_bridge_configurations")
        if (!_infoRadioBridgeConfigurations.equals(_existingRadioBridgeConfigurations)) {
          return RoomOpenHelper.ValidationResult(false, """
              |radio_bridge_configurations(com.pelvivio.nyota.persistence.entities.RadioBridgeConfigurationModel).
              | Expected:
              |${_infoRadioBridgeConfigurations}
              | Found:
              |${_existingRadioBridgeConfigurations}
              """.trimMargin())
        }
        // channelId is expected to be nullable, the one exception among the four columns.
        val _columnsRadioBridgeInputs: HashMap<String, TableInfo.Column> = HashMap(4)
        _columnsRadioBridgeInputs.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRadioBridgeInputs.put("channelId", TableInfo.Column("channelId", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRadioBridgeInputs.put("inputVolume", TableInfo.Column("inputVolume", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRadioBridgeInputs.put("outputVolume", TableInfo.Column("outputVolume", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRadioBridgeInputs: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesRadioBridgeInputs: HashSet<TableInfo.Index> = HashSet(0)
        val _infoRadioBridgeInputs: TableInfo = TableInfo("radio_bridge_inputs",
            _columnsRadioBridgeInputs, _foreignKeysRadioBridgeInputs, _indicesRadioBridgeInputs)
        val _existingRadioBridgeInputs: TableInfo = TableInfo.read(db, "radio_bridge_inputs")
        if (!_infoRadioBridgeInputs.equals(_existingRadioBridgeInputs)) {
          return RoomOpenHelper.ValidationResult(false, """
              |radio_bridge_inputs(com.pelvivio.nyota.persistence.entities.RadioBridgeInputModel).
              | Expected:
              |${_infoRadioBridgeInputs}
              | Found:
              |${_existingRadioBridgeInputs}
              """.trimMargin())
        }
        // frequencyA and frequencyB are checked as REAL, so an entity field of another type would
        // fail here.
        val _columnsTones: HashMap<String, TableInfo.Column> = HashMap(5)
        _columnsTones.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTones.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTones.put("frequencyA", TableInfo.Column("frequencyA", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTones.put("frequencyB", TableInfo.Column("frequencyB", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTones.put("agencyId", TableInfo.Column("agencyId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTones: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesTones: HashSet<TableInfo.Index> = HashSet(0)
        val _infoTones: TableInfo = TableInfo("tones", _columnsTones, _foreignKeysTones,
            _indicesTones)
        val _existingTones: TableInfo = TableInfo.read(db, "tones")
        if (!_infoTones.equals(_existingTones)) {
          return RoomOpenHelper.ValidationResult(false, """
              |tones(com.pelvivio.nyota.persistence.entities.ToneModel).
              | Expected:
              |${_infoTones}
              | Found:
              |${_existingTones}
              """.trimMargin())
        }
        // Both columns carry key positions 1 and 2, matching the composite key on member and tone.
        val _columnsToneSubscriptions: HashMap<String, TableInfo.Column> = HashMap(2)
        _columnsToneSubscriptions.put("member_id", TableInfo.Column("member_id", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsToneSubscriptions.put("tone_id", TableInfo.Column("tone_id", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysToneSubscriptions: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesToneSubscriptions: HashSet<TableInfo.Index> = HashSet(0)
        val _infoToneSubscriptions: TableInfo = TableInfo("tone_subscriptions",
            _columnsToneSubscriptions, _foreignKeysToneSubscriptions, _indicesToneSubscriptions)
        val _existingToneSubscriptions: TableInfo = TableInfo.read(db, "tone_subscriptions")
        if (!_infoToneSubscriptions.equals(_existingToneSubscriptions)) {
          return RoomOpenHelper.ValidationResult(false, """
              |tone_subscriptions(com.pelvivio.nyota.persistence.entities.ToneSubscriptionModel).
              | Expected:
              |${_infoToneSubscriptions}
              | Found:
              |${_existingToneSubscriptions}
              """.trimMargin())
        }
        // member_id has key position 1 and agency_id has 0, matching a key on member_id alone.
        val _columnsRadioBridgeEventSubscribers: HashMap<String, TableInfo.Column> = HashMap(2)
        _columnsRadioBridgeEventSubscribers.put("member_id", TableInfo.Column("member_id", "TEXT",
            true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRadioBridgeEventSubscribers.put("agency_id", TableInfo.Column("agency_id", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRadioBridgeEventSubscribers: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesRadioBridgeEventSubscribers: HashSet<TableInfo.Index> = HashSet(0)
        val _infoRadioBridgeEventSubscribers: TableInfo = TableInfo("radio_bridge_event_subscribers",
            _columnsRadioBridgeEventSubscribers, _foreignKeysRadioBridgeEventSubscribers,
            _indicesRadioBridgeEventSubscribers)
        val _existingRadioBridgeEventSubscribers: TableInfo = TableInfo.read(db,
            "radio_bridge_event_subscribers")
        if (!_infoRadioBridgeEventSubscribers.equals(_existingRadioBridgeEventSubscribers)) {
          return RoomOpenHelper.ValidationResult(false, """
              |radio_bridge_event_subscribers(com.pelvivio.nyota.persistence.entities.RadioBridgeEventSubscribersModel).
              | Expected:
              |${_infoRadioBridgeEventSubscribers}
              | Found:
              |${_existingRadioBridgeEventSubscribers}
              """.trimMargin())
        }
        // Both columns form the key, so a given flag name appears at most once per agency.
        val _columnsFeatureFlags: HashMap<String, TableInfo.Column> = HashMap(2)
        _columnsFeatureFlags.put("agency_id", TableInfo.Column("agency_id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFeatureFlags.put("feature_flag", TableInfo.Column("feature_flag", "TEXT", true, 2,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFeatureFlags: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesFeatureFlags: HashSet<TableInfo.Index> = HashSet(0)
        val _infoFeatureFlags: TableInfo = TableInfo("feature_flags", _columnsFeatureFlags,
            _foreignKeysFeatureFlags, _indicesFeatureFlags)
        val _existingFeatureFlags: TableInfo = TableInfo.read(db, "feature_flags")
        if (!_infoFeatureFlags.equals(_existingFeatureFlags)) {
          return RoomOpenHelper.ValidationResult(false, """
              |feature_flags(com.pelvivio.nyota.persistence.entities.FeatureFlagsModel).
              | Expected:
              |${_infoFeatureFlags}
              | Found:
              |${_existingFeatureFlags}
              """.trimMargin())
        }
        // Two required columns, with id as the only key column.
        val _columnsUser: HashMap<String, TableInfo.Column> = HashMap(2)
        _columnsUser.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("unexpected_disconnect_notifications",
            TableInfo.Column("unexpected_disconnect_notifications", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUser: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesUser: HashSet<TableInfo.Index> = HashSet(0)
        val _infoUser: TableInfo = TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser)
        val _existingUser: TableInfo = TableInfo.read(db, "user")
        if (!_infoUser.equals(_existingUser)) {
          return RoomOpenHelper.ValidationResult(false, """
              |user(com.pelvivio.nyota.persistence.entities.UserModel).
              | Expected:
              |${_infoUser}
              | Found:
              |${_existingUser}
              """.trimMargin())
        }
        // Five of the eight columns are expected nullable; id, last_send_attempt and chat_room_id
        // are required.
        val _columnsChatMessage: HashMap<String, TableInfo.Column> = HashMap(8)
        _columnsChatMessage.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("last_send_attempt", TableInfo.Column("last_send_attempt", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("chat_room_id", TableInfo.Column("chat_room_id", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("text", TableInfo.Column("text", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("file_uri", TableInfo.Column("file_uri", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("file_name", TableInfo.Column("file_name", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("file_size", TableInfo.Column("file_size", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessage.put("file_type", TableInfo.Column("file_type", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChatMessage: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesChatMessage: HashSet<TableInfo.Index> = HashSet(0)
        val _infoChatMessage: TableInfo = TableInfo("chat_message", _columnsChatMessage,
            _foreignKeysChatMessage, _indicesChatMessage)
        val _existingChatMessage: TableInfo = TableInfo.read(db, "chat_message")
        if (!_infoChatMessage.equals(_existingChatMessage)) {
          return RoomOpenHelper.ValidationResult(false, """
              |chat_message(com.pelvivio.nyota.persistence.entities.ChatMessageModel).
              | Expected:
              |${_infoChatMessage}
              | Found:
              |${_existingChatMessage}
              """.trimMargin())
        }
        // created and the two lastMessage columns are expected as TEXT, not INTEGER, matching the
        // DDL.
        val _columnsIncidentHubs: HashMap<String, TableInfo.Column> = HashMap(7)
        _columnsIncidentHubs.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsIncidentHubs.put("chatRoomId", TableInfo.Column("chatRoomId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsIncidentHubs.put("alertNumericId", TableInfo.Column("alertNumericId", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIncidentHubs.put("created", TableInfo.Column("created", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsIncidentHubs.put("lastMessageSent", TableInfo.Column("lastMessageSent", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIncidentHubs.put("lastMessageRead", TableInfo.Column("lastMessageRead", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIncidentHubs.put("agencyId", TableInfo.Column("agencyId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysIncidentHubs: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesIncidentHubs: HashSet<TableInfo.Index> = HashSet(0)
        val _infoIncidentHubs: TableInfo = TableInfo("incident_hubs", _columnsIncidentHubs,
            _foreignKeysIncidentHubs, _indicesIncidentHubs)
        val _existingIncidentHubs: TableInfo = TableInfo.read(db, "incident_hubs")
        if (!_infoIncidentHubs.equals(_existingIncidentHubs)) {
          return RoomOpenHelper.ValidationResult(false, """
              |incident_hubs(com.pelvivio.nyota.persistence.entities.IncidentHubModel).
              | Expected:
              |${_infoIncidentHubs}
              | Found:
              |${_existingIncidentHubs}
              """.trimMargin())
        }
        // Capacity 1 because the table has a single column, which is also its key.
        val _columnsPinnedChannel: HashMap<String, TableInfo.Column> = HashMap(1)
        _columnsPinnedChannel.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPinnedChannel: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesPinnedChannel: HashSet<TableInfo.Index> = HashSet(0)
        val _infoPinnedChannel: TableInfo = TableInfo("pinned_channel", _columnsPinnedChannel,
            _foreignKeysPinnedChannel, _indicesPinnedChannel)
        val _existingPinnedChannel: TableInfo = TableInfo.read(db, "pinned_channel")
        if (!_infoPinnedChannel.equals(_existingPinnedChannel)) {
          return RoomOpenHelper.ValidationResult(false, """
              |pinned_channel(com.pelvivio.nyota.persistence.entities.PinnedChannelModel).
              | Expected:
              |${_infoPinnedChannel}
              | Found:
              |${_existingPinnedChannel}
              """.trimMargin())
        }
        // Sixteen columns, the widest table. The nullable ones are radioBridgeConfigurationId,
        // accessorId, lastSeen, version, updateRequestedAt and latestAvailableVersion; all others
        // must be NOT NULL.
        val _columnsActiveBridge: HashMap<String, TableInfo.Column> = HashMap(16)
        _columnsActiveBridge.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveBridge.put("mac", TableInfo.Column("mac", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveBridge.put("clusterUrl", TableInfo.Column("clusterUrl", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveBridge.put("radioBridgeConfigurationId",
            TableInfo.Column("radioBridgeConfigurationId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveBridge.put("accessorId", TableInfo.Column("accessorId", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveBridge.put("pingTime", TableInfo.Column("pingTime", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveBridge.put("lastSeen", TableInfo.Column("lastSeen", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveBridge.put("changesPending", TableInfo.Column("changesPending", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveBridge.put("softwareUpdateStatus",
            TableInfo.Column("softwareUpdateStatus", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveBridge.put("inPairingMode", TableInfo.Column("inPairingMode", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveBridge.put("validCredentials", TableInfo.Column("validCredentials", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveBridge.put("version", TableInfo.Column("version", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveBridge.put("updateRequestedAt", TableInfo.Column("updateRequestedAt",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveBridge.put("logLevel", TableInfo.Column("logLevel", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // The only column in the schema with a default value. The string "false" must equal the
        // DDL's DEFAULT text for the comparison to pass.
        _columnsActiveBridge.put("online", TableInfo.Column("online", "INTEGER", true, 0, "false",
            TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveBridge.put("latestAvailableVersion",
            TableInfo.Column("latestAvailableVersion", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysActiveBridge: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesActiveBridge: HashSet<TableInfo.Index> = HashSet(0)
        val _infoActiveBridge: TableInfo = TableInfo("active_bridge", _columnsActiveBridge,
            _foreignKeysActiveBridge, _indicesActiveBridge)
        val _existingActiveBridge: TableInfo = TableInfo.read(db, "active_bridge")
        if (!_infoActiveBridge.equals(_existingActiveBridge)) {
          return RoomOpenHelper.ValidationResult(false, """
              |active_bridge(com.pelvivio.nyota.persistence.entities.ActiveBridgeModel).
              | Expected:
              |${_infoActiveBridge}
              | Found:
              |${_existingActiveBridge}
              """.trimMargin())
        }
        // Reached only when every one of the sixteen tables matched.
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "bc2344241efa88745124eea4ce5ccb04", "bc2344241efa88745124eea4ce5ccb04")
    // Uses the open-helper factory from the builder configuration, so the SQLite implementation is
    // chosen outside this class. The name fixes which database file every connection opens.
    return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name("comms.example.db").callback(_openCallback).build())
  }

  /**
   * No shadow tables or views exist, so both maps are empty. The listed names are the tables whose
   * writes the tracker reports, and they must match the tables created above for observers to
   * fire.
   */
  public override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: HashMap<String, String> = HashMap(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap(0)
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "agencies", "channels",
        "channel_subscriptions", "members", "channel_roles", "radio_bridge_configurations",
        "radio_bridge_inputs", "tones", "tone_subscriptions", "radio_bridge_event_subscribers",
        "feature_flags", "user", "chat_message", "incident_hubs", "pinned_channel", "active_bridge")
  }

  /**
   * Deletes every row from all sixteen tables while keeping the schema, version and identity hash.
   * assertNotMainThread makes the call throw when made on the main thread.
   */
  public override fun clearAllTables() {
    super.assertNotMainThread()
    // The writable connection is obtained before the transaction so the finally block can still
    // checkpoint and vacuum it.
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      // All deletes run in one transaction. If any of them throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back, so either every table is emptied or none is.
      super.beginTransaction()
      // No foreign keys are declared, so the order in which tables are emptied does not matter.
      _db.execSQL("DELETE FROM `agencies`")
      _db.execSQL("DELETE FROM `channels`")
      _db.execSQL("DELETE FROM `channel_subscriptions`")
      _db.execSQL("DELETE FROM `members`")
      _db.execSQL("DELETE FROM `channel_roles`")
      _db.execSQL("DELETE FROM `radio_bridge_configurations`")
      _db.execSQL("DELETE FROM `radio_bridge_inputs`")
      _db.execSQL("DELETE FROM `tones`")
      _db.execSQL("DELETE FROM `tone_subscriptions`")
      _db.execSQL("DELETE FROM `radio_bridge_event_subscribers`")
      _db.execSQL("DELETE FROM `feature_flags`")
      _db.execSQL("DELETE FROM `user`")
      _db.execSQL("DELETE FROM `chat_message`")
      _db.execSQL("DELETE FROM `incident_hubs`")
      _db.execSQL("DELETE FROM `pinned_channel`")
      _db.execSQL("DELETE FROM `active_bridge`")
      super.setTransactionSuccessful()
    } finally {
      // Runs in finally, so the transaction is always closed. The checkpoint and the vacuum below
      // also run after a failed delete.
      super.endTransaction()
      // A full WAL checkpoint copies logged pages back into the main file before compaction. The
      // returned cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      // SQLite refuses VACUUM inside a transaction, so it is skipped whenever the caller still
      // holds an enclosing one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  /**
   * Tells the base class which type-converter classes each DAO needs, keyed by DAO interface. Each
   * DAO implementation supplies its own list.
   */
  public override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap()
    _typeConvertersMap.put(AgencyDao::class.java, AgencyDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ChannelDao::class.java, ChannelDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MemberDao::class.java, MemberDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ToneDao::class.java, ToneDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(UserDao::class.java, UserDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ChatMessageDao::class.java, ChatMessageDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(IncidentHubDao::class.java, IncidentHubDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PinnedChannelDao::class.java,
        PinnedChannelDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ActiveBridgeDao::class.java, ActiveBridgeDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration needs a spec object, so the set is empty and each migration below is built
   * with no arguments.
   */
  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns the ten one-step migrations from version 1 up to 11, which Room chains from the stored
   * version. For example, a file at version 7 runs 7 to 8, 8 to 9, 9 to 10 and 10 to 11 in turn,
   * and is then validated.
   */
  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    _autoMigrations.add(PersistenceModel_AutoMigration_1_2_Impl())
    _autoMigrations.add(PersistenceModel_AutoMigration_2_3_Impl())
    _autoMigrations.add(PersistenceModel_AutoMigration_3_4_Impl())
    _autoMigrations.add(PersistenceModel_AutoMigration_4_5_Impl())
    _autoMigrations.add(PersistenceModel_AutoMigration_5_6_Impl())
    _autoMigrations.add(PersistenceModel_AutoMigration_6_7_Impl())
    _autoMigrations.add(PersistenceModel_AutoMigration_7_8_Impl())
    _autoMigrations.add(PersistenceModel_AutoMigration_8_9_Impl())
    _autoMigrations.add(PersistenceModel_AutoMigration_9_10_Impl())
    // The last target, 11, matches the version given to the delegate. A new schema version needs
    // both a new migration here and a matching Delegate number.
    _autoMigrations.add(PersistenceModel_AutoMigration_10_11_Impl())
    return _autoMigrations
  }

  /**
   * Each accessor returns the cached DAO from its lazy field, building it on the first call; every
   * later call returns the same object.
   */
  public override fun agencyDao(): AgencyDao = _agencyDao.value

  public override fun channelDao(): ChannelDao = _channelDao.value

  public override fun memberDao(): MemberDao = _memberDao.value

  public override fun toneDao(): ToneDao = _toneDao.value

  public override fun userDao(): UserDao = _userDao.value

  public override fun chatMessageDao(): ChatMessageDao = _chatMessageDao.value

  public override fun incidentHubDao(): IncidentHubDao = _incidentHubDao.value

  public override fun pinnedChannelDao(): PinnedChannelDao = _pinnedChannelDao.value

  public override fun activeBridgeDao(): ActiveBridgeDao = _activeBridgeDao.value
}
