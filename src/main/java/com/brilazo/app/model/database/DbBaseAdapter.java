/*
 * Provides one shared SQLite access layer for every table adapter. A single lazily created helper
 * opens the writable database. Subclasses supply the table name, id column, projection and a
 * cursor-to-record parser, so the generic get, list, insert, update and delete methods work on any
 * table. Records carry an id and produce their full ContentValues and a diff against another
 * record; update reads the stored row and writes only what the diff returns. The nested helper
 * creates the five tables, rebuilds them on clear or downgrade, and upgrades older schemas step by
 * step to the current version. The static methods all lock the DATABASE_NAME constant, so
 * creating, clearing and closing the helper do not interleave.
 */
package com.brilazo.app.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.collection.SparseArrayCompat;

import com.brilazo.app.shared.Active911Application;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Subclasses must keep myFullProjection, myIdColumn, myTableName and parseRecord consistent with
 * each other and with the schema in DatabaseHelper.onCreate, since every generic query here is
 * built from them.
 */
public abstract class DbBaseAdapter {

  private static final String TAG = "DbBaseAdapter";

  /**
   * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version on the next
   * open, so each schema change needs a matching guarded step there and the same columns in
   * onCreate.
   */
  protected static final int DATABASE_VERSION = 33;
  protected static final String DATABASE_NAME = "db.sqlite";

  /**
   * Shared by all adapter instances and guarded by the DATABASE_NAME monitor; it is null before
   * the first getDb call and again after closeDb.
   */
  protected static DatabaseHelper mDbHelper;

  protected Context mContext;

  public DbBaseAdapter(Context context) {
    // Holding the application context keeps the adapter from being tied to a shorter-lived context
    // such as an activity.
    mContext = context.getApplicationContext();
  }

  public static void clearDb() {
    // Same monitor as getDb; Java monitors are reentrant, so the nested getDb call inside this
    // block does not deadlock.
    synchronized(DATABASE_NAME) {
      if(mDbHelper != null) {
        // When no helper exists yet, clearing is a no-op rather than opening the database just to
        // drop it.
        mDbHelper.clearDb(getDb());
      }
    }
  }

  public static void closeDb() {
    synchronized(DATABASE_NAME) {
      if(mDbHelper != null) {
        mDbHelper.close();
        // Nulling after close makes the next getDb build a fresh helper and reopen the file
        // instead of using a closed one.
        mDbHelper = null;
      }
    }
  }

  public static SQLiteDatabase getDb() {
    synchronized(DATABASE_NAME) {
      if(mDbHelper == null) {
        // Built from the application instance rather than mContext, so this static method works
        // without any adapter instance. The first getWritableDatabase call then runs onCreate,
        // onUpgrade or onDowngrade as the stored version requires.
        mDbHelper = new DatabaseHelper(Active911Application.getInstance().getBaseContext());
      }
      return mDbHelper.getWritableDatabase();
    }
  }

  /**
   * Looks up one row by the subclass's id column with a bound argument and parses only the first
   * row; it returns null when nothing matches, and the cursor is closed on both paths.
   */
  private Record getRecord(SQLiteDatabase db, int id) {
    // SELECT * FROM {TABLE} WHERE {ID_COLUMN} = id
    String selection = myIdColumn() + " = ?";
    String[] selectionArgs = { String.valueOf(id) };
    Cursor c = db.query(myTableName(), myFullProjection(), selection, selectionArgs, null, null, null);

    Record record = null;
    if(c.moveToFirst()) {
      record = parseRecord(c);
    }
    c.close();
    return record;
  }

  /**
   * An empty ContentValues returns false without touching the database. SQLiteDatabase.insert
   * returns the new row id or -1 on error, and only a positive id counts as success.
   */
  private boolean insertRecord(SQLiteDatabase db, Record r) {
    // INSERT INTO {TABLE} VALUES {CONTENT_VALUES}
    ContentValues cv = r.getContentValues();
    if(cv.size() > 0) {
      return db.insert(myTableName(), "", cv) > 0;
    }
    return false;
  }

