/*
 * Stores and reads members and their per-channel roles through Room. The constructor builds two
 * insert adapters and two table-clearing statements once. The insert and clear calls pass them,
 * with this database and the continuation, to static helpers on AgencyDao_Impl. Members are looked
 * up by agency and roles by member. Booleans are stored as 1 or 0, and the one nullable column,
 * userId, is stored as NULL. The three combined operations run the interface's default bodies
 * inside a suspending transaction, so calls they make back into this DAO share that transaction.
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
import com.pelvivio.nyota.api.responses.ResCommsMember;
import com.pelvivio.nyota.persistence.entities.ChannelRolesModel;
import com.pelvivio.nyota.persistence.entities.MemberModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/**
 * Room data access for the members and channel_roles tables of schema version 11. As in
 * ToneDao_Impl, saving a row with a stored key replaces it, so agencies can be saved again.
 */
public final class MemberDao_Impl implements MemberDao {
  /**
   * The database that every adapter, statement, query and transaction in this class is bound to.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused; its OR REPLACE SQL is what lets members be saved again.
   */
  private final EntityInsertionAdapter<MemberModel> __insertionAdapterOfMemberModel;

  /**
   * Role rows use the same replace-on-conflict insert, so a repeated role overwrites its stored
   * row.
   */
  private final EntityInsertionAdapter<ChannelRolesModel> __insertionAdapterOfChannelRolesModel;

