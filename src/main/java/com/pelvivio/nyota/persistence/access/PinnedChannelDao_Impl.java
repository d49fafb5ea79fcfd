/*
 * Stores and reads pinned channel ids in the pinned_channel table through Room, and each of its
 * four data operations is a suspending call that completes through a Kotlin Continuation. The
 * constructor builds one insert adapter and two reusable DELETE statements, and all three are tied
 * to the same RoomDatabase. insert, delete and clear run through CoroutinesRoom.execute with its
 * transaction flag set, and each wraps its single statement in begin/end transaction so that a
 * failure rolls it back. getAll runs a read query with a CancellationSignal and maps every row to
 * a PinnedChannelModel.
 */
package com.pelvivio.nyota.persistence.access;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelvivio.nyota.persistence.entities.PinnedChannelModel;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class PinnedChannelDao_Impl implements PinnedChannelDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PinnedChannelModel> __insertionAdapterOfPinnedChannelModel;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public PinnedChannelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPinnedChannelModel = new EntityInsertionAdapter<PinnedChannelModel>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a row that breaks a key or unique constraint instead of failing, so
        // pinning an id a second time leaves the table unchanged.
        return "INSERT OR IGNORE INTO `pinned_channel` (`id`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PinnedChannelModel value) {
        // bindString does not take null, so a null id is bound as SQL NULL instead.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // A SharedSQLiteStatement compiles its SQL once and lends the same statement out through
    // acquire, so every acquire must be paired with a release.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM pinned_channel WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // WHERE 1 is true for every row, so this empties the table.
        final String _query = "DELETE FROM pinned_channel WHERE 1";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insert(final PinnedChannelModel channel,
      Continuation<? super Unit> continuation) {
    // The true flag makes CoroutinesRoom run the callable as a transaction. If insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the change back.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfPinnedChannelModel.insert(channel);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final String id, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        // A null id binds NULL, and "id = NULL" matches no row in SQL, so delete(null) removes
        // nothing.
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, id);
        }
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // The release sits in the outer finally so the shared statement goes back even when the
          // delete or the transaction throws.
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object clear(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClear.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getAll(Continuation<? super PinnedChannelModel[]> continuation) {
    final String _sql = "SELECT id FROM pinned_channel WHERE 1";
    // The pooled query takes 0 arguments, and it is released in the finally block once the cursor
    // has been closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // The false flag runs this read outside a transaction, and the CancellationSignal lets a
    // cancelled coroutine stop the running query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PinnedChannelModel[]>() {
      @Override
      public PinnedChannelModel[] call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The array is sized from the row count, so an empty table gives an empty array rather
          // than null. Index 0 is id because the SELECT lists only that column.
          final PinnedChannelModel[] _result = new PinnedChannelModel[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final PinnedChannelModel _item;
            final String _tmpId;
            if (_cursor.isNull(0)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(0);
            }
            _item = new PinnedChannelModel(_tmpId);
            _result[_index] = _item;
            _index ++;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
