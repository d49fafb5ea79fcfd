/*
 * Saves, deletes and lists chat messages in a single SQLite table through Room. Saving uses an
 * upsert made from an insert adapter and an update adapter, and both write all eight columns
 * through the shared bindMessage helper. Deleting matches on the message id alone. Each write runs
 * inside its own database transaction, and the read returns every stored row as a list, with NULL
 * columns mapped back to null fields.
 */
package com.pelvivio.nyota.persistence.access;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelvivio.nyota.persistence.entities.ChatMessageModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room data access for the chat_message table of schema version 11. An upsert inserts the message
 * or, when its id is stored, updates that row.
 */
public final class ChatMessageDao_Impl implements ChatMessageDao {
  private final RoomDatabase __db;

  /**
   * Binds only the id, so a delete matches on the key and ignores the message's other fields.
   */
  private final EntityDeletionOrUpdateAdapter<ChatMessageModel> __deletionAdapterOfChatMessageModel;

  /**
   * Pairs the insert adapter below with an update adapter: the insert runs first, and the update
   * runs when the insert hits a key conflict.
   */
  private final EntityUpsertionAdapter<ChatMessageModel> __upsertionAdapterOfChatMessageModel;

  public ChatMessageDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__deletionAdapterOfChatMessageModel = new EntityDeletionOrUpdateAdapter<ChatMessageModel>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `chat_message` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final ChatMessageModel value) {
        stmt.bindString(1, value.getId());
      }
    };
    this.__upsertionAdapterOfChatMessageModel = new EntityUpsertionAdapter<ChatMessageModel>(new EntityInsertionAdapter<ChatMessageModel>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A plain INSERT, with no OR REPLACE, so a stored id raises a constraint error; the
        // upsertion adapter catches that error and runs the UPDATE instead. For example, saving a
        // message whose id is already stored fails this insert and then rewrites that row.
        return "INSERT INTO `chat_message` (`id`,`last_send_attempt`,`chat_room_id`,`text`,`file_uri`,`file_name`,`file_size`,`file_type`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final ChatMessageModel value) {
        bindMessage(stmt, value);
      }
    }, new EntityDeletionOrUpdateAdapter<ChatMessageModel>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The SET list also writes id, but placeholder 9 in the WHERE gets the same id, so the key
        // never changes.
        return "UPDATE `chat_message` SET `id` = ?,`last_send_attempt` = ?,`chat_room_id` = ?,`text` = ?,`file_uri` = ?,`file_name` = ?,`file_size` = ?,`file_type` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final ChatMessageModel value) {
        bindMessage(stmt, value);
        // bindMessage fills placeholders 1 to 8, so the WHERE id takes index 9, after all the SET
        // values.
        stmt.bindString(9, value.getId());
      }
    });
  }

  /**
   * Binds the eight columns in table order; the text and file columns may be null.
   */
  static void bindMessage(final SupportSQLiteStatement stmt, final ChatMessageModel value) {
    // Indexes follow the insert column order; getLastSent supplies the last_send_attempt column at
    // index 2.
    stmt.bindString(1, value.getId());
    stmt.bindLong(2, value.getLastSent());
    stmt.bindString(3, value.getChatRoomId());
    bindNullable(stmt, 4, value.getText());
    bindNullable(stmt, 5, value.getFileUri());
    bindNullable(stmt, 6, value.getFileName());
    // fileSize is a boxed number, so it is checked for null first; passing a null to bindLong
    // would throw a NullPointerException when it is unboxed.
    if (value.getFileSize() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindLong(7, value.getFileSize());
    }
    bindNullable(stmt, 8, value.getFileType());
  }

  private static void bindNullable(final SupportSQLiteStatement stmt, final int index, final String value) {
    // A null string is bound as SQL NULL instead of going to bindString.
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object upsertMessage(final ChatMessageModel message, final Continuation<? super Unit> $completion) {
    // Passing true makes execute treat this as a write; the explicit transaction below wraps the
    // upsert on top of that.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // setTransactionSuccessful runs only after upsert returns, so if either the insert or the
        // update throws, endTransaction rolls the write back.
        __db.beginTransaction();
        try {
          __upsertionAdapterOfChatMessageModel.upsert(message);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteMessage(final ChatMessageModel message, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds only the message id; a message with no stored row deletes nothing and
          // does not throw.
          __deletionAdapterOfChatMessageModel.handle(message);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAll(final Continuation<? super List<ChatMessageModel>> $completion) {
    // No WHERE and no ORDER BY clause, so every row comes back in whatever order SQLite returns
    // them.
    final String _sql = "SELECT id, last_send_attempt, chat_room_id, text, file_uri, file_name, file_size, file_type FROM chat_message";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ChatMessageModel>>() {
      @Override
      @NonNull
      public List<ChatMessageModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Giving the list the cursor's row count as its capacity avoids resizing while rows are
          // added.
          final List<ChatMessageModel> _result = new ArrayList<>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // The isNull checks on columns 3 to 7 mirror the NULL binds in bindMessage, so a
            // stored NULL comes back as null instead of going through getString or getInt.
            _result.add(new ChatMessageModel(_cursor.getString(0), _cursor.getLong(1),
                _cursor.getString(2), _cursor.isNull(3) ? null : _cursor.getString(3),
                _cursor.isNull(4) ? null : _cursor.getString(4),
                _cursor.isNull(5) ? null : _cursor.getString(5),
                _cursor.isNull(6) ? null : _cursor.getInt(6),
                _cursor.isNull(7) ? null : _cursor.getString(7)));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
