/*
 * Declares the SQLite schema as string constants, with one nested class per table (page groups,
 * alerts, agencies, devices, responses). Each class holds the table name, its column names, a
 * CREATE TABLE statement built from those names, and a matching DROP TABLE statement.
 * DbAgenciesTable and DbAlertsTable read these constants for their projections and queries, so
 * each column name is spelled in one place. Adding a column means extending the constants, the
 * CREATE string and the hand-written projection of the table class that reads it. The statements
 * change the database only when they are executed, so a table that already exists keeps its old
 * columns.
 */
package com.brilazo.app.model.database;

import android.provider.BaseColumns;

/**
 * Holds only static constants; nothing here keeps state or opens the database.
 */
public final class Active911Contract {
    /**
     * Each table class implements BaseColumns only to inherit the _ID constant ("_id"), which
     * every CREATE statement declares as INTEGER PRIMARY KEY; in SQLite that column aliases the
     * rowid, so an insert that omits it gets a new id assigned.
     */
    public static abstract class Pagegroups implements BaseColumns {
        public static final String TABLE_NAME = "pagegroups";
        public static final String COLUMN_NAME_AGENCY_ID = "agency_id";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_MEMBER = "member";
        /**
         * SQLite has no boolean type, so flags such as locked, chat_disabled and
         * continuous_repaging_enabled are INTEGER columns holding numbers.
         */
        public static final String COLUMN_NAME_LOCKED = "locked";
        public static final String COLUMN_NAME_NOTIFICATION_CHANNEL_ID = "notification_channel_id";
        public static final String COLUMN_NAME_RINGTONE = "ringtone";
        public static final String COLUMN_NAME_CHAT_DISABLED = "chat_disabled";
        public static final String COLUMN_NAME_CONTINUOUS_REPAGING_ENABLED = "continuous_repaging_enabled";
        /**
         * Concatenates into one statement; every column fragment ends with a comma except the
         * last, so appending a column means adding a comma to the current last fragment.
         */
        public static final String TABLE_CREATE =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        _ID + " INTEGER PRIMARY KEY," +
                        COLUMN_NAME_AGENCY_ID + " INTEGER," +
                        COLUMN_NAME_TITLE + " TEXT," +
                        COLUMN_NAME_MEMBER + " INTEGER," +
                        COLUMN_NAME_LOCKED + " INTEGER," +
                        COLUMN_NAME_NOTIFICATION_CHANNEL_ID + " TEXT," +
                        COLUMN_NAME_RINGTONE + " TEXT," +
                        COLUMN_NAME_CHAT_DISABLED + " INTEGER," +
                        COLUMN_NAME_CONTINUOUS_REPAGING_ENABLED + " INTEGER" +
                        ")";
        /**
         * IF EXISTS lets the drop run without an error even when the table was never created.
         */
        public static final String TABLE_DELETE =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static abstract class Alerts implements BaseColumns {
        public static final String TABLE_NAME = "alerts";
        public static final String COLUMN_NAME_AGENCY_ID = "agency_id";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_MESSAGE = "message";
        public static final String COLUMN_NAME_READ = "read";
        /**
         * DbAlertsTable.list compares this column against a cutoff in milliseconds since the
         * epoch, so stored values must use that unit for age filtering to work.
         */
        public static final String COLUMN_NAME_RECEIVED = "received";
        public static final String COLUMN_NAME_PLACE = "place";
        public static final String COLUMN_NAME_ADDRESS = "address";
        public static final String COLUMN_NAME_CITY = "city";
        public static final String COLUMN_NAME_STATE = "state";
        public static final String COLUMN_NAME_COUNTRY = "country";
        /**
         * DOUBLE is not a native SQLite type name; under SQLite's affinity rules it gives the
         * column REAL affinity, so coordinates are stored as floating point.
         */
        public static final String COLUMN_NAME_LATITUDE = "latitude";
        public static final String COLUMN_NAME_LONGITUDE = "longitude";
        public static final String COLUMN_NAME_ADDITIONAL_DATA = "additional_data";
        public static final String COLUMN_NAME_PAGEGROUP_IDS = "pagegroup_ids";
        public static final String COLUMN_NAME_NON_EMERGENCY = "non_emergency";
        public static final String COLUMN_NAME_EXTERNAL_DATA = "external_data";
        /**
         * This column order fixes the table layout, not the order in which rows are read;
         * DbAlertsTable names the columns explicitly in its own projection.
         */
        public static final String TABLE_CREATE =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        _ID + " INTEGER PRIMARY KEY," +
                        COLUMN_NAME_AGENCY_ID + " INTEGER," +
                        COLUMN_NAME_TITLE + " TEXT," +
                        COLUMN_NAME_MESSAGE + " TEXT," +
                        COLUMN_NAME_READ + " INTEGER," +
                        COLUMN_NAME_RECEIVED + " INTEGER," +
                        COLUMN_NAME_PLACE + " TEXT," +
                        COLUMN_NAME_ADDRESS + " TEXT," +
                        COLUMN_NAME_CITY + " TEXT," +
                        COLUMN_NAME_STATE + " TEXT," +
                        COLUMN_NAME_COUNTRY + " TEXT," +
                        COLUMN_NAME_LATITUDE + " DOUBLE," +
                        COLUMN_NAME_LONGITUDE + " DOUBLE," +
                        COLUMN_NAME_ADDITIONAL_DATA + " TEXT," +
                        COLUMN_NAME_PAGEGROUP_IDS + " TEXT," +
                        COLUMN_NAME_NON_EMERGENCY + " INTEGER," +
                        COLUMN_NAME_EXTERNAL_DATA + " TEXT" +
                        ")";
        public static final String TABLE_DELETE =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static abstract class Agencies implements BaseColumns {
        public static final String TABLE_NAME = "agencies";
        /**
         * The constant is called TITLE but the stored column is called name, so queries must go
         * through the constant rather than the word title.
         */
        public static final String COLUMN_NAME_TITLE = "name";
        public static final String COLUMN_NAME_RINGTONE = "ringtone";
        public static final String COLUMN_NAME_VIBRATE_PATTERN = "vibrate_pattern";
        public static final String COLUMN_NAME_SHIFT = "shift";
        public static final String COLUMN_NAME_SHIFT_LOCK = "shift_lock";
        public static final String COLUMN_NAME_RESPONSE_VOCABULARY = "response_vocabulary";
        public static final String COLUMN_NAME_CAPABILITIES = "capabilities";
        public static final String COLUMN_NAME_CHAT_NOTIFICATION_SOUND = "chat_notification_sound";
        public static final String COLUMN_NAME_ALERT_NOTIFICATION_CHANNEL = "alert_notification_channel";
        public static final String COLUMN_NAME_RESPONDERS_LAYER_ENABLED = "responders_layer_enabled";
        public static final String COLUMN_NAME_LOCATIONS_LAYER_ENABLED = "locations_layer_enabled";
        public static final String COLUMN_NAME_HIDDEN_LOCATION_ICONS = "hidden_location_icons";
        public static final String COLUMN_NAME_DEFAULT_PAGEGROUP_ID = "default_pagegroup_id";
        public static final String COLUMN_NAME_OVERRIDE_SILENT_ENABLED = "override_silent_enabled";
        public static final String COLUMN_NAME_CONTINUOUS_REPAGING_ENABLED = "continuous_repaging_enabled";
        public static final String COLUMN_NAME_AGENCY_UUID = "agency_uuid";
        public static final String COLUMN_NAME_EVERYONE_CHAT = "everyone_chat";
        public static final String COLUMN_NAME_AGENCYWIDE_CONTINUOUS_REPAGING_ENABLED = "continuous_repaging_for_agencywide_enabled";
        public static final String COLUMN_NAME_UNITS_LAYER_ENABLED = "units_layer_enabled";
        /**
         * From override_silent_enabled on, each fragment ends with a trailing space and the next
         * one starts with the comma, giving for example "override_silent_enabled INTEGER
         * ,continuous_repaging_enabled INTEGER ". That is still valid SQL, and new columns can
         * follow either style as long as exactly one comma separates each pair.
         */
        public static final String TABLE_CREATE =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        _ID + " INTEGER PRIMARY KEY," +
                        COLUMN_NAME_TITLE + " TEXT," +
                        COLUMN_NAME_RINGTONE + " TEXT," +
                        COLUMN_NAME_VIBRATE_PATTERN + " TEXT," +
                        COLUMN_NAME_SHIFT + " TEXT," +
                        COLUMN_NAME_SHIFT_LOCK + " INTEGER," +
                        COLUMN_NAME_RESPONSE_VOCABULARY + " TEXT," +
                        COLUMN_NAME_CAPABILITIES + " TEXT," +
                        COLUMN_NAME_CHAT_NOTIFICATION_SOUND + " TEXT," +
                        COLUMN_NAME_ALERT_NOTIFICATION_CHANNEL + " TEXT," +
                        COLUMN_NAME_RESPONDERS_LAYER_ENABLED + " INTEGER," +
                        COLUMN_NAME_LOCATIONS_LAYER_ENABLED + " INTEGER," +
                        COLUMN_NAME_HIDDEN_LOCATION_ICONS + " TEXT," +
                        COLUMN_NAME_DEFAULT_PAGEGROUP_ID + " INTEGER," +
                        COLUMN_NAME_OVERRIDE_SILENT_ENABLED + " INTEGER " +
                        "," + COLUMN_NAME_CONTINUOUS_REPAGING_ENABLED + " INTEGER " +
                        "," + COLUMN_NAME_AGENCY_UUID + " TEXT " +
                        "," + COLUMN_NAME_EVERYONE_CHAT + " INTEGER " +
                        "," + COLUMN_NAME_AGENCYWIDE_CONTINUOUS_REPAGING_ENABLED + " INTEGER " +
                        "," + COLUMN_NAME_UNITS_LAYER_ENABLED + " INTEGER" +
                        ")";
        public static final String TABLE_DELETE =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static abstract class Devices implements BaseColumns {
        public static final String TABLE_NAME = "devices";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_LATITUDE = "latitude";
        public static final String COLUMN_NAME_LONGITUDE = "longitude";
        /**
         * BIGINT gives INTEGER affinity in SQLite, so the stamp and expiration columns hold 64-bit
         * integer values.
         */
        public static final String COLUMN_NAME_POSITION_STAMP = "position_stamp";
        public static final String COLUMN_NAME_RESPONSE_STAMP = "response_stamp";
        /**
         * The constant says ACTION but the stored column is named response_string.
         */
        public static final String COLUMN_NAME_RESPONSE_ACTION = "response_string";
        public static final String COLUMN_NAME_RESPONSE_ALERT_ID = "response_alert_id";
        /**
         * Declared TEXT, unlike the INTEGER agency_id columns in other tables, so SQLite stores
         * numbers written here as text and compares them as text.
         */
        public static final String COLUMN_NAME_RESPONSE_AGENCY_ID = "response_agency_id";
        public static final String COLUMN_NAME_MEMBERSHIPS = "memberships";
        public static final String COLUMN_NAME_POSITION_EXPIRATION = "position_expiration";
        public static final String COLUMN_NAME_IS_VEHICLE = "is_vehicle";
        public static final String COLUMN_NAME_UNIT = "unit";
        public static final String COLUMN_NAME_BEARING = "bearing";

        /**
         * The fields after is_vehicle use leading commas, like the later columns of the agencies
         * statement.
         */
        public static final String TABLE_CREATE =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        _ID + " INTEGER PRIMARY KEY," +
                        COLUMN_NAME_NAME + " TEXT," +
                        COLUMN_NAME_LATITUDE + " DOUBLE," +
                        COLUMN_NAME_LONGITUDE + " DOUBLE," +
                        COLUMN_NAME_POSITION_STAMP + " BIGINT," +
                        COLUMN_NAME_RESPONSE_STAMP + " BIGINT," +
                        COLUMN_NAME_RESPONSE_ACTION + " TEXT," +
                        COLUMN_NAME_RESPONSE_ALERT_ID + " INTEGER," +
                        COLUMN_NAME_RESPONSE_AGENCY_ID + " TEXT," +
                        COLUMN_NAME_MEMBERSHIPS + " TEXT," +
                        COLUMN_NAME_POSITION_EXPIRATION + " BIGINT," +
                        COLUMN_NAME_IS_VEHICLE + " INTEGER " +
                        "," + COLUMN_NAME_UNIT + " TEXT " +
                        "," + COLUMN_NAME_BEARING + " DOUBLE " +
                        ")";
        public static final String TABLE_DELETE =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Each response row links an alert, a device and an agency by numeric id and records an action
     * string with a BIGINT timestamp.
     */
    public static abstract class Responses implements BaseColumns {
        public static final String TABLE_NAME = "responses";
        public static final String COLUMN_NAME_ACTION = "action";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
        public static final String COLUMN_NAME_ALERT_ID = "alert_id";
        public static final String COLUMN_NAME_DEVICE_ID = "device_id";
        public static final String COLUMN_NAME_AGENCY_ID = "agency_id";
        public static final String TABLE_CREATE =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        _ID + " INTEGER PRIMARY KEY," +
                        COLUMN_NAME_ACTION + " TEXT," +
                        COLUMN_NAME_TIMESTAMP + " BIGINT," +
                        COLUMN_NAME_ALERT_ID + " INTEGER," +
                        COLUMN_NAME_DEVICE_ID + " INTEGER," +
                        COLUMN_NAME_AGENCY_ID + " INTEGER" +
                        ")";
        public static final String TABLE_DELETE =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
