/*
 * Reads and changes rows of the alerts table through the database handle shared via DbBaseAdapter.
 * parseRecord converts one cursor row into a DbAlert, and list runs a query, optionally limited to
 * alerts received within a number of days, passing every row through parseRecord. The delete
 * methods remove rows by agency or by id, and setRead updates one row and then reloads it through
 * the base get.
 */
package com.brilazo.app.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brilazo.app.model.type.DbAlert;

import java.util.ArrayList;
import java.util.Date;

public class DbAlertsTable extends DbBaseAdapter {
    private static final String TAG = "DbAlertsTable";
    private final String[] fullProjection = {
            Active911Contract.Alerts._ID,
            Active911Contract.Alerts.COLUMN_NAME_AGENCY_ID,
            Active911Contract.Alerts.COLUMN_NAME_TITLE,
            Active911Contract.Alerts.COLUMN_NAME_MESSAGE,
            Active911Contract.Alerts.COLUMN_NAME_READ,
            Active911Contract.Alerts.COLUMN_NAME_RECEIVED,
            Active911Contract.Alerts.COLUMN_NAME_PLACE,
            Active911Contract.Alerts.COLUMN_NAME_ADDRESS,
            Active911Contract.Alerts.COLUMN_NAME_CITY,
            Active911Contract.Alerts.COLUMN_NAME_STATE,
            Active911Contract.Alerts.COLUMN_NAME_COUNTRY,
            Active911Contract.Alerts.COLUMN_NAME_LATITUDE,
            Active911Contract.Alerts.COLUMN_NAME_LONGITUDE,
            Active911Contract.Alerts.COLUMN_NAME_ADDITIONAL_DATA,
            Active911Contract.Alerts.COLUMN_NAME_PAGEGROUP_IDS,
            Active911Contract.Alerts.COLUMN_NAME_NON_EMERGENCY,
            Active911Contract.Alerts.COLUMN_NAME_EXTERNAL_DATA
    };

    public DbAlertsTable(Context context) {
        super(context);
    }

    /**
     * Deletes every alert whose agency_id equals the argument and returns the number of rows
     * removed, which is 0 when the agency had none. The id is passed as a bound ? argument rather
     * than being spliced into the SQL.
     */
    public int removeAgencyAlerts(int agencyId) {
        SQLiteDatabase db = DbBaseAdapter.getDb();
        String selection = Active911Contract.Alerts.COLUMN_NAME_AGENCY_ID + " = ?";
        String[] selectionArgs = {String.valueOf(agencyId)};
        int deletedRows = db.delete(myTableName(), selection, selectionArgs);
        return deletedRows;
    }

    @Override
    public String[] myFullProjection() {
        return fullProjection;
    }

    @Override
    public String myIdColumn() {
        return Active911Contract.Alerts._ID;
    }

    @Override
    public String myTableName() {
        return Active911Contract.Alerts.TABLE_NAME;
    }

    @Override
    public DbAlert parseRecord(Cursor cursor) {
        return new DbAlert(
                getInteger(cursor, Active911Contract.Alerts._ID),
                getInteger(cursor, Active911Contract.Alerts.COLUMN_NAME_AGENCY_ID),
                getText(cursor, Active911Contract.Alerts.COLUMN_NAME_TITLE),
                getText(cursor, Active911Contract.Alerts.COLUMN_NAME_MESSAGE),
                getBoolean(cursor, Active911Contract.Alerts.COLUMN_NAME_READ),
                getTimestampDate(cursor, Active911Contract.Alerts.COLUMN_NAME_RECEIVED),
                getText(cursor, Active911Contract.Alerts.COLUMN_NAME_PLACE),
                getText(cursor, Active911Contract.Alerts.COLUMN_NAME_ADDRESS),
                getText(cursor, Active911Contract.Alerts.COLUMN_NAME_CITY),
                getText(cursor, Active911Contract.Alerts.COLUMN_NAME_STATE),
                getText(cursor, Active911Contract.Alerts.COLUMN_NAME_COUNTRY),
                getDouble(cursor, Active911Contract.Alerts.COLUMN_NAME_LATITUDE),
                getDouble(cursor, Active911Contract.Alerts.COLUMN_NAME_LONGITUDE),
                getText(cursor, Active911Contract.Alerts.COLUMN_NAME_ADDITIONAL_DATA),
                getText(cursor, Active911Contract.Alerts.COLUMN_NAME_PAGEGROUP_IDS),
                getBoolean(cursor, Active911Contract.Alerts.COLUMN_NAME_NON_EMERGENCY),
                getText(cursor, Active911Contract.Alerts.COLUMN_NAME_EXTERNAL_DATA)
        );
    }