  /**
   * Builds one bound marker per value for an IN clause: len 3 gives "?,?,?". Because the loop
   * starts at 1, len 1 gives "?".
   */
  private String makePlaceholders(int len) {
    String ph = "?";
    for (int i=1; i < len; i++) {
      ph += ",?";
    }
    return ph;
  }

  /**
   * Loads the stored row through get, which fetches the shared database itself, and writes only
   * the ContentValues that existing.diff(r) returns. It returns false when no stored row exists,
   * so nothing is inserted. It returns true when the diff is empty. Otherwise it returns true only
   * if exactly one row changed.
   */
  private boolean updateRecord(SQLiteDatabase db, Record r) {
    Record existing = get(r.id);
    if(existing != null) {
      // Update if there is some kind of difference
      ContentValues diff = existing.diff(r);
      if(diff.size() > 0) {
        // UPDATE {TABLE} SET {CONTENT_VALUES} WHERE {ID_COLUMN} = id
        String selection = myIdColumn() + " = ?";
        String[] selectionArgs = { String.valueOf(r.id) };
        return db.update(myTableName(), diff, selection, selectionArgs) == 1;
      }
      return true;
    }
    return false;
  }

  /**
   * The filter uses the literal "_id" column, not myIdColumn. The deleted-row count is ignored, so
   * a missing id passes silently.
   */
  public void delete(int id) {
    SQLiteDatabase db = DbBaseAdapter.getDb();

    String where = "_id = ?";
    String[] whereArgs = {String.valueOf(id)};
    db.delete(myTableName(), where, whereArgs);
  }

  public Record get(int id) {
    return getRecord(getDb(), id);
  }

  /**
   * Any positive stored integer reads as true. getColumnIndexOrThrow throws
   * IllegalArgumentException when the column is not in the cursor's projection, which holds for
   * every getter below.
   */
  public boolean getBoolean(Cursor c, String key) {
        return c.getInt(c.getColumnIndexOrThrow(key)) > 0;
    }

  public double getDouble(Cursor c, String key) {
    return c.getDouble(c.getColumnIndexOrThrow(key));
  }

  public int getInteger(Cursor c, String key) {
        return c.getInt(c.getColumnIndexOrThrow(key));
    }

  public long getLong(Cursor c, String key) {
    return c.getLong(c.getColumnIndexOrThrow(key));
  }

  /**
   * Every column that parseRecord reads must appear in this array, or the typed getters throw when
   * parsing.
   */
  abstract public String myFullProjection()[];

  public abstract String myIdColumn();

  public abstract String myTableName();

  public abstract Record parseRecord(Cursor c);

  public String getText(Cursor c, String key) {
    return c.getString(c.getColumnIndexOrThrow(key));
  }

  /**
   * The stored long is passed to Date as milliseconds since the epoch; for example, 0 gives the
   * epoch instant itself.
   */
  public Date getTimestampDate(Cursor c, String key) {
        long t = c.getLong(c.getColumnIndexOrThrow(key));
        return new Date(t);
    }

  public boolean insert(Record r) {
        return insertRecord(getDb(), r);
    }

  /**
   * Returns every row ordered by the id column ascending; an empty table gives an empty list.
   */
  public ArrayList<Record> list() {
    SQLiteDatabase db = getDb();
    String sort = myIdColumn() + " ASC";
    Cursor c = db.query(myTableName(), myFullProjection(), null, null, null, null, sort);

    ArrayList<Record> records = new ArrayList<>();
    while(c.moveToNext()) {
      Record r = parseRecord(c);
      records.add(r);
    }
    c.close();
    return records;
  }

  public boolean update(Record record) {
        return updateRecord(getDb(), record);
    }

