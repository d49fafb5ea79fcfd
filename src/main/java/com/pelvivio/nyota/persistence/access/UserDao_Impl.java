/*
 * Reads and writes the current user's row in the user table through Room, as suspending calls
 * completed through a Continuation. getMyUser looks up one row by id and returns it in an
 * Optional, which is empty when no row matches. insert replaces any conflicting row. The
 * notification flag is stored as the integer 1 or 0 and turns back into a boolean by testing for
 * non-zero.
 */
package com.pelvivio.nyota.persistence.access;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelvivio.nyota.persistence.entities.UserModel;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class UserDao_Impl implements UserDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UserModel> __insertionAdapterOfUserModel;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserModel = new EntityInsertionAdapter<UserModel>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a stored user whose row conflicts on a key or unique constraint,
        // so this works for both creating and updating.
        return "INSERT OR REPLACE INTO `user` (`id`,`unexpected_disconnect_notifications`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserModel value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // SQLite has no boolean column, so true is stored as 1 and false as 0.
        final int _tmp = value.getUnexpectedDisconnectNotifications() ? 1 : 0;
        stmt.bindLong(2, _tmp);
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object getMyUser(final String userId,
      Continuation<? super Optional<UserModel>> continuation) {
    final String _sql = "SELECT id, unexpected_disconnect_notifications FROM user WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null userId binds NULL, which equals nothing in SQL, so the result is then an empty
    // Optional.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Optional<UserModel>>() {
      @Override
      public Optional<UserModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final UserModel _result;
          // Only the first row is read, so if several rows share the id, the rest are ignored.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(0)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(0);
            }
            final boolean _tmpUnexpectedDisconnectNotifications;
            final int _tmp;
            _tmp = _cursor.getInt(1);
            // Any non-zero value counts as true: a stored 1 or 2 gives true, and 0 gives false.
            _tmpUnexpectedDisconnectNotifications = _tmp != 0;
            _result = new UserModel(_tmpId,_tmpUnexpectedDisconnectNotifications);
          } else {
            _result = null;
          }
          // ofNullable turns the null set when no row matched into Optional.empty instead of
          // returning null.
          return Optional.ofNullable(_result);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final UserModel model, Continuation<? super Unit> continuation) {
    // The true flag runs this callable as a transaction, and the inner begin/end rolls back the
    // insert if the adapter throws.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfUserModel.insert(model);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }
}