    public boolean removeAlert(int id) {
        SQLiteDatabase db = DbBaseAdapter.getDb();
        // Define 'where' part of query.
        String selection = Active911Contract.Alerts._ID + " = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {String.valueOf(id)};
        int deletedRows = db.delete(myTableName(), selection, selectionArgs);
        // _id is the primary key, so at most one row matches, and the result is true only if that
        // alert existed.
        return deletedRows > 0;
    }

    /**
     * Marks the alert read and returns a freshly loaded copy; the update must run before get so
     * that the returned record carries the new value.
     */
    public DbAlert setRead(DbAlert alert) {
        ContentValues values = new ContentValues();
        // Android binds a Boolean value as the integer 1 or 0, which matches the INTEGER read
        // column.
        values.put(Active911Contract.Alerts.COLUMN_NAME_READ, true);
        updateFields(alert, values);
        return (DbAlert) get(alert.id);
    }

    /**
     * Returns all alerts, or only those received after a cutoff, sorted by ascending _id, so the
     * order follows the ids rather than the received time.
     */
    public ArrayList<DbBaseAdapter.Record> list(long maxAgeInDays) {
        SQLiteDatabase db = getDb();
        long timeNow = new Date().getTime();
        // One day is 86,400,000 ms, and the l suffixes keep the arithmetic in long; for example,
        // 30 days is 2,592,000,000 ms, which is beyond the int range. With 7 days, the cutoff is
        // now minus 604,800,000 ms.
        long maxAge = timeNow - (1000l * 60l * 60l * 24l * maxAgeInDays);
        String selection = null;
        String[] selectionArgs = null;
        Cursor cursor;
        // -1 means no age limit
        if (maxAgeInDays != -1) {
            // The comparison is strict, so an alert received exactly at the cutoff is left out.
            // The argument is bound as a string, but because received has INTEGER affinity, SQLite
            // compares it as a number.
            selection = Active911Contract.Alerts.COLUMN_NAME_RECEIVED + " > ?";
            selectionArgs = new String[]{String.valueOf(maxAge)};
            cursor = db.query(
                    myTableName(),                     // The table to query
                    myFullProjection(),               // The array of columns to return (pass null to get all)
                    selection,                         // The columns for the WHERE clause
                    selectionArgs,                     // The values for the WHERE clause
                    null,                              // don't group the rows
                    null,                              // don't filter by row groups
                    myIdColumn() + " ASC"                 // The sort order
            );
        } else {
            // With no age limit, selection and selectionArgs are still null, so this query returns
            // every row.
            cursor = db.query(
                    myTableName(),                     // The table to query
                    myFullProjection(),               // The array of columns to return (pass null to get all)
                    selection,                         // The columns for the WHERE clause
                    selectionArgs,                     // The values for the WHERE clause
                    null,                              // don't group the rows
                    null,                              // don't filter by row groups
                    myIdColumn() + " ASC"                 // The sort order
            );
        }
        // create response list
        ArrayList<DbBaseAdapter.Record> queryResultArray = new ArrayList<DbBaseAdapter.Record>();
        // add all records
        while (cursor.moveToNext()) {
            // Each row passes through parseRecord, so the list holds DbAlert objects under the
            // base Record type.
            queryResultArray.add(parseRecord(cursor));
        }
        // close the cursor
        cursor.close();
        // return the array
        return queryResultArray;
    }
}