  /**
   * Unlike update, this writes the caller's values without diffing against the stored row and uses
   * only r.id from the record. Empty values return false without a query; otherwise it returns
   * true only when exactly one row was updated.
   */
  public boolean updateFields(Record r, ContentValues cv) {
    SQLiteDatabase db = getDb();
    if(cv.size() > 0) {
      // UPDATE {TABLE} SET {CONTENT_VALUES} WHERE {ID_COLUMN} = id
      String selection = myIdColumn() + " = ?";
      String[] selectionArgs = { String.valueOf(r.id) };
      return db.update(myTableName(), cv, selection, selectionArgs) == 1;
    }
    return false;
  }

  /**
   * Fetches many rows in one query. For ids {4, 9} the selection becomes "<idColumn> IN (?,?)"
   * with args "4" and "9". Results are keyed by record id, and ids with no stored row are simply
   * absent.
   */
  public SparseArrayCompat<Record> get(int []ids) {
        SparseArrayCompat<Record> records = new SparseArrayCompat<>();

    // SELECT * FROM {TABLE} WHERE {ID_COLUMN} IN (1,2,3)
    String selection = myIdColumn() + " IN (" + makePlaceholders(ids.length) + ")";
    String []selectionArgs = new String[ids.length];
    for(int i=0; i<ids.length; ++i) {
      selectionArgs[i] = String.valueOf(ids[i]);
    }

    SQLiteDatabase db = getDb();
    Cursor c = db.query(myTableName(), myFullProjection(), selection, selectionArgs, null, null, null);
    while(c.moveToNext()) {
      Record r = parseRecord(c);
      records.put(r.id, r);
    }
    c.close();
    return records;
  }

  /**
   * Counts successful inserts without stopping at a failure. No transaction wraps the loop, so
   * each insert is committed on its own.
   */
  public int insert(List<Record> records) {
    SQLiteDatabase db = getDb();

    int count = 0;
    for(Record r : records) {
      if(insertRecord(db, r)) {
        count++;
      }
    }
    return count;
  }

  /**
   * Same counting as the list insert: rows without a stored match, or whose single-row update
   * fails, are skipped and not counted.
   */
  public int update(List<Record> records) {
    SQLiteDatabase db = getDb();
    int count = 0;
    for(Record r : records) {
      if(updateRecord(db, r)) {
        count++;
      }
    }
    return count;
  }

  /**
   * Base for table rows. The id is final, so a record's identity is fixed at construction and is
   * what every id-based query uses.
   */
  public static abstract class Record {

    public final int id;

    public Record(int id) {
      this.id = id;
    }

    /**
     * Two records are equal when diff reports no differing columns. A null or non-Record argument
     * fails the instanceof test and gives false.
     */
    public boolean equals(Object o) {
      if(!(o instanceof Record)) {
        return false;
      }
      Record r = (Record)o;
      return diff(r).size() == 0;
    }

    /**
     * An empty result means "no difference"; both equals and updateRecord depend on that rule, and
     * updateRecord writes the returned values as they are.
     */
    public abstract ContentValues diff(Record r);

    public abstract ContentValues getContentValues();
    
  }

