/*
 * DbAlert is a database record for one alert. It can be built from push-notification Intent
 * extras, from a Parcel, or from column values given either as typed values or as serialized
 * strings. It turns back into ContentValues as a full row (getContentValues) or as only the
 * changed columns (diff), and into a Parcel in the same field order the Parcel constructor reads.
 * The nested ExternalData holds building and event lists, stored as a Base64 Java-serialized
 * string and read back through a class-name allow-list. Building from a notification may also
 * replace the cached agency's response list or queue a request to fetch that agency.
 */
package com.brilazo.app.model.type;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;

import com.brilazo.app.api.Active911ApiService;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.model.database.DbBaseAdapter;
import com.brilazo.app.shared.Active911Application;
import com.brilazo.app.util.JsonUtil;
import com.brilazo.app.util.LocationUtil;
import com.brilazo.app.util.PermissionUtil;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every field is final, so a changed alert is a new instance; diff compares two instances to find
 * the columns that need updating.
 */
public class DbAlert extends DbBaseAdapter.Record implements Parcelable {

    /**
     * Serializable graph of a source, a creation date and buildings with their events; toString
     * and fromString round-trip it through Base64 text, and every class reachable from it must
     * appear in SERIALIZED_CLASSES.
     */
    public static class ExternalData implements Serializable {
        public String source;
        public Date created;
        public List<HoneywellBuilding> buildings;

        /**
         * Only these classes may be resolved while deserializing; a stream that reaches any other
         * class (for example a HashMap field added later) makes resolveClass throw, and fromString
         * then returns null.
         */
        private static final List<String> SERIALIZED_CLASSES = Arrays.asList(
                "com.brilazo.app.model.type.DbAlert$ExternalData",
                "com.brilazo.app.model.type.DbAlert$ExternalData$HoneywellBuilding",
                "com.brilazo.app.model.type.DbAlert$ExternalData$HoneywellEvent",
                "java.lang.Object",
                "java.lang.String",
                "java.util.Date",
                "java.util.ArrayList",
                "java.util.LinkedList",
                "java.util.Arrays$ArrayList",
                "java.util.Collections$EmptyList",
                "java.util.Collections$SingletonList",
                "java.util.Collections$UnmodifiableCollection",
                "java.util.Collections$UnmodifiableList",
                "java.util.Collections$UnmodifiableRandomAccessList"
        );

        /**
         * Reduces array descriptors to their element class, so
         * "[Lcom.brilazo.app.model.type.DbAlert$ExternalData$HoneywellBuilding;" is checked as
         * the plain class name. Primitive arrays such as "[B" reduce to "B", which is not listed
         * and is rejected.
         */
        private static boolean isSerializedClass(String name) {
            // Strips every leading bracket, so a two-dimensional array descriptor reduces the same
            // way as a one-dimensional one.
            while (name.startsWith("[")) {
                name = name.substring(1);
            }
            // Only object-array descriptors carry the L...; wrapper; a plain name such as
            // java.lang.String passes through unchanged.
            if (name.startsWith("L") && name.endsWith(";")) {
                name = name.substring(1, name.length() - 1);
            }
            return SERIALIZED_CLASSES.contains(name);
        }

        // Reads the Base64-encoded Java serialized form produced by toString()
        public static ExternalData fromString(String source) {
            // Null and empty both mean no external data; toString returns "" on failure and
            // writeToParcel writes "" when absent, so this is the matching read side.
            if ("".equals(source) || source == null) {
                return null;
            }

            try {
                // Flags 0 is Base64.DEFAULT, the same flags toString encodes with.
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(Base64.decode(source, 0));
                // The anonymous subclass checks each class descriptor before it is resolved,
                // rejecting unlisted names with InvalidClassException.
                ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!isSerializedClass(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Unexpected class in external data");
                        }
                        return super.resolveClass(desc);
                    }
                };
                // A stream whose root is another listed class, such as a String, fails this cast
                // with ClassCastException, which the catch below turns into null.
                ExternalData externalData = (ExternalData) objectInputStream.readObject();
                objectInputStream.close();
                return externalData;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public String toString() {
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
                // Writes the whole object graph, including each building's event list.
                objectOutputStream.writeObject(this);
                // DEFAULT flags insert line breaks into long output; fromString decodes with the
                // same flags.
                String encodedBytes = Base64.encodeToString(byteArrayOutputStream.toByteArray(), 0);
                objectOutputStream.close();
                return encodedBytes;
            } catch (Exception e) {
                e.printStackTrace();
                // An empty result is read back by fromString as null.
                return "";
            }
        }

