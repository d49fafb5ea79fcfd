/*
 * Maps the agencies table to DbAgency objects for the shared base adapter. The three overrides
 * give the adapter the table name, the id column and the columns to select, and parseRecord turns
 * the cursor's current row into a DbAgency. Two flags are decoded into a three-state Boolean,
 * where a negative stored value is read as no value.
 */
package com.brilazo.app.model.database;

import android.content.Context;
import android.database.Cursor;

import com.brilazo.app.model.type.DbAgency;

public class DbAgenciesTable extends DbBaseAdapter {
    private static final String TAG = "DbAgenciesTable";
    /**
     * Lists every column declared for the agencies table, in an order that differs from both the
     * CREATE statement and the DbAgency constructor. Because parseRecord passes column names
     * rather than positions, a new column must be added here and also read there by name.
     */
    private final String[] fullProjection = {
            Active911Contract.Agencies._ID,
            Active911Contract.Agencies.COLUMN_NAME_TITLE,
            Active911Contract.Agencies.COLUMN_NAME_RINGTONE,
            Active911Contract.Agencies.COLUMN_NAME_VIBRATE_PATTERN,
            Active911Contract.Agencies.COLUMN_NAME_SHIFT,
            Active911Contract.Agencies.COLUMN_NAME_SHIFT_LOCK,
            Active911Contract.Agencies.COLUMN_NAME_RESPONSE_VOCABULARY,
            Active911Contract.Agencies.COLUMN_NAME_CAPABILITIES,
            Active911Contract.Agencies.COLUMN_NAME_CHAT_NOTIFICATION_SOUND,
            Active911Contract.Agencies.COLUMN_NAME_ALERT_NOTIFICATION_CHANNEL,
            Active911Contract.Agencies.COLUMN_NAME_RESPONDERS_LAYER_ENABLED,
            Active911Contract.Agencies.COLUMN_NAME_LOCATIONS_LAYER_ENABLED,
            Active911Contract.Agencies.COLUMN_NAME_HIDDEN_LOCATION_ICONS,
            Active911Contract.Agencies.COLUMN_NAME_DEFAULT_PAGEGROUP_ID,
            Active911Contract.Agencies.COLUMN_NAME_OVERRIDE_SILENT_ENABLED,
            Active911Contract.Agencies.COLUMN_NAME_CONTINUOUS_REPAGING_ENABLED,
            Active911Contract.Agencies.COLUMN_NAME_AGENCYWIDE_CONTINUOUS_REPAGING_ENABLED,
            Active911Contract.Agencies.COLUMN_NAME_AGENCY_UUID,
            Active911Contract.Agencies.COLUMN_NAME_EVERYONE_CHAT,
            Active911Contract.Agencies.COLUMN_NAME_UNITS_LAYER_ENABLED
    };

    public DbAgenciesTable(Context context) {
        super(context);
    }

    /**
     * These hooks tell the generic base adapter code which table it works on; DbAlertsTable.list
     * shows them feeding db.query as the table, the projection and the sort column.
     */
    @Override
    public String[] myFullProjection() {
        return fullProjection;
    }

    @Override
    public String myIdColumn() {
        return Active911Contract.Agencies._ID;
    }

    @Override
    public String myTableName() {
        return Active911Contract.Agencies.TABLE_NAME;
    }

    @Override
    public DbAgency parseRecord(Cursor cursor) {
        // a negative value means the column holds no value
        final int raContinuousRepaging = getInteger(cursor, Active911Contract.Agencies.COLUMN_NAME_CONTINUOUS_REPAGING_ENABLED);
        // Maps the raw integer to three states: -1 or lower gives null, 0 gives false, and 1 or
        // more gives true; for example, a raw 2 yields true.
        final Boolean continuousRepaging = raContinuousRepaging > -1 ? raContinuousRepaging > 0 : null;
        final int raOverrideSilent = getInteger(cursor, Active911Contract.Agencies.COLUMN_NAME_OVERRIDE_SILENT_ENABLED);
        final Boolean overrideSilent = raOverrideSilent > -1 ? raOverrideSilent > 0 : null;
        // Arguments must follow the DbAgency constructor's parameter order, not the projection;
        // here the units flag comes right after the responders flag. Many neighbouring parameters
        // share a type, so a swap would still compile and would silently assign values to the
        // wrong fields.
        return new DbAgency(
                getInteger(cursor, Active911Contract.Agencies._ID),
                getText(cursor, Active911Contract.Agencies.COLUMN_NAME_TITLE),
                getText(cursor, Active911Contract.Agencies.COLUMN_NAME_RINGTONE),
                getText(cursor, Active911Contract.Agencies.COLUMN_NAME_VIBRATE_PATTERN),
                getText(cursor, Active911Contract.Agencies.COLUMN_NAME_SHIFT),
                getBoolean(cursor, Active911Contract.Agencies.COLUMN_NAME_SHIFT_LOCK),
                getText(cursor, Active911Contract.Agencies.COLUMN_NAME_RESPONSE_VOCABULARY),
                getText(cursor, Active911Contract.Agencies.COLUMN_NAME_CAPABILITIES),
                getText(cursor, Active911Contract.Agencies.COLUMN_NAME_CHAT_NOTIFICATION_SOUND),
                getText(cursor, Active911Contract.Agencies.COLUMN_NAME_ALERT_NOTIFICATION_CHANNEL),
                getBoolean(cursor, Active911Contract.Agencies.COLUMN_NAME_RESPONDERS_LAYER_ENABLED),
                getBoolean(cursor, Active911Contract.Agencies.COLUMN_NAME_UNITS_LAYER_ENABLED),
                getBoolean(cursor, Active911Contract.Agencies.COLUMN_NAME_LOCATIONS_LAYER_ENABLED),
                getText(cursor, Active911Contract.Agencies.COLUMN_NAME_HIDDEN_LOCATION_ICONS),
                getInteger(cursor, Active911Contract.Agencies.COLUMN_NAME_DEFAULT_PAGEGROUP_ID),
                overrideSilent,
                continuousRepaging,
                getBoolean(cursor, Active911Contract.Agencies.COLUMN_NAME_AGENCYWIDE_CONTINUOUS_REPAGING_ENABLED),
                getText(cursor, Active911Contract.Agencies.COLUMN_NAME_AGENCY_UUID),
                getBoolean(cursor, Active911Contract.Agencies.COLUMN_NAME_EVERYONE_CHAT)
        );
    }
}