  public static class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Drops all five tables and recreates them empty on the given database, so all stored data is
     * lost.
     */
    public void clearDb(SQLiteDatabase db) {
      db.execSQL("DROP TABLE IF EXISTS alerts");
      db.execSQL("DROP TABLE IF EXISTS agencies");
      db.execSQL("DROP TABLE IF EXISTS pagegroups");
      db.execSQL("DROP TABLE IF EXISTS responses");
      db.execSQL("DROP TABLE IF EXISTS devices");
      onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      Log.i(TAG, "Creating database");
      db.execSQL("CREATE TABLE alerts ("
          + "_id INTEGER PRIMARY KEY,"
          + "agency_id INTEGER,"
          + "title TEXT,"
          + "message TEXT,"
          + "read INTEGER,"
          + "received INTEGER,"
          + "place TEXT,"
          + "address TEXT,"
          + "city TEXT,"
          + "state TEXT,"
          + "country TEXT,"
          + "latitude DOUBLE,"
          + "longitude DOUBLE,"
          + "additional_data TEXT,"
          + "pagegroup_ids TEXT,"
          + "non_emergency INTEGER,"
          + "external_data TEXT"
          + ")");

      db.execSQL("CREATE TABLE agencies ("
          + "_id INTEGER PRIMARY KEY,"
          + "name TEXT,"
          + "ringtone TEXT,"
          + "vibrate_pattern TEXT,"
          + "shift TEXT,"
          + "shift_lock INTEGER,"
          + "response_vocabulary TEXT,"
          + "capabilities TEXT,"
          + "chat_notification_sound TEXT,"
          + "alert_notification_channel TEXT,"
          + "responders_layer_enabled INTEGER,"
          + "locations_layer_enabled INTEGER,"
          + "hidden_location_icons TEXT,"
          + "default_pagegroup_id INTEGER,"
          + "override_silent_enabled INTEGER ,"
          + "continuous_repaging_enabled INTEGER ,"
          + "agency_uuid TEXT ,"
          + "everyone_chat INTEGER ,"
          + "continuous_repaging_for_agencywide_enabled INTEGER ,"
          + "units_layer_enabled INTEGER"
          + ")");

      db.execSQL("CREATE TABLE pagegroups ("
          + "_id INTEGER PRIMARY KEY,"
          + "agency_id INTEGER,"
          + "title TEXT,"
          + "member INTEGER,"
          + "locked INTEGER,"
          + "notification_channel_id TEXT,"
          + "ringtone TEXT,"
          + "chat_disabled INTEGER,"
          + "continuous_repaging_enabled INTEGER"
          + ")");

      db.execSQL("CREATE TABLE responses ("
          + "_id INTEGER PRIMARY KEY,"
          + "action TEXT,"
          + "timestamp BIGINT,"
          + "alert_id INTEGER,"
          + "device_id INTEGER,"
          + "agency_id INTEGER"
          + ")");

      db.execSQL("CREATE TABLE devices ("
              + "_id INTEGER PRIMARY KEY,"
              + "name TEXT,"
              + "latitude DOUBLE,"
              + "longitude DOUBLE,"
              + "position_stamp BIGINT,"
              + "response_stamp BIGINT,"
              + "response_string TEXT,"
              + "response_alert_id INTEGER,"
              + "response_agency_id TEXT,"
              + "memberships TEXT,"
              + "position_expiration BIGINT,"
              + "is_vehicle INTEGER ,"
              + "unit TEXT ,"
              + "bearing DOUBLE "
              + ")");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      Log.w(TAG, "Downgrading database from version " + oldVersion + " to " + newVersion
          + ", which will destroy all old data");

      db.execSQL("DROP TABLE IF EXISTS alerts");
      db.execSQL("DROP TABLE IF EXISTS agencies");
      db.execSQL("DROP TABLE IF EXISTS pagegroups");
      db.execSQL("DROP TABLE IF EXISTS responses");
      db.execSQL("DROP TABLE IF EXISTS devices");
      onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

      // Upgrade tables from any old version pre-13
      if (oldVersion < 13) {
        Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
              + ", which will destroy all old data");

        db.execSQL("DROP TABLE IF EXISTS alerts");
        db.execSQL("DROP TABLE IF EXISTS agencies");
        db.execSQL("DROP TABLE IF EXISTS pagegroups");
        db.execSQL("DROP TABLE IF EXISTS responses");
        db.execSQL("DROP TABLE IF EXISTS devices");
        onCreate(db);
        // The return is needed because onCreate already built the current schema; running the
        // later ALTER TABLE steps would then fail, since SQLite rejects adding a column that
        // already exists.
        return;
      } else if (oldVersion == 14) { 
        // Version 14 replaces the devices table with this older column set, discarding its rows.
        // The later "< 21", "< 32" and "< 33" blocks then add the remaining device columns.
        db.execSQL("DROP TABLE IF EXISTS devices");
        db.execSQL("CREATE TABLE devices ("
            + "_id INTEGER PRIMARY KEY,"
            + "name TEXT,"
            + "latitude DOUBLE,"
            + "longitude DOUBLE,"
            + "position_stamp BIGINT,"
            + "response_stamp BIGINT,"
            + "response_string TEXT,"
            + "response_alert_id INTEGER,"
            + "response_agency_id TEXT,"
            + "memberships TEXT"
            + ")");
      } else if (oldVersion < 14) {
        // From version 13 the devices table is created fresh with the same older column set, and
        // later blocks extend it the same way.
        db.execSQL("CREATE TABLE devices ("
            + "_id INTEGER PRIMARY KEY,"
            + "name TEXT,"
            + "latitude DOUBLE,"
            + "longitude DOUBLE,"
            + "position_stamp BIGINT,"
            + "response_stamp BIGINT,"
            + "response_string TEXT,"
            + "response_alert_id INTEGER,"
            + "response_agency_id TEXT,"
            + "memberships TEXT"
            + ")");
      }
      