        public static class HoneywellBuilding implements Serializable {
            public String street;
            public String city;
            public double latitude;
            public double longitude;

            public String name;
            public String contactNumber;
            public boolean exactMatch;

            public List<HoneywellEvent> events;

            /**
             * Wraps the given point and this building's coordinates as LatLng and leaves the
             * distance calculation to LocationUtil.
             */
            public float getDistanceFromLocation(double lat, double lng) {
                return  LocationUtil.getDistanceBetween(new LatLng(lat, lng), new LatLng(this.latitude, this.longitude));
            }
        }

        public static class HoneywellEvent implements Serializable {
            public String pointType;
            public String eventDescription;
            public String pointDescription;
            public String pointAddress;
            public String eventId;
            public String zoneLabel;
            public String eventTime;

            public Date getEventDate() {
                try {
                    // The pattern has no zone or fractional seconds, so the text is read in the
                    // formatter's default zone and any text that does not match gives null.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    return sdf.parse(eventTime);
                } catch (ParseException e) {
                    return null;
                }
            }
        }
    }

    private static final String TAG = "DbAlert";
    public final int agency_id;
    public final String title;
    public final String message;
    /**
     * Nullable: the notification constructor leaves it null, writeToParcel encodes null as -1, and
     * getContentValues stores it as null.
     */
    public final Boolean read;
    public final Date received;
    public final String place;
    public final String address;
    public final String city;
    public final String state;
    public final String country;
    public final Double latitude;
    public final Double longitude;
    /**
     * From a notification it holds only keys in ADDITIONAL_DATA_KEYS that were present; from a
     * Parcel or columns it is whatever JsonUtil rebuilt from the JSON text.
     */
    public final HashMap<String, String> additionalData;
    public final List<Integer> pagegroup_ids;
    public final Boolean non_emergency;
    public final ExternalData externalData;

    /**
     * Extras copied into additionalData when present; a missing extra is left out of the map
     * rather than stored as empty.
     */
    private static final List<String> ADDITIONAL_DATA_KEYS = Arrays.asList(
            "priority",
            "unit", "units",
            "source",
            "cad_code",
            "map_code",
            "cross_street",
            "external_data",
            "sound"
    );

    /**
     * agency_id, timestamp, lat and lon are parsed straight from string extras, so a missing or
     * non-numeric value throws; the text fields fall back to "" through getStringExtra.
     */
    public DbAlert(int _id, Intent notificationIntent) {
        super(_id);
        read = null;

        additionalData = new HashMap<>();

        agency_id = Integer.parseInt(notificationIntent.getStringExtra("agency_id"));
        Log.i(TAG, "Agency: " + agency_id);

        title = getStringExtra(notificationIntent, "description");
        Log.i(TAG, "Title: " + title);

        message = getStringExtra(notificationIntent, "details");
        Log.i(TAG, "Message: " + message);

        // The timestamp extra is in seconds; for example "90" becomes 90000 ms after the epoch.
        received = new Date(Long.parseLong(notificationIntent.getStringExtra("timestamp")) * 1000L);
        Log.i(TAG, "Received: " + received);

        place = getStringExtra(notificationIntent, "place");
        Log.i(TAG, "Place: " + place);
        address = getStringExtra(notificationIntent, "address");
        Log.i(TAG, "Address: " + address);
        city = getStringExtra(notificationIntent, "city");
        Log.i(TAG, "City: " + city);
        state = getStringExtra(notificationIntent, "state");
        Log.i(TAG, "State: " + state);
        country = getStringExtra(notificationIntent, "country");
        Log.i(TAG, "Country: " + country);

        latitude = Double.parseDouble(notificationIntent.getStringExtra("lat"));
        Log.i(TAG, "Latitude: " + latitude);
        longitude = Double.parseDouble(notificationIntent.getStringExtra("lon"));
        Log.i(TAG, "Longitude: " + longitude);

        String pgiStr = notificationIntent.getStringExtra("pagegroup_ids");
        String pgStr = notificationIntent.getStringExtra("pagegroups");
        // The list comes from the JSON text in the pagegroup_ids extra, parsed by JsonUtil.
        pagegroup_ids = JsonUtil.deserializePagegroups(
                notificationIntent.getStringExtra("pagegroup_ids"));
        // Read as a boolean extra that defaults to false when absent, so it is never null on this
        // path.
        non_emergency = notificationIntent.getBooleanExtra("non_emergency", false);
        Log.i(TAG, "Non-Emergency: " + non_emergency);

        // This must stay after agency_id is assigned, because updateAgencyResponses looks the
        // agency up by that id.
        if (notificationIntent.hasExtra("current_agency_responses")) {
            updateAgencyResponses(JsonUtil.deserializeResponseVocabulary(getStringExtra(notificationIntent, "current_agency_responses")));
        }

        for (String key : ADDITIONAL_DATA_KEYS) {
            String value = notificationIntent.getStringExtra(key);
            if (value != null) {
                additionalData.put(key, value);
                Log.i(TAG, key + ": " + value);
            }
        }

        // This path never fills externalData; an "external_data" extra stays as raw text in
        // additionalData, which is what getExternalLinks reads.
        externalData = null;
    }

    private ArrayList<String> getStringArrayListExtra(Intent intent, String key) {
        ArrayList<String> result = intent.getStringArrayListExtra(key);
        if (result != null) return result;
        return new ArrayList<>();
    }

    /**
     * Turns a missing extra into "", so the text fields are non-null and getSummaryString can call
     * equals and length on them.
     */
    private String getStringExtra(Intent intent, String key) {
        String result = intent.getStringExtra(key);
        if (result != null) return result;
        return "";
    }

    /**
     * A null list does nothing. Otherwise a known agency is rebuilt with every field copied and
     * only the responses replaced, then stored again through the model.
     */
    private void updateAgencyResponses(List<String> responses) {
        if (responses != null) {
            Active911Singleton model = Active911Application.getModel();
            DbAgency agency = model.getAgency(this.agency_id);
            if (agency != null) {
                // The storage or media read permission check result is passed on to putAgency.
                boolean isExternalStorageReadable = PermissionUtil.hasStorageOrMediaReadPermissions(
                        Active911Application.getInstance().getApplicationContext());
                agency = new DbAgency(
                        agency.id,
                        agency.title,
                        agency.ringtone,
                        agency.vibrate_pattern,
                        agency.shift,
                        agency.shift_lock,
                        responses,
                        agency.capabilities,

                        agency.chat_notification_sound,
                        agency.alert_notification_channel,
                        agency.responders_layer_enabled,
                        agency.units_layer_enabled,
                        agency.locations_layer_enabled,
                        agency.hidden_location_icons,

                        agency.default_pagegroup_id,
                        agency.override_silent_enabled,
                        agency.continuous_repaging_enabled,
                        agency.continuous_repaging_for_agencywide_enabled,

                        agency.agency_uuid,
                        agency.everyone_chat);
                // Replaces the cached agency with the copy that carries the new responses.
                model.putAgency(agency, false, isExternalStorageReadable);
            } else {
                // Agency not known yet: ask the API service to fetch it
                Intent getAgencyIntent = new Intent(Active911Application.getInstance(), Active911ApiService.class);
                // Only queues the fetch; the responses received with this alert are not applied in
                // this branch.
                getAgencyIntent.putExtra("Active911ApiServiceAction", "Get Agengy Data By Id Action");
                getAgencyIntent.putExtra("Agency ID", agency_id);
                Active911ApiService.enqueueWork(getAgencyIntent);
            }
        }
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parses additionalData's "external_data" as a JSON array of objects and returns the "links"
     * list of the first item that has one; for example, [{"a":1},{"links":[{"url":"x"}]}] returns
     * [{"url":"x"}]. Missing data, a parse error or no item with links gives an empty list.
     */
    public List<Map<String, String>> getExternalLinks() {
        Log.i(TAG, "Looking for External Links");
        List<Map<String, String>> links = new ArrayList<>();
        ObjectMapper objectMapper = new ObjectMapper();
        String aed = additionalData.get("external_data");
        Log.i(TAG, "External Data for alert " + id + ": " + aed);
        if (aed == null) {
            return links;
        }

        try {
            // Parsing with List.class makes Jackson return plain lists and maps, so the nested
            // values are cast unchecked.
            List<Map<String, Object>> externalDataList = objectMapper.readValue(aed, List.class);
            for (int i = 0; i < externalDataList.size(); i++) {
                Map<String, Object> externalDataItem = externalDataList.get(i);
                if (externalDataItem.containsKey("links")) {
                    Log.i(TAG, "Found a link in item " + i);
                    // Returns at the first match, so links in later items are ignored.
                    return (List<Map<String, String>>) externalDataItem.get("links");
                } else {
                    Log.i(TAG, "No links found in item " + i);
                }
            }

        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return links;
    }

    /**
     * Builds the lines "address, city, state", then place and date, then units, then message. For
     * example, address "1 Main", city "", state "OR", place "Gym" and date "9:00" give "1 Main,
     * OR\nGym; 9:00". address, city, place and message must be non-null.
     */
    public String getSummaryString(String stringDate, Context context) {
        String string = (!address.equals("") ? address + ", " : address)
                + (!city.equals("") ? city + ", " : city)
                + state;

        // A place longer than 50 characters is dropped from the summary, not shortened.
        if (!place.equals("") && place.length() <= 50) {
            string += "\n" + place + "; " + stringDate;
        } else {
            string += "\n" + stringDate;
        }

        String additionalDataUnits = additionalData.get("units");
        // When the key is absent, containsKey is false and stops the check before equals is called
        // on the null value.
        if (additionalData.containsKey("units") && !additionalDataUnits.equals("")) {
            if (additionalDataUnits.length() > 50) {
                // Keeps 49 characters plus an ellipsis, so a 60-character value becomes 50
                // characters.
                additionalDataUnits = additionalDataUnits.substring(0, 49) + "…";
            }
            string += "\n" + additionalDataUnits;
        }

        if (message.length() > 0)
            string += "\n" + message;
        return string;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order of writes here must match the Parcel constructor exactly; received, latitude,
        // longitude and non_emergency are unboxed and so must be non-null.
        out.writeInt(id);
        out.writeInt(agency_id);
        out.writeString(title);
        out.writeString(message);
        out.writeInt(read == null ? -1 : (read ? 1 : 0));
        out.writeLong(received.getTime());
        out.writeString(place);
        out.writeString(address);
        out.writeString(city);
        out.writeString(state);
        out.writeString(country);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        // The map and list travel as JSON text and are rebuilt with JsonUtil on the read side.
        out.writeString(JsonUtil.serializeMap(additionalData));
        out.writeString(JsonUtil.serializeList(pagegroup_ids));
        out.writeInt(non_emergency ? 1 : 0);
        // Absent external data is written as "", which fromString reads back as null.
        out.writeString(externalData != null ? externalData.toString() : "");
    }

    /**
     * Treats this record as the stored row and returns only the columns where o differs; any null
     * field in o is skipped, so diff never clears a column. o must be a DbAlert or the cast
     * throws.
     */
    public ContentValues diff(DbBaseAdapter.Record o) {
        DbAlert n = (DbAlert) o;
        ContentValues cv_new = new ContentValues();

        // agency_id is a primitive, so it is always compared.
        if (n.agency_id != agency_id) {
            cv_new.put("agency_id", n.agency_id);
        }
        if (n.title != null && !n.title.equals(title)) {
            cv_new.put("title", n.title);
        }
        if (n.message != null && !n.message.equals(message)) {
            cv_new.put("message", n.message);
        }
        if (n.read != null && !n.read.equals(read)) {
            cv_new.put("read", n.read);
        }
        if (n.received != null && n.received.getTime() != received.getTime()) {
            cv_new.put("received", n.received.getTime());
        }
        if (n.place != null && !n.place.equals(place)) {
            cv_new.put("place", n.place);
        }
        if (n.address != null && !n.address.equals(address)) {
            cv_new.put("address", n.address);
        }
        if (n.city != null && !n.city.equals(city)) {
            cv_new.put("city", n.city);
        }
        if (n.state != null && !n.state.equals(state)) {
            cv_new.put("state", n.state);
        }
        if (n.country != null && !n.country.equals(country)) {
            cv_new.put("country", n.country);
        }
        if (n.latitude != null && !n.latitude.equals(latitude)) {
            cv_new.put("latitude", n.latitude);
        }
        if (n.longitude != null && !n.longitude.equals(longitude)) {
            cv_new.put("longitude", n.longitude);
        }
        // Compares the serialized JSON text of both maps, the same form that gets stored.
        if (n.additionalData != null && !JsonUtil.serializeMap(n.additionalData).equals(JsonUtil.serializeMap(additionalData))) {
            cv_new.put("additional_data", JsonUtil.serializeMap(n.additionalData));
        }
        if (n.pagegroup_ids != null && !n.pagegroup_ids.equals(pagegroup_ids)) {
            cv_new.put("pagegroup_ids", JsonUtil.serializeList(n.pagegroup_ids));
        }

        if (n.non_emergency != null && !n.non_emergency.equals(non_emergency)) {
            cv_new.put("non_emergency", n.non_emergency);
        }

        if (n.externalData != null && !n.externalData.equals(externalData)) {
            // Stored as the Base64 serialized text, matching getContentValues.
            cv_new.put("external_data", n.externalData.toString());
        }

        return cv_new;
    }

    /**
     * Reads in exactly the order writeToParcel writes. read and non_emergency come back as
     * booleans from the 1/0 ints; a -1 read comes back as null.
     */
    public DbAlert(Parcel in) {
        // The id was written first, so it is read first for the super call.
        super(in.readInt());
        agency_id = in.readInt();
        title = in.readString();
        message = in.readString();
        int readFlag = in.readInt();
        read = readFlag < 0 ? null : readFlag > 0;
        received = new Date(in.readLong());
        place = in.readString();
        address = in.readString();
        city = in.readString();
        state = in.readString();
        country = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        additionalData = JsonUtil.deserializeMap(in.readString());
        pagegroup_ids = JsonUtil.deserializeList(in.readString());
        non_emergency = in.readInt() > 0;
        externalData = ExternalData.fromString(in.readString());
    }

    public ContentValues getContentValues() {
        ContentValues cv_new = new ContentValues();

        // Unlike diff, this produces the full row including _id.
        cv_new.put("_id", id);
        cv_new.put("agency_id", agency_id);
        cv_new.put("title", title);
        cv_new.put("message", message);
        // A null read from the notification path is stored as a null column value.
        cv_new.put("read", read);
        cv_new.put("received", received.getTime());
        cv_new.put("place", place);
        cv_new.put("address", address);
        cv_new.put("city", city);
        cv_new.put("state", state);
        cv_new.put("country", country);
        cv_new.put("latitude", latitude);
        cv_new.put("longitude", longitude);
        cv_new.put("additional_data", JsonUtil.serializeMap(additionalData));
        cv_new.put("pagegroup_ids", JsonUtil.serializeList(pagegroup_ids));
        cv_new.put("non_emergency", non_emergency);
        // When externalData is null the column is left out of the values entirely rather than put
        // as null.
        if (externalData != null) {
            cv_new.put("external_data", externalData.toString());
        }

        return cv_new;
    }

    /**
     * The primitive read, latitude and longitude are boxed here, so records built this way always
     * have them non-null; the map and list references are stored as given.
     */
    public DbAlert(int _id, int agency_id,
                   String title,
                   String message,
                   boolean read,
                   Date received,
                   String place,
                   String address,
                   String city,
                   String state,
                   String country,
                   double latitude,
                   double longitude,
                   HashMap<String, String> additional_data,
                   List<Integer> pagegroup_ids,
                   Boolean non_emergency,
                   ExternalData externalData) {
        super(_id);
        this.agency_id = agency_id;
        this.title = title;
        this.message = message;
        this.read = read;
        this.received = received;
        this.place = place;
        this.address = address;
        this.city = city;
        this.state = state;
        this.country = country;
        this.latitude = latitude;
        this.longitude = longitude;
        this.additionalData = additional_data;
        this.pagegroup_ids = pagegroup_ids;
        this.non_emergency = non_emergency;
        this.externalData = externalData;
    }

    /**
     * Takes the column texts in the form getContentValues writes them and rebuilds the map, list
     * and ExternalData; an empty or unreadable external data string gives null.
     */
    public DbAlert(int _id, int agency_id,
                   String title,
                   String message,
                   boolean read,
                   Date received,
                   String place,
                   String address,
                   String city,
                   String state,
                   String country,
                   double latitude,
                   double longitude,
                   String additional_data,
                   String pagegroup_ids,
                   Boolean non_emergency,
                   String externalData) {
        this(_id,
                agency_id,
                title,
                message,
                read,
                received,
                place,
                address,
                city,
                state,
                country,
                latitude,
                longitude,
                JsonUtil.deserializeMap(additional_data),
                JsonUtil.deserializeList(pagegroup_ids),
                non_emergency,
                ExternalData.fromString(externalData));
    }

    /**
     * Needed for Parcelable; each instance is rebuilt through the Parcel constructor.
     */
    public static final Parcelable.Creator<DbAlert> CREATOR
            = new Parcelable.Creator<DbAlert>() {
        public DbAlert createFromParcel(Parcel in) {
            return new DbAlert(in);
        }

        public DbAlert[] newArray(int size) {
            return new DbAlert[size];
        }
    };
}
