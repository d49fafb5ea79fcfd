/*
 * Maps rows of the "responses" SQLite table to DbResponse objects. The base adapter gets its table
 * name, id column and projection from the overrides here, and findAllByAlert feeds each matching
 * cursor row through parseRecord.
 */
package com.brilazo.app.model.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brilazo.app.model.type.DbAlert;
import com.brilazo.app.model.type.DbResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DbResponsesTable extends DbBaseAdapter {
    private static final String TAG = "DbResponsesTable";

    /**
     * Projection passed to queries; parseRecord looks each column up by its name, so it does not
     * rely on this order.
     */
    private final String fullProjection[] = new String[] {
            "_id", "action", "timestamp",
            "alert_id", "device_id"
    };

    public DbResponsesTable(Context context) {
        super(context);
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
        return "responses";
    }

    @Override
    public DbResponse parseRecord(Cursor record) {
        DbResponse response = new DbResponse(
            getInteger(record, "_id"),
            getText(record, "action"),
            getLong(record, "timestamp"),
            getInteger(record, "alert_id"),
            getInteger(record, "device_id")
        );
        return response;
    }

    public List<DbResponse> findAllByAlert(DbAlert alert) {
        SQLiteDatabase db = getDb();
        String whereClause = "alert_id = ?";
        String[] whereArgs = {String.valueOf(alert.id)};
        // The alert id is bound as a query argument, and "timestamp DESC" puts the newest
        // responses first.
        Cursor record = db.query(myTableName(), myFullProjection(), whereClause, whereArgs, null, null, "timestamp DESC");

        List<DbResponse> responses = new ArrayList<DbResponse>();
        new HashSet<Integer>();
        while (record.moveToNext()) {
            responses.add(parseRecord(record));
        }
        // An alert with no responses yields an empty list, not null.
        record.close();
        return responses;
    }
}
