/*
 * Stores and reads agencies and their per-agency tables through Room. Each insert method wraps its
 * rows in an array and passes them to insertArray, which runs the entity's INSERT OR REPLACE
 * adapter inside one write transaction. Each clear method runs one shared DELETE statement through
 * executeShared. Each read acquires a pooled query, binds the agency or input id, and maps cursor
 * columns by position into model constructors, releasing cursor and query in finally. Every method
 * takes a Continuation and returns Object, the suspending convention, so results reach the caller
 * through $completion; adapters and statements are built once in the constructor and reused.
 */
package com.pelvivio.nyota.persistence.access;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelvivio.nyota.persistence.entities.AgencyModel;
import com.pelvivio.nyota.persistence.entities.FeatureFlagsModel;
import com.pelvivio.nyota.persistence.entities.RadioBridgeConfigurationModel;
import com.pelvivio.nyota.persistence.entities.RadioBridgeEventSubscribersModel;
import com.pelvivio.nyota.persistence.entities.RadioBridgeInputModel;
import com.pelvivio.nyota.persistence.entities.ToneModel;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/**
 * Room data access for agencies and their per-agency tables (agencies, radio_bridge_configurations,
 * radio_bridge_inputs, radio_bridge_event_subscribers, feature_flags, tones) of schema version 11.
 * Every insert replaces a row with the same primary key.
 */
public final class AgencyDao_Impl implements AgencyDao {
  /**
   * The database that every adapter, shared statement and query runs against; transactions are
   * begun and ended on it directly.
   */
  private final RoomDatabase __db;

  /**
   * Binds an AgencyModel into the seven placeholders of its INSERT OR REPLACE, in column order;
   * insert and insertAll both reuse it.
   */
  private final EntityInsertionAdapter<AgencyModel> __insertionAdapterOfAgencyModel;

  private final EntityInsertionAdapter<RadioBridgeConfigurationModel> __insertionAdapterOfRadioBridgeConfigurationModel;

  private final EntityInsertionAdapter<RadioBridgeInputModel> __insertionAdapterOfRadioBridgeInputModel;

  private final EntityInsertionAdapter<RadioBridgeEventSubscribersModel> __insertionAdapterOfRadioBridgeEventSubscribersModel;

  private final EntityInsertionAdapter<FeatureFlagsModel> __insertionAdapterOfFeatureFlagsModel;

