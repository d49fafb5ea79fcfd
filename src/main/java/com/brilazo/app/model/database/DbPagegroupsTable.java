/*
 * Maps rows of the pagegroups table onto DbPagegroup objects and adds a per-agency lookup sorted
 * by title. The projection, table name and id column feed the shared adapter's generic methods.
 * parseRecord turns the INTEGER flag columns into booleans, with any positive value reading as
 * true.
 */
package com.brilazo.app.model.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brilazo.app.model.type.DbPagegroup;

import java.util.ArrayList;
import java.util.List;

public class DbPagegroupsTable extends DbBaseAdapter {

  private static final String TAG = "DbPagegroupsTable";
  private final String[] fullProjection =
          new String[] {
                  "_id",
                  "agency_id",
                  "title",
                  "member",
                  "locked",
                  "notification_channel_id",
                  "ringtone",
                  "chat_disabled",
                  "continuous_repaging_enabled"
          };

  public DbPagegroupsTable(Context context) {
    super(context);
  }

  /**
   * Returns an empty list when the agency has no pagegroups. Any exception while querying or
   * parsing is logged, and the rows parsed before the failure are returned instead of propagating
   * the error.
   */
  public List<DbPagegroup> findAllByAgencyId(int agencyId) {
    SQLiteDatabase db = DbBaseAdapter.getDb();

    String selection = "agency_id = ?";
    String[] selectionArgs = {String.valueOf(agencyId)};
    List<DbPagegroup> found = new ArrayList<>();
    try {
      Cursor c =
              db.query(
                      myTableName(),
                      myFullProjection(),
                      selection,
                      selectionArgs,
                      null,
                      null,
                      "title ASC");

      while (c.moveToNext()) {
        DbPagegroup p = parseRecord(c);
        found.add(p);
      }
      c.close();
    } catch (Exception e) {
      Log.e(TAG, "Error with findAllByAgencyId: " + e.getMessage());
    }

    return found;
  }

  @Override
  public String[] myFullProjection() {
    return fullProjection;
  }

  @Override
  public String myIdColumn() {
    return "_id";
  }

  @Override
  public String myTableName() {
    return "pagegroups";
  }

  @Override
  public DbPagegroup parseRecord(Cursor c) {
    // The raw integer is tested with > 0, the same rule getBoolean applies. Rows that gained this
    // column during the version 29 upgrade hold the DEFAULT 0 and read as false.
    int pagegroupContinuousRepagingEnabledRaw = getInteger(c, "continuous_repaging_enabled");

    return new DbPagegroup(
            this.getInteger(c, "_id"),
             getInteger(c, "agency_id"),
            getText(c, "title"),
            getBoolean(c, "member"),
            getBoolean(c, "locked"),
            getText(c, "notification_channel_id"),
            getText(c, "ringtone"),
            getBoolean(c, "chat_disabled"),
            pagegroupContinuousRepagingEnabledRaw > 0
    );
  }
}
