/*
 * Stores and reads channels and channel subscriptions through Room, with a one-row SQLite
 * statement for each write and a filtered SELECT for each read. The constructor builds the two
 * insert adapters and the two table-clearing statements once, and every call reuses them on the
 * same database. The clear and insert calls go through static helpers on AgencyDao_Impl, each
 * given this database, the prepared object and the caller's continuation. Lookups by agency or
 * channel id return arrays in cursor order. The three combined operations add no SQL of their own
 * and call back into the single-table methods through the interface defaults.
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

import com.pelvivio.nyota.api.responses.ResCommsAgency;
import com.pelvivio.nyota.api.responses.ResCommsChannel;
import com.pelvivio.nyota.persistence.entities.ChannelModel;
import com.pelvivio.nyota.persistence.entities.ChannelSubscriptionModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/**
 * Room data access for the channels and channel_subscriptions tables of schema version 11. The
 * combined operations run the interface's default bodies inside one suspending transaction.
 */
public final class ChannelDao_Impl implements ChannelDao {
  /**
   * The database that every adapter, shared statement, query and transaction in this class is
   * bound to.
   */
  private final RoomDatabase __db;

  /**
   * Created once in the constructor and reused, so its compiled INSERT can be kept across calls.
   */
  private final EntityInsertionAdapter<ChannelModel> __insertionAdapterOfChannelModel;

  private final EntityInsertionAdapter<ChannelSubscriptionModel> __insertionAdapterOfChannelSubscriptionModel;