      // Each block guarded by "below N" applies the change that version N introduced. Existing
      // rows take the column's DEFAULT, or NULL when none is given.
      if(oldVersion < 16) {
        Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
          + ", which will add column chat_notification_sound");

        db.execSQL("ALTER TABLE agencies ADD COLUMN chat_notification_sound TEXT");
      }

      if(oldVersion < 17) {
        Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
          + ", which will add column alert_notification_channel");

        db.execSQL("ALTER TABLE agencies ADD COLUMN alert_notification_channel TEXT");
      }

      if(oldVersion < 18) {
        Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
          + ", which will add column locked");

        db.execSQL("ALTER TABLE pagegroups ADD COLUMN locked INTEGER");
      }

      if(oldVersion < 19) {
        Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
          + ", which will add column zoom_window");

        // DEFAULT 1 makes existing agency rows read both layers as enabled after the upgrade.
        db.execSQL("ALTER TABLE agencies ADD COLUMN responders_layer_enabled INTEGER DEFAULT 1");
        db.execSQL("ALTER TABLE agencies ADD COLUMN locations_layer_enabled INTEGER DEFAULT 1");
        db.execSQL("ALTER TABLE agencies ADD COLUMN hidden_location_icons TEXT");
      }

      if(oldVersion < 20) {
        Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
          + ", which will add column pagegroup_ids");

        db.execSQL("ALTER TABLE alerts ADD COLUMN pagegroup_ids TEXT");
      }

      if(oldVersion < 21) {
        Log.i(TAG, "Upgrading the database from version " + oldVersion + " to " + newVersion
            + ", which will add column position_expiration");

        db.execSQL("ALTER TABLE devices ADD COLUMN position_expiration BIGINT");
      }

      if(oldVersion < 22) {
        Log.i(TAG, "Upgrading the database from version " + oldVersion + " to " + newVersion
            + ", which will add column notifiation_channel_id and ringtone");

        db.execSQL("ALTER TABLE pagegroups ADD COLUMN notification_channel_id TEXT");
        db.execSQL("ALTER TABLE pagegroups ADD COLUMN ringtone TEXT");
      }

      if(oldVersion < 23) {
        Log.i(TAG, "Upgrading the database from version " + oldVersion + " to " + newVersion
            + ", which will add column default_page_id");

        db.execSQL("ALTER TABLE agencies ADD COLUMN default_pagegroup_id TEXT");
      }

      if(oldVersion < 24) {
        Log.i(TAG, "Upgrading the database from version " + oldVersion + " to " + newVersion
            + ", which will add column continuous_repaging_enabled");

        // The default comes from the boolean stored under the "continuous_repaging" preference key
        // (false if absent), read at upgrade time. Existing agency rows get 1 or 0 from it.
        db.execSQL("ALTER TABLE agencies ADD COLUMN continuous_repaging_enabled INTEGER DEFAULT " +
                (PreferenceManager.getDefaultSharedPreferences(
                        Active911Application.getInstance()).getBoolean("continuous_repaging", false) ? "1" : "0"));
      }

      if(oldVersion < 25) {
        Log.i(TAG, "Upgrading the database from version " + oldVersion + " to " + newVersion
                + ", which will add column non_emergency");

        db.execSQL("ALTER TABLE alerts ADD COLUMN non_emergency INTEGER DEFAULT 0");
      }

      if(oldVersion < 26) {
        Log.i(TAG, "Upgrading the database from version " + oldVersion + " to " + newVersion
                + ", which will add column chat_disabled");

        db.execSQL("ALTER TABLE pagegroups ADD COLUMN chat_disabled INTEGER DEFAULT 0");
      }

      if(oldVersion < 27) {
        Log.i(TAG, "Upgrading the database from version " + oldVersion + " to " + newVersion
                + ", which will add column agency_uuid");

        db.execSQL("ALTER TABLE agencies ADD COLUMN agency_uuid TEXT");
      }

      if(oldVersion < 28) {
        Log.i(TAG, "Upgrading the database from version " + oldVersion + " to " + newVersion
                + ", which will add column everyone_chat");

        db.execSQL("ALTER TABLE agencies ADD COLUMN everyone_chat INTEGER DEFAULT 1");
      }

      if(oldVersion < 29) {
        Log.i(TAG, "Upgrading the database from version " + oldVersion + " to " + newVersion
                + ", which will add columns continuous_repage_enabled to pagegroups and continuous_repaging_for_agencywide_enabled to agencies");

        db.execSQL("ALTER TABLE pagegroups ADD COLUMN continuous_repaging_enabled INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE agencies ADD COLUMN continuous_repaging_for_agencywide_enabled INTEGER DEFAULT 0");
      }

      if(oldVersion < 30) {
        Log.i(TAG, "Upgrading the database from version " + oldVersion + " to " + newVersion
                + ", which will add column external_data to alerts");

        db.execSQL("ALTER TABLE alerts ADD COLUMN external_data TEXT");
      }

      if(oldVersion < 31) {
        Log.i(TAG, "Upgrading the database from version " + oldVersion + " to " + newVersion
                + ", which will add column override_silent to agencies");

        // Same pattern as the continuous repaging column: existing agency rows take 1 or 0 from
        // the "override_silent" preference at upgrade time.
        db.execSQL("ALTER TABLE agencies ADD COLUMN override_silent_enabled INTEGER DEFAULT " +
                (PreferenceManager.getDefaultSharedPreferences(
                        Active911Application.getInstance()).getBoolean("override_silent", false) ? "1" : "0"));
      }

      if(oldVersion < 32) {
        Log.i(TAG, "Upgrading the database from version " + oldVersion + " to " + newVersion
                + ", which will add column is_vehicle to devices");

        db.execSQL("ALTER TABLE devices ADD COLUMN is_vehicle INTEGER DEFAULT 0");
      }

      // This final step matches DATABASE_VERSION 33; a further schema change needs a new "< 34"
      // block, a version bump and the same columns in onCreate.
      if(oldVersion < 33) {
        Log.i(TAG, "Upgrading the database from version " + oldVersion + " to " + newVersion
                + ", which will add columns unit and bearing to devices and unit_layers_enabled to agencies");

        db.execSQL("ALTER TABLE devices ADD COLUMN unit TEXT");
        db.execSQL("ALTER TABLE devices ADD COLUMN bearing DOUBLE");
        db.execSQL("ALTER TABLE agencies ADD COLUMN units_layer_enabled INTEGER DEFAULT 1");
      }
    }

  }

}