  /**
   * One DELETE statement per table, built in the constructor; executeShared acquires and releases
   * it on each call so its compiled form is reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearAgencies;

  private final SharedSQLiteStatement __preparedStmtOfClearConfigurations;

  private final SharedSQLiteStatement __preparedStmtOfClearInputs;

  private final SharedSQLiteStatement __preparedStmtOfClearRadioBridgeEventSubscribers;

  private final SharedSQLiteStatement __preparedStmtOfClearFeatureFlags;

  public AgencyDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAgencyModel = new EntityInsertionAdapter<AgencyModel>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // INSERT OR REPLACE deletes a row whose primary key already exists and writes the new one,
        // so inserting an agency again overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `agencies` (`id`,`name`,`accountAgencyId`,`organizationId`,`clusterUrl`,`deleted`,`allowSpeakingPermissions`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final AgencyModel value) {
        // Bind indices start at 1 and follow the column list of createQuery; these text columns
        // are bound with bindString and get no null check, unlike channelId in the inputs adapter.
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getName());
        stmt.bindString(3, value.getAccountAgencyId());
        // organizationId is bound as a long here but read back with getInt in getAll.
        stmt.bindLong(4, value.getOrganizationId());
        stmt.bindString(5, value.getClusterUrl());
        // Booleans are stored as the integers 1 or 0; getAll turns them back with != 0.
        stmt.bindLong(6, value.getDeleted() ? 1 : 0);
        stmt.bindLong(7, value.getAllowSpeakingPermissions() ? 1 : 0);
      }
    };
    this.__insertionAdapterOfRadioBridgeConfigurationModel = new EntityInsertionAdapter<RadioBridgeConfigurationModel>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `radio_bridge_configurations` (`id`,`name`,`deleted`,`valid`,`input1Id`,`input2Id`,`agencyId`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final RadioBridgeConfigurationModel value) {
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getName());
        stmt.bindLong(3, value.getDeleted() ? 1 : 0);
        stmt.bindLong(4, value.getValid() ? 1 : 0);
        // The two input ids are the ids of rows in radio_bridge_inputs, which getRadioBridgeInput
        // reads one at a time.
        stmt.bindString(5, value.getInput1Id());
        stmt.bindString(6, value.getInput2Id());
        stmt.bindString(7, value.getAgencyId());
      }
    };
    this.__insertionAdapterOfRadioBridgeInputModel = new EntityInsertionAdapter<RadioBridgeInputModel>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `radio_bridge_inputs` (`id`,`channelId`,`inputVolume`,`outputVolume`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final RadioBridgeInputModel value) {
        stmt.bindString(1, value.getId());
        // An input need not be tied to a channel.
        if (value.getChannelId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChannelId());
        }
        // Volumes are stored as integers and read back with getInt in getRadioBridgeInput.
        stmt.bindLong(3, value.getInputVolume());
        stmt.bindLong(4, value.getOutputVolume());
      }
    };
    this.__insertionAdapterOfRadioBridgeEventSubscribersModel = new EntityInsertionAdapter<RadioBridgeEventSubscribersModel>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `radio_bridge_event_subscribers` (`member_id`,`agency_id`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final RadioBridgeEventSubscribersModel value) {
        // This table uses snake_case columns, matching the agency_id filter in
        // getRadioBridgeEventSubscribers.
        stmt.bindString(1, value.getMemberId());
        stmt.bindString(2, value.getAgencyId());
      }
    };
    this.__insertionAdapterOfFeatureFlagsModel = new EntityInsertionAdapter<FeatureFlagsModel>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `feature_flags` (`agency_id`,`feature_flag`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final FeatureFlagsModel value) {
        stmt.bindString(1, value.getAgencyId());
        stmt.bindString(2, value.getFeatureFlag());
      }
    };
    // Each deleteAll call creates its own statement object, so no two tables share a compiled
    // DELETE.
    this.__preparedStmtOfClearAgencies = deleteAll(__db, "agencies");
    this.__preparedStmtOfClearConfigurations = deleteAll(__db, "radio_bridge_configurations");
    this.__preparedStmtOfClearInputs = deleteAll(__db, "radio_bridge_inputs");
    this.__preparedStmtOfClearRadioBridgeEventSubscribers = deleteAll(__db, "radio_bridge_event_subscribers");
    this.__preparedStmtOfClearFeatureFlags = deleteAll(__db, "feature_flags");
  }

  /**
   * A shared "DELETE FROM table" statement; the table name is one of the fixed names above.
   */
  static SharedSQLiteStatement deleteAll(final RoomDatabase db, final String table) {
    return new SharedSQLiteStatement(db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The table name is backquoted like the table names in the insert queries.
        return "DELETE FROM `" + table + "`";
      }
    };
  }

  /**
   * Runs a shared update/delete statement in its own transaction.
   */
  static Object executeShared(final RoomDatabase db, final SharedSQLiteStatement statement,
      final Continuation<? super Unit> $completion) {
    // true marks the work as transactional, so Room runs the callable on its transaction executor
    // and resumes the caller through $completion when it returns or throws.
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // acquire hands out the shared compiled statement, or a new one while it is in use; the
        // outer finally releases it even when beginTransaction or the delete throws.
        final SupportSQLiteStatement _stmt = statement.acquire();
        try {
          db.beginTransaction();
          try {
            // The count of deleted rows is discarded, so clearing an empty table completes exactly
            // like clearing a full one.
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            // Ending without setTransactionSuccessful rolls the delete back, which is what happens
            // when executeUpdateDelete throws.
            db.endTransaction();
          }
        } finally {
          statement.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Inserts an array through its adapter in one transaction: one failing row rolls back the batch.
   */
  static <T> Object insertArray(final RoomDatabase db, final EntityInsertionAdapter<T> adapter,
      final T[] values, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // The adapter binds and executes each element in turn; an empty array opens and commits
          // an empty transaction and changes nothing.
          adapter.insert(values);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed: every column maps straight to a String, number or boolean.
    return Collections.emptyList();
  }

  @Override
  public Object clearAgencies(final Continuation<? super Unit> $completion) {
    return executeShared(__db, __preparedStmtOfClearAgencies, $completion);
  }

  @Override
  public Object clearConfigurations(final Continuation<? super Unit> $completion) {
    return executeShared(__db, __preparedStmtOfClearConfigurations, $completion);
  }

  @Override
  public Object clearInputs(final Continuation<? super Unit> $completion) {
    return executeShared(__db, __preparedStmtOfClearInputs, $completion);
  }

  @Override
  public Object clearRadioBridgeEventSubscribers(final Continuation<? super Unit> $completion) {
    return executeShared(__db, __preparedStmtOfClearRadioBridgeEventSubscribers, $completion);
  }

  @Override
  public Object clearFeatureFlags(final Continuation<? super Unit> $completion) {
    return executeShared(__db, __preparedStmtOfClearFeatureFlags, $completion);
  }

  @Override
  public Object insert(final AgencyModel agency, final Continuation<? super Unit> $completion) {
    // A single agency takes the same path as insertAll, as a one-element array.
    return insertArray(__db, __insertionAdapterOfAgencyModel, new AgencyModel[] {agency}, $completion);
  }

  @Override
  public Object insertAll(final AgencyModel[] agencies, final Continuation<? super Unit> $completion) {
    return insertArray(__db, __insertionAdapterOfAgencyModel, agencies, $completion);
  }

  @Override
  public Object insertRadioBridgeConfigurations(final RadioBridgeConfigurationModel[] configurations,
      final Continuation<? super Unit> $completion) {
    return insertArray(__db, __insertionAdapterOfRadioBridgeConfigurationModel, configurations, $completion);
  }

  @Override
  public Object insertRadioBridgeInputs(final RadioBridgeInputModel[] configurations,
      final Continuation<? super Unit> $completion) {
    return insertArray(__db, __insertionAdapterOfRadioBridgeInputModel, configurations, $completion);
  }

  @Override
  public Object insertRadioBridgeEventSubscribers(final RadioBridgeEventSubscribersModel[] events,
      final Continuation<? super Unit> $completion) {
    return insertArray(__db, __insertionAdapterOfRadioBridgeEventSubscribersModel, events, $completion);
  }

  @Override
  public Object insertFeatureFlags(final FeatureFlagsModel[] flags,
      final Continuation<? super Unit> $completion) {
    return insertArray(__db, __insertionAdapterOfFeatureFlagsModel, flags, $completion);
  }

  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    // withTransaction opens one outer transaction around the default clearAll body; the begin and
    // end calls of any DAO methods it makes join that transaction, so nothing commits until the
    // whole body succeeds and a throw rolls all of it back.
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(final Continuation<? super Unit> __cont) {
        // DefaultImpls holds the interface's default clearAll body; passing this DAO lets that
        // body call back into the methods of this class.
        return AgencyDao.DefaultImpls.clearAll(AgencyDao_Impl.this, __cont);
      }
    }, $completion);
  }

  @Override
  public Object getAll(final Continuation<? super AgencyModel[]> $completion) {
    // The columns are listed explicitly so that cursor indices 0 to 6 below line up with the
    // AgencyModel constructor arguments.
    final String _sql = "SELECT id, name, accountAgencyId, organizationId, clusterUrl, deleted, allowSpeakingPermissions FROM agencies";
    // The 0 is the number of bind arguments; the query comes from Room's pool and must be
    // released, which the finally below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false: a plain read that runs without a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AgencyModel[]>() {
      @Override
      @NonNull
      public AgencyModel[] call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The array is sized from getCount before iterating, so an empty table yields an empty
          // array rather than null; each row fills the next slot.
          final AgencyModel[] _result = new AgencyModel[_cursor.getCount()];
          int _index = 0;
          while (_cursor.moveToNext()) {
            // Columns 5 and 6 come back from their stored 0/1 integers as booleans, mirroring the
            // binding in the agency adapter.
            _result[_index++] = new AgencyModel(_cursor.getString(0), _cursor.getString(1),
                _cursor.getString(2), _cursor.getInt(3), _cursor.getString(4),
                _cursor.getInt(5) != 0, _cursor.getInt(6) != 0);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the query in finally returns the pooled query even
          // when a constructor throws midway through the rows.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getTonesByAgencyId(final String agencyId,
      final Continuation<? super ToneModel[]> $completion) {
    // Tones are filtered by agencyId; an agency with no tones gives an empty array.
    final String _sql = "SELECT id, name, frequencyA, frequencyB, agencyId FROM tones WHERE agencyId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Fills the single placeholder; index 1 because bind indices start at 1.
    _statement.bindString(1, agencyId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ToneModel[]>() {
      @Override
      @NonNull
      public ToneModel[] call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final ToneModel[] _result = new ToneModel[_cursor.getCount()];
          int _index = 0;
          while (_cursor.moveToNext()) {
            // frequencyA and frequencyB are read as floats from columns 2 and 3, and agencyId from
            // column 4.
            _result[_index++] = new ToneModel(_cursor.getString(0), _cursor.getString(1),
                _cursor.getFloat(2), _cursor.getFloat(3), _cursor.getString(4));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getRadioBridgeEventSubscribers(final String agencyId,
      final Continuation<? super RadioBridgeEventSubscribersModel[]> $completion) {
    final String _sql = "SELECT member_id, agency_id FROM radio_bridge_event_subscribers WHERE agency_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, agencyId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RadioBridgeEventSubscribersModel[]>() {
      @Override
      @NonNull
      public RadioBridgeEventSubscribersModel[] call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final RadioBridgeEventSubscribersModel[] _result = new RadioBridgeEventSubscribersModel[_cursor.getCount()];
          int _index = 0;
          // Each row keeps its member and agency id as stored; two subscribers of one agency give
          // a two-element array.
          while (_cursor.moveToNext()) {
            _result[_index++] = new RadioBridgeEventSubscribersModel(_cursor.getString(0), _cursor.getString(1));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getRadioBridgeConfigurations(final String agencyId,
      final Continuation<? super RadioBridgeConfigurationModel[]> $completion) {
    final String _sql = "SELECT id, name, deleted, valid, input1Id, input2Id, agencyId FROM radio_bridge_configurations WHERE agencyId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, agencyId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RadioBridgeConfigurationModel[]>() {
      @Override
      @NonNull
      public RadioBridgeConfigurationModel[] call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final RadioBridgeConfigurationModel[] _result = new RadioBridgeConfigurationModel[_cursor.getCount()];
          int _index = 0;
          while (_cursor.moveToNext()) {
            // Columns 2 and 3 become booleans with != 0; the input ids in columns 4 and 5 stay as
            // stored strings.
            _result[_index++] = new RadioBridgeConfigurationModel(_cursor.getString(0),
                _cursor.getString(1), _cursor.getInt(2) != 0, _cursor.getInt(3) != 0,
                _cursor.getString(4), _cursor.getString(5), _cursor.getString(6));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getFeatureFlags(final String agencyId,
      final Continuation<? super FeatureFlagsModel[]> $completion) {
    final String _sql = "SELECT agency_id, feature_flag FROM feature_flags WHERE agency_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, agencyId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<FeatureFlagsModel[]>() {
      @Override
      @NonNull
      public FeatureFlagsModel[] call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final FeatureFlagsModel[] _result = new FeatureFlagsModel[_cursor.getCount()];
          int _index = 0;
          while (_cursor.moveToNext()) {
            // Every flag row of the agency is returned; an agency with three flags gives a
            // three-element array.
            _result[_index++] = new FeatureFlagsModel(_cursor.getString(0), _cursor.getString(1));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Reads the first row with this id; with no row the result is null, like Room's generated code.
   */
  @Override
  public Object getRadioBridgeInput(final String id,
      final Continuation<? super RadioBridgeInputModel> $completion) {
    final String _sql = "SELECT id, channelId, inputVolume, outputVolume FROM radio_bridge_inputs WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RadioBridgeInputModel>() {
      @Override
      public RadioBridgeInputModel call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Only the first row is read; the cursor is not advanced beyond it.
          if (!_cursor.moveToFirst()) {
            return null;
          }
          // channelId is checked with isNull to mirror the bindNull in the inputs adapter, so an
          // input bound to no channel reads back with a null channelId.
          return new RadioBridgeInputModel(_cursor.getString(0),
              _cursor.isNull(1) ? null : _cursor.getString(1), _cursor.getInt(2), _cursor.getInt(3));
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