  /**
   * The clear statements are created once and shared across calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearMembers;

  private final SharedSQLiteStatement __preparedStmtOfClearChannelRoles;

  public MemberDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMemberModel = new EntityInsertionAdapter<MemberModel>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Placeholders 1 to 8 follow this column list, and bind below fills them in the same
        // order.
        return "INSERT OR REPLACE INTO `members` (`id`,`name`,`accountMemberId`,`userId`,`accessorId`,`admin`,`canJoinChannels`,`agencyId`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final MemberModel value) {
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getName());
        stmt.bindString(3, value.getAccountMemberId());
        // userId is the only member field given a null branch; the other string fields go straight
        // to bindString.
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserId());
        }
        // accessorId is bound as a long and read back with getInt in getForAgency.
        stmt.bindLong(5, value.getAccessorId());
        // Booleans become 1 or 0. For example, admin true binds 1, and reading 1 back gives true
        // through the != 0 test.
        stmt.bindLong(6, value.getAdmin() ? 1 : 0);
        stmt.bindLong(7, value.getCanJoinChannels() ? 1 : 0);
        stmt.bindString(8, value.getAgencyId());
      }
    };
    this.__insertionAdapterOfChannelRolesModel = new EntityInsertionAdapter<ChannelRolesModel>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `channel_roles` (`channelId`,`role`,`memberId`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final ChannelRolesModel value) {
        stmt.bindString(1, value.getChannelId());
        stmt.bindString(2, value.getRole());
        stmt.bindString(3, value.getMemberId());
      }
    };
    // The table name passed in chooses which table the returned shared statement targets.
    this.__preparedStmtOfClearMembers = AgencyDao_Impl.deleteAll(__db, "members");
    this.__preparedStmtOfClearChannelRoles = AgencyDao_Impl.deleteAll(__db, "channel_roles");
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insert(final MemberModel model, final Continuation<? super Unit> $completion) {
    // The single member is wrapped in a one-element array so it goes through the same insertArray
    // path as a bulk save.
    return AgencyDao_Impl.insertArray(__db, __insertionAdapterOfMemberModel, new MemberModel[] {model}, $completion);
  }

  @Override
  public Object insertAll(final MemberModel[] models, final Continuation<? super Unit> $completion) {
    return AgencyDao_Impl.insertArray(__db, __insertionAdapterOfMemberModel, models, $completion);
  }

  @Override
  public Object insertRoles(final ChannelRolesModel[] models, final Continuation<? super Unit> $completion) {
    // Same array path, but with the roles adapter and the channel_roles table.
    return AgencyDao_Impl.insertArray(__db, __insertionAdapterOfChannelRolesModel, models, $completion);
  }

  @Override
  public Object clearMembers(final Continuation<? super Unit> $completion) {
    // The shared clear statement goes to AgencyDao_Impl.executeShared with this database and the
    // caller's continuation.
    return AgencyDao_Impl.executeShared(__db, __preparedStmtOfClearMembers, $completion);
  }

  @Override
  public Object clearChannelRoles(final Continuation<? super Unit> $completion) {
    return AgencyDao_Impl.executeShared(__db, __preparedStmtOfClearChannelRoles, $completion);
  }

  @Override
  public Object getForAgency(final String agencyId,
      final Continuation<? super MemberModel[]> $completion) {
    // The one placeholder is bound to agencyId; an agency with no members gives a zero-length
    // array.
    final String _sql = "SELECT id, name, accountMemberId, userId, accessorId, admin, canJoinChannels, agencyId FROM members WHERE agencyId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, agencyId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Passing false means execute does not open a transaction for this read.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<MemberModel[]>() {
      @Override
      @NonNull
      public MemberModel[] call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final MemberModel[] _result = new MemberModel[_cursor.getCount()];
          int _index = 0;
          while (_cursor.moveToNext()) {
            // The column order matches the SELECT list. userId is checked with isNull so a stored
            // NULL comes back as null, and admin and canJoinChannels read any nonzero value as
            // true.
            _result[_index++] = new MemberModel(_cursor.getString(0), _cursor.getString(1),
                _cursor.getString(2), _cursor.isNull(3) ? null : _cursor.getString(3),
                _cursor.getInt(4), _cursor.getInt(5) != 0, _cursor.getInt(6) != 0,
                _cursor.getString(7));
          }
          return _result;
        } finally {
          _cursor.close();
          // Closing the cursor and releasing the pooled query in finally means both happen even if
          // building a row throws.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getRolesForMember(final String memberId,
      final Continuation<? super ChannelRolesModel[]> $completion) {
    // Roles are filtered by memberId alone; a member with no roles gives a zero-length array.
    final String _sql = "SELECT channelId, role, memberId FROM channel_roles WHERE memberId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, memberId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ChannelRolesModel[]>() {
      @Override
      @NonNull
      public ChannelRolesModel[] call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final ChannelRolesModel[] _result = new ChannelRolesModel[_cursor.getCount()];
          int _index = 0;
          while (_cursor.moveToNext()) {
            // Indexes 0, 1 and 2 match channelId, role and memberId in the SELECT.
            _result[_index++] = new ChannelRolesModel(_cursor.getString(0), _cursor.getString(1), _cursor.getString(2));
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
        return MemberDao.DefaultImpls.clearAll(MemberDao_Impl.this, __cont);
      }
    }, $completion);
  }

  @Override
  public Object insertMembersAndRoles(final List<ResCommsAgency> agencies,
      final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(final Continuation<? super Unit> __cont) {
        // The agencies list reaches the default body unchanged. If any insert it makes fails, the
        // whole batch of members and roles is rolled back, not left half written.
        return MemberDao.DefaultImpls.insertMembersAndRoles(MemberDao_Impl.this, agencies, __cont);
      }
    }, $completion);
  }

  @Override
  public Object getMembersAndRolesForAgency(final String agencyId,
      final Continuation<? super ArrayList<ResCommsMember>> $completion) {
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super ArrayList<ResCommsMember>>, Object>() {
      @Override
      public Object invoke(final Continuation<? super ArrayList<ResCommsMember>> __cont) {
        // Running the member and role reads inside one transaction keeps other transactions from
        // writing to these tables between them.
        return MemberDao.DefaultImpls.getMembersAndRolesForAgency(MemberDao_Impl.this, agencyId, __cont);
      }
    }, $completion);
  }
}
