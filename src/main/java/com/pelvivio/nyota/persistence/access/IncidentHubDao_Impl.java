/*
 * Keeps incident hub rows in one SQLite table through Room: bulk insert with replace-on-conflict,
 * clearing the table, deleting a single row by id, and reading every row. The constructor prepares
 * the insert adapter and two shared statements once, and the insert and clear calls hand them to
 * static helpers on AgencyDao_Impl. The delete by id runs its own shared statement inside a
 * transaction. clearAll wraps the interface's default body in a suspending transaction.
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

import com.pelvivio.nyota.persistence.entities.IncidentHubModel;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/**
 * Room data access for the incident_hubs table of schema version 11.
 */
public final class IncidentHubDao_Impl implements IncidentHubDao {
  /**
   * The database that every statement, query and transaction here is bound to.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<IncidentHubModel> __insertionAdapterOfIncidentHubModel;

  private final SharedSQLiteStatement __preparedStmtOfClearIncidentHubs;

  /**
   * Built once and reused by every delete by id; each call binds its own id before running it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteIncidentHubById;

  public IncidentHubDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIncidentHubModel = new EntityInsertionAdapter<IncidentHubModel>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE lets a hub that collides on a key overwrite the stored row instead of failing
        // the insert.
        return "INSERT OR REPLACE INTO `incident_hubs` (`id`,`chatRoomId`,`alertNumericId`,`created`,`lastMessageSent`,`lastMessageRead`,`agencyId`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final IncidentHubModel value) {
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getChatRoomId());
        // alertNumericId is bound as a long; the timestamps below are bound as strings, not as
        // numbers.
        stmt.bindLong(3, value.getAlertNumericId());
        stmt.bindString(4, value.getCreated());
        stmt.bindString(5, value.getLastMessageSent());
        stmt.bindString(6, value.getLastMessageRead());
        stmt.bindString(7, value.getAgencyId());
      }
    };
    // The table name passed in chooses which table the returned shared statement targets.
    this.__preparedStmtOfClearIncidentHubs = AgencyDao_Impl.deleteAll(__db, "incident_hubs");
    this.__preparedStmtOfDeleteIncidentHubById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM incident_hubs WHERE id = ?";
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object clearIncidentHubs(final Continuation<? super Unit> $completion) {
    // The shared clear statement goes to AgencyDao_Impl.executeShared with this database and the
    // caller's continuation.
    return AgencyDao_Impl.executeShared(__db, __preparedStmtOfClearIncidentHubs, $completion);
  }

  @Override
  public Object insertIncidentHubs(final IncidentHubModel[] incidentHubs,
      final Continuation<? super Unit> $completion) {
    // Bulk insert through the shared array path; each hub goes through the replace-on-conflict
    // adapter above.
    return AgencyDao_Impl.insertArray(__db, __insertionAdapterOfIncidentHubModel, incidentHubs, $completion);
  }

  /**
   * An id with no stored row deletes nothing.
   */
  @Override
  public Object deleteIncidentHubById(final String id, final Continuation<? super Unit> $completion) {
    // true marks this as a write for execute; the body opens its own transaction as well.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The shared statement is checked out and bound before the transaction opens.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteIncidentHubById.acquire();
        _stmt.bindString(1, id);
        try {
          __db.beginTransaction();
          try {
            // setTransactionSuccessful runs only after the delete returns, so a failing delete is
            // rolled back by endTransaction.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // The release sits in the outer finally, so the shared statement goes back whether the
          // delete commits or throws.
          __preparedStmtOfDeleteIncidentHubById.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getAll(final Continuation<? super IncidentHubModel[]> $completion) {
    // No filter and no ORDER BY; an empty table gives a zero-length array.
    final String _sql = "SELECT id, chatRoomId, alertNumericId, created, lastMessageSent, lastMessageRead, agencyId FROM incident_hubs";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<IncidentHubModel[]>() {
      @Override
      @NonNull
      public IncidentHubModel[] call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The array is sized from getCount, and each moveToNext fills the next slot.
          final IncidentHubModel[] _result = new IncidentHubModel[_cursor.getCount()];
          int _index = 0;
          while (_cursor.moveToNext()) {
            // Indexes 0 to 6 follow the SELECT list: id, chatRoomId, alertNumericId, created,
            // lastMessageSent, lastMessageRead, agencyId.
            _result[_index++] = new IncidentHubModel(_cursor.getString(0), _cursor.getString(1),
                _cursor.getInt(2), _cursor.getString(3), _cursor.getString(4),
                _cursor.getString(5), _cursor.getString(6));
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
  public Object clearAll(final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(final Continuation<? super Unit> __cont) {
        // DAO calls the default body makes back on this object join the open transaction, so a
        // failure rolls back every write it made in the block.
        return IncidentHubDao.DefaultImpls.clearAll(IncidentHubDao_Impl.this, __cont);
      }
    }, $completion);
  }
}
