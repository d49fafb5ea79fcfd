/*
 * Persists members, tones and tone subscriptions through Room, reads tones by agency and
 * subscriptions by tone, and exposes each data operation as a suspending call on a Continuation.
 * The constructor builds three insert adapters that replace conflicting rows, plus two shared
 * statements that delete every row of tones or tone_subscriptions. Single writes wrap one
 * statement in begin/end transaction so that a failure rolls it back. clearAll and
 * insertTonesAndToneSubscriptions hand their work to the ToneDao default implementations inside
 * withTransaction, so everything those defaults run commits or rolls back as one unit.
 * getTonesAndToneSubscriptionsForAgency calls its default directly, without that wrapper.
 */
package com.pelvivio.nyota.persistence.access;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelvivio.nyota.api.responses.ResCommsAgency;
import com.pelvivio.nyota.api.responses.ResTone;
import com.pelvivio.nyota.persistence.entities.MemberModel;
import com.pelvivio.nyota.persistence.entities.ToneModel;
import com.pelvivio.nyota.persistence.entities.ToneSubscriptionModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class ToneDao_Impl implements ToneDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MemberModel> __insertionAdapterOfMemberModel;

  private final EntityInsertionAdapter<ToneModel> __insertionAdapterOfToneModel;

  private final EntityInsertionAdapter<ToneSubscriptionModel> __insertionAdapterOfToneSubscriptionModel;

  private final SharedSQLiteStatement __preparedStmtOfClearToneSubscriptions;

  private final SharedSQLiteStatement __preparedStmtOfClearTones;

  public ToneDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMemberModel = new EntityInsertionAdapter<MemberModel>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE deletes any row that conflicts on a key or unique constraint and writes the
        // new values, so inserting a member again with the same id overwrites the stored member.
        return "INSERT OR REPLACE INTO `members` (`id`,`name`,`accountMemberId`,`userId`,`accessorId`,`admin`,`canJoinChannels`,`agencyId`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MemberModel value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getAccountMemberId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAccountMemberId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserId());
        }
        // accessorId is bound without a null check and goes in as a long. SQLite has no boolean
        // type, so admin and canJoinChannels are stored as integers: true becomes 1 and false
        // becomes 0.
        stmt.bindLong(5, value.getAccessorId());
        final int _tmp = value.getAdmin() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1 = value.getCanJoinChannels() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        if (value.getAgencyId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAgencyId());
        }
      }
    };
    this.__insertionAdapterOfToneModel = new EntityInsertionAdapter<ToneModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `tones` (`id`,`name`,`frequencyA`,`frequencyB`,`agencyId`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ToneModel value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // Both frequencies are bound as doubles with no null check, and getForAgency reads them
        // back with getFloat.
        stmt.bindDouble(3, value.getFrequencyA());
        stmt.bindDouble(4, value.getFrequencyB());
        if (value.getAgencyId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAgencyId());
        }
      }
    };
    this.__insertionAdapterOfToneSubscriptionModel = new EntityInsertionAdapter<ToneSubscriptionModel>(__db) {
      @Override
      public String createQuery() {
        // member_id takes parameter 1 and tone_id takes parameter 2, and each value is bound as
        // NULL when its getter returns null.
        return "INSERT OR REPLACE INTO `tone_subscriptions` (`member_id`,`tone_id`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ToneSubscriptionModel value) {
        if (value.getMemberId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMemberId());
        }
        if (value.getToneId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getToneId());
        }
      }
    };
    this.__preparedStmtOfClearToneSubscriptions = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // WHERE 1 matches every row, so this removes all subscriptions for every agency.
        final String _query = "DELETE FROM tone_subscriptions WHERE 1";
        return _query;
      }
    };
    this.__preparedStmtOfClearTones = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This removes every tone row for every agency. The tone_subscriptions rows are left alone
        // and are removed only by clearToneSubscriptions.
        final String _query = "DELETE FROM tones WHERE 1";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object clearAll(Continuation<? super Unit> $completion) {
    // withTransaction suspends until the default clearAll finishes inside one transaction. If any
    // step there throws, the whole transaction rolls back and the exception reaches the caller.
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(Continuation<? super Unit> __cont) {
        return ToneDao.DefaultImpls.clearAll(ToneDao_Impl.this, __cont);
      }
    },$completion);
  }

  @Override
  public Object insert(final MemberModel model, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Only the single member is written here. Its tones and subscriptions are stored through
          // insertAll and insertToneSubscriptions.
          __insertionAdapterOfMemberModel.insert(model);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertAll(final ToneModel[] model,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Given an array, the adapter inserts each element in turn inside this one transaction.
          // One failing element rolls back the whole batch, and an empty array writes nothing.
          __insertionAdapterOfToneModel.insert(model);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertToneSubscriptions(final ToneSubscriptionModel[] subscriptions,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Subscriptions are written in array order, and because of OR REPLACE a pair that is
          // already stored is overwritten rather than rejected.
          __insertionAdapterOfToneSubscriptionModel.insert(subscriptions);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object clearToneSubscriptions(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearToneSubscriptions.acquire();
        try {
          __db.beginTransaction();
          try {
            // Every subscription row is deleted, and the release in the outer finally returns the
            // shared statement even if this throws.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearToneSubscriptions.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object clearTones(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearTones.acquire();
        try {
          __db.beginTransaction();
          try {
            // Every tone row is deleted, and the release in the outer finally returns the shared
            // statement even if this throws.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearTones.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getTonesAndToneSubscriptionsForAgency(String agencyId,
      Continuation<? super ArrayList<ResTone>> continuation) {
    // This calls the ToneDao default directly, with no withTransaction wrapper, so any reads it
    // makes are not grouped into one transaction.
    return DefaultImpls.getTonesAndToneSubscriptionsForAgency(ToneDao_Impl.this, agencyId, continuation);
  }

  @Override
  public Object getForAgency(final String agencyId,
      Continuation<? super ToneModel[]> continuation) {
    final String _sql = "SELECT id, name, frequencyA, frequencyB, agencyId FROM tones WHERE agencyId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null agencyId binds NULL, and "agencyId = NULL" matches no row, so the call then returns
    // an empty array.
    if (agencyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, agencyId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ToneModel[]>() {
      @Override
      public ToneModel[] call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // One slot is made per matching row, and the cursor columns follow the SELECT order: id,
          // name, frequencyA, frequencyB, agencyId.
          final ToneModel[] _result = new ToneModel[_cursor.getCount()];
          int _index = 0;
          while (_cursor.moveToNext()) {
            final ToneModel _item;
            final String _tmpId;
            if (_cursor.isNull(0)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(0);
            }
            final String _tmpName;
            if (_cursor.isNull(1)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(1);
            }
            final float _tmpFrequencyA;
            _tmpFrequencyA = _cursor.getFloat(2);
            final float _tmpFrequencyB;
            _tmpFrequencyB = _cursor.getFloat(3);
            final String _tmpAgencyId;
            if (_cursor.isNull(4)) {
              _tmpAgencyId = null;
            } else {
              _tmpAgencyId = _cursor.getString(4);
            }
            _item = new ToneModel(_tmpId,_tmpName,_tmpFrequencyA,_tmpFrequencyB,_tmpAgencyId);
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

  @Override
  public Object getSubscriptionsForTone(final String toneId,
      Continuation<? super ToneSubscriptionModel[]> continuation) {
    // The SELECT returns tone_id before member_id, so index 0 holds the tone id. The constructor
    // below takes the member id first, so the two arguments are passed in swapped order.
    final String _sql = "SELECT tone_id, member_id FROM tone_subscriptions WHERE tone_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (toneId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, toneId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ToneSubscriptionModel[]>() {
      @Override
      public ToneSubscriptionModel[] call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final ToneSubscriptionModel[] _result = new ToneSubscriptionModel[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final ToneSubscriptionModel _item;
            final String _tmpToneId;
            if (_cursor.isNull(0)) {
              _tmpToneId = null;
            } else {
              _tmpToneId = _cursor.getString(0);
            }
            final String _tmpMemberId;
            if (_cursor.isNull(1)) {
              _tmpMemberId = null;
            } else {
              _tmpMemberId = _cursor.getString(1);
            }
            // For a row ("t1", "m1"), _tmpToneId is "t1" and _tmpMemberId is "m1", and the model
            // is built as ToneSubscriptionModel("m1", "t1").
            _item = new ToneSubscriptionModel(_tmpMemberId,_tmpToneId);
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

  @Override
  public Object insertTonesAndToneSubscriptions(final List<ResCommsAgency> agencies,
      Continuation<? super Unit> $completion) {
    // withTransaction groups every write made by the default insertTonesAndToneSubscriptions, so a
    // failure part way through the agency list leaves nothing from it stored.
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(Continuation<? super Unit> __cont) {
        return ToneDao.DefaultImpls.insertTonesAndToneSubscriptions(ToneDao_Impl.this, agencies, __cont);
      }
    },$completion);
  }
}