  /**
   * The clear statements are also built once and shared, so calls to the same clear method reuse
   * one SharedSQLiteStatement instead of compiling it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearChannels;

  private final SharedSQLiteStatement __preparedStmtOfClearChannelSubscriptions;

  public ChannelDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChannelModel = new EntityInsertionAdapter<ChannelModel>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE makes a row that collides on a unique or primary key replace the stored row
        // instead of failing the insert, so saving the same channels again does not throw.
        return "INSERT OR REPLACE INTO `channels` (`id`,`name`,`roomId`,`scope`,`created`,`agencyId`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final ChannelModel value) {
        // Placeholder indexes follow the column list in the SQL above, id 1 through agencyId 6;
        // adding or reordering a column means renumbering every bind below.
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getName());
        stmt.bindLong(3, value.getRoomId());
        stmt.bindString(4, value.getScope());
        // created is epoch milliseconds.
        stmt.bindLong(5, value.getCreated());
        stmt.bindString(6, value.getAgencyId());
      }
    };
    this.__insertionAdapterOfChannelSubscriptionModel = new EntityInsertionAdapter<ChannelSubscriptionModel>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Subscriptions use the same replace-on-conflict rule, so a repeated subscription
        // overwrites its stored row.
        return "INSERT OR REPLACE INTO `channel_subscriptions` (`member_id`,`channel_id`,`type`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final ChannelSubscriptionModel value) {
        stmt.bindString(1, value.getMemberId());
        stmt.bindString(2, value.getChannelId());
        stmt.bindString(3, value.getType());
      }
    };
    // The table name passed in chooses which table the returned shared statement targets.
    this.__preparedStmtOfClearChannels = AgencyDao_Impl.deleteAll(__db, "channels");
    this.__preparedStmtOfClearChannelSubscriptions = AgencyDao_Impl.deleteAll(__db, "channel_subscriptions");
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Every field is bound with the built-in string or long binders and read with cursor getters,
    // so no type converter is needed.
    return Collections.emptyList();
  }

  @Override
  public Object clearChannels(final Continuation<? super Unit> $completion) {
    // The shared statement goes to AgencyDao_Impl.executeShared together with this database and
    // the caller's continuation.
    return AgencyDao_Impl.executeShared(__db, __preparedStmtOfClearChannels, $completion);
  }

  @Override
  public Object clearChannelSubscriptions(final Continuation<? super Unit> $completion) {
    return AgencyDao_Impl.executeShared(__db, __preparedStmtOfClearChannelSubscriptions, $completion);
  }

  @Override
  public Object insert(final ChannelModel channel, final Continuation<? super Unit> $completion) {
    // Wrapping the one channel in a one-element array lets single and bulk inserts share the same
    // insertArray path.
    return AgencyDao_Impl.insertArray(__db, __insertionAdapterOfChannelModel, new ChannelModel[] {channel}, $completion);
  }

  @Override
  public Object insertAll(final ChannelModel[] channels, final Continuation<? super Unit> $completion) {
    return AgencyDao_Impl.insertArray(__db, __insertionAdapterOfChannelModel, channels, $completion);
  }

  @Override
  public Object insertChannelSubscriptions(final ChannelSubscriptionModel[] subscriptions,
      final Continuation<? super Unit> $completion) {
    // Same path as the channel inserts, but with the subscription adapter and table.
    return AgencyDao_Impl.insertArray(__db, __insertionAdapterOfChannelSubscriptionModel, subscriptions, $completion);
  }

  @Override
  public Object getForAgency(final String agencyId,
      final Continuation<? super ChannelModel[]> $completion) {
    // The one placeholder is bound to agencyId; an agency with no channels gives a zero-length
    // array.
    final String _sql = "SELECT id, name, roomId, scope, created, agencyId FROM channels WHERE agencyId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, agencyId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Passing false means execute does not open a transaction for this read.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ChannelModel[]>() {
      @Override
      @NonNull
      public ChannelModel[] call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The array is sized from getCount, and moveToNext stops after the last row, so _index
          // fills each slot once and never goes past the end.
          final ChannelModel[] _result = new ChannelModel[_cursor.getCount()];
          int _index = 0;
          while (_cursor.moveToNext()) {
            // Arguments follow the SELECT column order: id 0, name 1, roomId 2, scope 3, created
            // 4, agencyId 5. Changing the SELECT list without changing these indexes puts values
            // in the wrong fields.
            _result[_index++] = new ChannelModel(_cursor.getString(0), _cursor.getString(1),
                _cursor.getInt(2), _cursor.getString(3), _cursor.getLong(4), _cursor.getString(5));
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the pooled query in finally means both happen even
          // when reading a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getSubscriptions(final String channelId,
      final Continuation<? super ChannelSubscriptionModel[]> $completion) {
    // Subscriptions are filtered by channel_id alone; a channel with none gives a zero-length
    // array.
    final String _sql = "SELECT member_id, channel_id, type FROM channel_subscriptions WHERE channel_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, channelId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ChannelSubscriptionModel[]>() {
      @Override
      @NonNull
      public ChannelSubscriptionModel[] call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final ChannelSubscriptionModel[] _result = new ChannelSubscriptionModel[_cursor.getCount()];
          int _index = 0;
          while (_cursor.moveToNext()) {
            // Indexes 0, 1 and 2 match member_id, channel_id and type in the SELECT above.
            _result[_index++] = new ChannelSubscriptionModel(_cursor.getString(0), _cursor.getString(1), _cursor.getString(2));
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
        // DAO calls the default body makes back on this object run inside the open transaction, so
        // if one throws, writes already made in the block are rolled back with it.
        return ChannelDao.DefaultImpls.clearAll(ChannelDao_Impl.this, __cont);
      }
    }, $completion);
  }

  @Override
  public Object insertChannelsAndChannelSubscriptions(final List<ResCommsAgency> agencies,
      final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(final Continuation<? super Unit> __cont) {
        // The agencies list reaches the default body unchanged; this method adds only the
        // transaction around it.
        return ChannelDao.DefaultImpls.insertChannelsAndChannelSubscriptions(ChannelDao_Impl.this, agencies, __cont);
      }
    }, $completion);
  }

  @Override
  public Object getChannelsAndSubscriptionsForAgency(final String agencyId,
      final Continuation<? super ArrayList<ResCommsChannel>> $completion) {
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super ArrayList<ResCommsChannel>>, Object>() {
      @Override
      public Object invoke(final Continuation<? super ArrayList<ResCommsChannel>> __cont) {
        // Running the reads inside one transaction keeps other transactions from writing to these
        // tables between the channel read and the subscription reads.
        return ChannelDao.DefaultImpls.getChannelsAndSubscriptionsForAgency(ChannelDao_Impl.this, agencyId, __cont);
      }
    }, $completion);
  }
}
