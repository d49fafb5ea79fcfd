/*
 * Stores and loads ActiveBridgeModel rows in the active_bridge table for the ActiveBridgeDao
 * interface. insert and insertAll share one INSERT OR REPLACE adapter, which binds each model's
 * sixteen fields by position. clearAll runs one pooled DELETE, and getAll reads every row back
 * into models by column name. Every method is a suspending call passed to CoroutinesRoom.execute
 * with the caller's Continuation. The three writes run inside an explicit transaction and the read
 * does not. getAll needs the columns that exist after schema version 11, including online and
 * latestAvailableVersion.
 */
package com.pelvivio.nyota.persistence.access;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelvivio.nyota.persistence.entities.ActiveBridgeModel;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ActiveBridgeDao_Impl implements ActiveBridgeDao {
  /**
   * All four methods use this database for their transactions, statements and queries.
   */
  private final RoomDatabase db;

  /**
   * insert and insertAll both use this adapter, so a single model and an array are written by the
   * same SQL and binding code.
   */
  private final EntityInsertionAdapter<ActiveBridgeModel> __insertionAdapterOfActiveBridgeModel;

  /**
   * The DELETE is compiled once and reused. Each use must acquire the statement and then release
   * it.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public ActiveBridgeDao_Impl(@NonNull final RoomDatabase db) {
    this.db = db;
    this.__insertionAdapterOfActiveBridgeModel = new EntityInsertionAdapter<ActiveBridgeModel>(db) {
      @Override
      @NonNull
      public String createQuery() {
        // The order of the column list sets the bind indexes 1 to 16 in bind below, so adding or
        // moving a column means changing both. With OR REPLACE, a row whose id already exists is
        // deleted and the new row is inserted, not rejected.
        return "INSERT OR REPLACE INTO `active_bridge` (`id`,`mac`,`clusterUrl`,`radioBridgeConfigurationId`,`accessorId`,`pingTime`,`lastSeen`,`changesPending`,`softwareUpdateStatus`,`inPairingMode`,`validCredentials`,`version`,`updateRequestedAt`,`logLevel`,`online`,`latestAvailableVersion`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ActiveBridgeModel entity) {
        // A null string is bound as SQL NULL. For NOT NULL columns with no default, such as id,
        // mac, clusterUrl and logLevel, the database then aborts the insert.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getMac() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getMac());
        }
        if (entity.getClusterUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getClusterUrl());
        }
        if (entity.getRadioBridgeConfigurationId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getRadioBridgeConfigurationId());
        }
        // accessorId is a nullable Integer, so null becomes SQL NULL and any other value is bound
        // as a long.
        if (entity.getAccessorId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getAccessorId());
        }
        // pingTime is a primitive, so it is bound directly with no null check.
        statement.bindLong(6, entity.getPingTime());
        if (entity.getLastSeen() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getLastSeen());
        }
        // Booleans are stored as 0 or 1, so changesPending true is bound as 1 and false as 0.
        final int _tmp = entity.getChangesPending() ? 1 : 0;
        statement.bindLong(8, _tmp);
        // softwareUpdateStatus is stored as its raw int. Its meaning lives entirely in the model.
        statement.bindLong(9, entity.getSoftwareUpdateStatus());
        final int _tmp_1 = entity.getInPairingMode() ? 1 : 0;
        statement.bindLong(10, _tmp_1);
        final int _tmp_2 = entity.getValidCredentials() ? 1 : 0;
        statement.bindLong(11, _tmp_2);
        if (entity.getVersion() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getVersion());
        }
        if (entity.getUpdateRequestedAt() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getUpdateRequestedAt());
        }
        if (entity.getLogLevel() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getLogLevel());
        }
        // online follows the same 0 or 1 rule as the other flags. This fills the column added in
        // the 10 to 11 step.
        final int _tmp_3 = entity.getOnline() ? 1 : 0;
        statement.bindLong(15, _tmp_3);
        if (entity.getLatestAvailableVersion() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getLatestAvailableVersion());
        }
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(db) {
      @Override
      @NonNull
      public String createQuery() {
        // WHERE 1 is true for every row, so the statement empties the table.
        final String _query = "DELETE FROM active_bridge WHERE 1";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final ActiveBridgeModel bridge, final Continuation<? super Unit> $completion) {
    // Passing true marks the work as transactional. The explicit begin, setTransactionSuccessful
    // and end commit the row only if the insert returns normally, and an exception rolls it back.
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          __insertionAdapterOfActiveBridgeModel.insert(bridge);
          // endTransaction commits only after this call. If the insert throws, this line is never
          // reached and the write is rolled back.
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final ActiveBridgeModel[] bridge,
      final Continuation<? super Unit> $completion) {
    // The whole array is written in one transaction, so either all rows are stored or none are. An
    // empty array writes nothing and still commits.
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // Rows are inserted in array order. If two elements share an id, the later one replaces
          // the earlier, so for ids [a, b, a] the table ends with the second a.
          __insertionAdapterOfActiveBridgeModel.insert(bridge);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is released in the outer finally, so it goes back to the pool even when
        // the delete or the transaction throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
        try {
          db.beginTransaction();
          try {
            // The count of deleted rows is discarded. Callers only learn whether the call
            // completed.
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearAll.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getAll(
      final Continuation<? super ActiveBridgeModel[]> $completion) {
    final String _sql = "SELECT * FROM active_bridge";
    // The query takes no arguments and comes from a pool. It is released in the finally below
    // after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // Passing false means the read runs outside a transaction. The cancellation signal is given to
    // Room so that cancelling the coroutine can be passed on to the query.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<ActiveBridgeModel[]>() {
      @Override
      @NonNull
      public ActiveBridgeModel[] call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Each column index is looked up by name once, before the loop, so the table's physical
          // column order does not matter. A missing column, such as online in a database not yet
          // at version 11, makes this throw.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
          final int _cursorIndexOfClusterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "clusterUrl");
          final int _cursorIndexOfRadioBridgeConfigurationId = CursorUtil.getColumnIndexOrThrow(_cursor, "radioBridgeConfigurationId");
          final int _cursorIndexOfAccessorId = CursorUtil.getColumnIndexOrThrow(_cursor, "accessorId");
          final int _cursorIndexOfPingTime = CursorUtil.getColumnIndexOrThrow(_cursor, "pingTime");
          final int _cursorIndexOfLastSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSeen");
          final int _cursorIndexOfChangesPending = CursorUtil.getColumnIndexOrThrow(_cursor, "changesPending");
          final int _cursorIndexOfSoftwareUpdateStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "softwareUpdateStatus");
          final int _cursorIndexOfInPairingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "inPairingMode");
          final int _cursorIndexOfValidCredentials = CursorUtil.getColumnIndexOrThrow(_cursor, "validCredentials");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfUpdateRequestedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updateRequestedAt");
          final int _cursorIndexOfLogLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "logLevel");
          final int _cursorIndexOfOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "online");
          final int _cursorIndexOfLatestAvailableVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "latestAvailableVersion");
          // The array is sized from the row count and filled one slot per row. An empty table
          // gives a zero-length array, never null.
          final ActiveBridgeModel[] _result = new ActiveBridgeModel[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpMac;
            if (_cursor.isNull(_cursorIndexOfMac)) {
              _tmpMac = null;
            } else {
              _tmpMac = _cursor.getString(_cursorIndexOfMac);
            }
            final String _tmpClusterUrl;
            if (_cursor.isNull(_cursorIndexOfClusterUrl)) {
              _tmpClusterUrl = null;
            } else {
              _tmpClusterUrl = _cursor.getString(_cursorIndexOfClusterUrl);
            }
            final String _tmpRadioBridgeConfigurationId;
            if (_cursor.isNull(_cursorIndexOfRadioBridgeConfigurationId)) {
              _tmpRadioBridgeConfigurationId = null;
            } else {
              _tmpRadioBridgeConfigurationId = _cursor.getString(_cursorIndexOfRadioBridgeConfigurationId);
            }
            final Integer _tmpAccessorId;
            if (_cursor.isNull(_cursorIndexOfAccessorId)) {
              _tmpAccessorId = null;
            } else {
              _tmpAccessorId = _cursor.getInt(_cursorIndexOfAccessorId);
            }
            final int _tmpPingTime;
            // pingTime is NOT NULL in the table, so it is read without a null check and maps
            // straight to the model's int.
            _tmpPingTime = _cursor.getInt(_cursorIndexOfPingTime);
            final Long _tmpLastSeen;
            if (_cursor.isNull(_cursorIndexOfLastSeen)) {
              _tmpLastSeen = null;
            } else {
              _tmpLastSeen = _cursor.getLong(_cursorIndexOfLastSeen);
            }
            final boolean _tmpChangesPending;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfChangesPending);
            // Any nonzero value reads as true, so a stored 1 gives true and 0 gives false.
            _tmpChangesPending = _tmp != 0;
            final int _tmpSoftwareUpdateStatus;
            _tmpSoftwareUpdateStatus = _cursor.getInt(_cursorIndexOfSoftwareUpdateStatus);
            final boolean _tmpInPairingMode;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfInPairingMode);
            _tmpInPairingMode = _tmp_1 != 0;
            final boolean _tmpValidCredentials;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfValidCredentials);
            _tmpValidCredentials = _tmp_2 != 0;
            final String _tmpVersion;
            if (_cursor.isNull(_cursorIndexOfVersion)) {
              _tmpVersion = null;
            } else {
              _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
            }
            final Long _tmpUpdateRequestedAt;
            if (_cursor.isNull(_cursorIndexOfUpdateRequestedAt)) {
              _tmpUpdateRequestedAt = null;
            } else {
              _tmpUpdateRequestedAt = _cursor.getLong(_cursorIndexOfUpdateRequestedAt);
            }
            final String _tmpLogLevel;
            if (_cursor.isNull(_cursorIndexOfLogLevel)) {
              _tmpLogLevel = null;
            } else {
              _tmpLogLevel = _cursor.getString(_cursorIndexOfLogLevel);
            }
            final boolean _tmpOnline;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfOnline);
            _tmpOnline = _tmp_3 != 0;
            final String _tmpLatestAvailableVersion;
            if (_cursor.isNull(_cursorIndexOfLatestAvailableVersion)) {
              _tmpLatestAvailableVersion = null;
            } else {
              _tmpLatestAvailableVersion = _cursor.getString(_cursorIndexOfLatestAvailableVersion);
            }
            // The arguments are positional and must follow the model constructor's parameter
            // order. Swapping two fields of the same type would compile but store each value in
            // the wrong field.
            _result[_index] = new ActiveBridgeModel(_tmpId, _tmpMac, _tmpClusterUrl,
                _tmpRadioBridgeConfigurationId, _tmpAccessorId, _tmpPingTime, _tmpLastSeen,
                _tmpChangesPending, _tmpSoftwareUpdateStatus, _tmpInPairingMode, _tmpValidCredentials,
                _tmpVersion, _tmpUpdateRequestedAt, _tmpLogLevel, _tmpOnline, _tmpLatestAvailableVersion);
            _index ++;
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the pooled query happen even when reading a row
          // throws, so neither leaks on failure.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
