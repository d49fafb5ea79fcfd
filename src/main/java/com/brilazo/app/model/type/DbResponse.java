/*
 * Holds one device's response to an alert, its action text and time, and turns it into column
 * values either in full or as only the fields a newer read changed.
 */
package com.brilazo.app.model.type;

import android.content.ContentValues;

import com.brilazo.app.model.database.DbBaseAdapter;

public class DbResponse extends DbBaseAdapter.Record {
    private static final String TAG = "DbResponse";

    public final String action;
    public final long timestamp;
    public final int alert_id;
    public final int device_id;

    /**
     * The boxed timestamp, alert_id and device_id are unboxed into primitive fields, so passing
     * null for any of them throws NullPointerException.
     */
    public DbResponse(int id, String action, Long timestamp, Integer alert_id,
                      Integer device_id) {
        super(id);
        this.action = action;
        this.timestamp = timestamp;
        this.alert_id = alert_id;
        this.device_id = device_id;
    }

    @Override
    public ContentValues diff(DbBaseAdapter.Record record) {
        DbResponse newRead = (DbResponse) record;

        ContentValues diffs = new ContentValues();
        // A null action in the new read is skipped, so it never clears the stored action; the
        // numeric fields are compared by value.
        if (newRead.action != null && !newRead.action.equals(this.action))
            diffs.put("action", newRead.action);
        if (newRead.timestamp != this.timestamp)
            diffs.put("timestamp", newRead.timestamp);
        if (newRead.alert_id != this.alert_id)
            diffs.put("alert_id", newRead.alert_id);
        if (newRead.device_id != this.device_id)
            diffs.put("device_id", newRead.device_id);

        return diffs;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("action", action);
        values.put("timestamp", timestamp);
        values.put("alert_id", alert_id);
        values.put("device_id", device_id);
        return values;
    }
}
