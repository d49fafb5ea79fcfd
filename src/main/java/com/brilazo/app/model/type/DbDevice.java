/*
 * Holds one device's latest name, position, bearing, response and per-agency memberships as a
 * database record with final fields. getContentValues turns it into column values for a full
 * write, and diff returns only the columns a newer read changed. Every update method builds a
 * fresh DbDevice from this one's fields plus the new values, so the constructor's sort of
 * memberships by descending agency id runs again each time. Membership lookups, the agency device
 * name and the response string read that sorted list or the alert model. isExpired and
 * isResponding compare stored millisecond timestamps with the current clock.
 */
package com.brilazo.app.model.type;

import android.content.ContentValues;

import com.brilazo.app.model.database.DbBaseAdapter;
import com.brilazo.app.shared.Active911Application;
import com.brilazo.app.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Ordered by id through compareTo and equal by id alone, so two reads of the same device are equal
 * even when their positions or responses differ.
 */
public class DbDevice extends DbBaseAdapter.Record implements Comparable<DbDevice> {
    public static final String TAG = "DbDevice";
    public final String name;
    public final double latitude;
    public final double longitude;
    public final double bearing;
    public final long position_timestamp;
    public final int response_agency_id;
    public final int response_alert_id;
    public final boolean is_vehicle;
    public final String response_action;
    public final long response_timestamp;
    public final Unit unit;
    public final long position_expiration;
    /**
     * Kept sorted by agency id, highest first, and handed out only as a copy through
     * getMemberships.
     */
    private final List<Membership> memberships;

    /**
     * Placeholder device known only by id: empty name and action, -1 alert and agency ids, zero
     * position and timestamps, bearing 90, no unit and no memberships; its zero
     * position_expiration makes isExpired true.
     */
    public DbDevice(
            int id) {
        super(id);
        this.name = "";
        this.response_timestamp = 0L;
        this.response_alert_id = -1;
        this.response_agency_id = -1;
        this.response_action = "";
        this.latitude = 0.0;
        this.longitude = 0.0;
        this.bearing = 90L;
        this.position_timestamp = 0L;
        this.memberships = new ArrayList<>();
        this.position_expiration = 0L;
        this.is_vehicle = false;
        this.unit = null;
    }

    /**
     * The memberships list passed in is sorted in place and stored without copying, so the
     * caller's list is reordered and must not be null; the update methods pass a copy taken from
     * getMemberships.
     */
    public DbDevice(int id, String name, long response_timestamp, int response_alert_id,
                    int response_agency_id, String response_action, double latitude,
                    double longitude, double bearing, long position_timestamp,
                    List<Membership> memberships, long position_expiration, boolean is_vehicle, Unit unit) {
        super(id);
        this.name = name;
        this.response_timestamp = response_timestamp;
        this.response_alert_id = response_alert_id;
        this.response_agency_id = response_agency_id;
        this.response_action = response_action;
        this.latitude = latitude;
        this.longitude = longitude;
        this.bearing = bearing;
        this.position_timestamp = position_timestamp;
        this.is_vehicle = is_vehicle;
        this.unit = unit;

        // Sort memberships by agency id, highest first
        Collections.sort(memberships, new Comparator<Membership>() {
            @Override
            public int compare(final Membership object1, final Membership object2) {
                // Subtracting the first id from the second gives descending order, so agency ids
                // 3, 7, 5 become 7, 5, 3.
                return object2.agency_id - object1.agency_id;
            }
        });

        this.memberships = memberships;
        this.position_expiration = position_expiration;
    }

    /**
     * Compares this stored row with a newer read of the same device and returns only the changed
     * columns, holding newRead's values; an empty result means nothing needs updating.
     */
    @Override
    public ContentValues diff(DbBaseAdapter.Record record) {
        // The argument must be a DbDevice or this cast throws ClassCastException.
        DbDevice newRead = (DbDevice)  record;

        ContentValues diffs = new ContentValues();

        // A null name in the new read is skipped, so it never clears the stored name.
        if (newRead.name != null && !newRead.name.equals(this.name))
            diffs.put("name", newRead.name);
        if (newRead.response_timestamp != this.response_timestamp)
            diffs.put("response_stamp", newRead.response_timestamp);
        if (newRead.response_alert_id != this.response_alert_id)
            diffs.put("response_alert_id", newRead.response_alert_id);
        if (newRead.response_agency_id != this.response_agency_id)
            diffs.put("response_agency_id", newRead.response_agency_id);
        // Both sides are compared with the alert title prefix applied when their alert is known,
        // while the column receives the bare response_action.
        if (!Objects.equals(newRead.getResponseString(), this.getResponseString()))
            diffs.put("response_string", newRead.response_action);
        if (newRead.latitude != this.latitude)
            diffs.put("latitude", newRead.latitude);
        if (newRead.longitude != this.longitude)
            diffs.put("longitude", newRead.longitude);
        if (newRead.position_timestamp != this.position_timestamp)
            diffs.put("position_stamp", newRead.position_timestamp);

        // Memberships compare by their JSON text, and both lists are kept sorted, so the same
        // memberships in a different order do not count as a change.
        if (newRead.getMemberships() != null && !JsonUtil.serializeList(newRead.getMemberships())
               .equals(JsonUtil.serializeList(this.getMemberships())))
            diffs.put("memberships", JsonUtil.serializeList(newRead.getMemberships()));

        if (newRead.position_expiration != this.position_expiration)
            diffs.put("position_expiration", newRead.position_expiration);
        if (newRead.is_vehicle != this.is_vehicle)
            diffs.put("is_vehicle", newRead.is_vehicle);
        // A unit change is written when exactly one side has a unit, or both do and their
        // serialized forms differ; two null units count as equal, and going from a unit to none
        // writes the serialization of null.
        if ((newRead.unit != null ||  this.unit != null) && (newRead.unit == null || this.unit == null || !Objects.equals(JsonUtil.serializeUnit(newRead.unit), JsonUtil.serializeUnit(this.unit))))
            diffs.put("unit", JsonUtil.serializeUnit(newRead.unit));
        if (newRead.bearing != this.bearing)
            diffs.put("bearing", newRead.bearing);

        return diffs;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DbDevice))
            return false;
        return this.id == ((DbDevice)o).id;
    }

    /**
     * Get agency-defined device name, for the supplied agency id.
     */
    public String getAgencyDeviceName(int agencyId) {
        // Falls back to the device name only when there are no memberships at all, since
        // getMembershipByAgency otherwise returns the first membership; a matching membership with
        // a null agency_device_name yields null.
        String result = name;
        Membership membership = getMembershipByAgency(agencyId);
        if (membership != null)
            result = membership.agency_device_name;
        return result;
    }

    /**
     * Full row for an insert, keyed by the same column names diff uses plus _id; memberships and
     * unit are stored as JSON text and is_vehicle as 1 or 0.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id);

        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("name", name);
        values.put("response_stamp", response_timestamp);
        values.put("response_alert_id", response_alert_id);
        values.put("response_agency_id", response_agency_id);
        values.put("response_string", response_action);

        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("position_stamp", position_timestamp);
        values.put("memberships", JsonUtil.serializeList(getMemberships()));
        values.put("position_expiration", position_expiration);
        values.put("is_vehicle", is_vehicle ? 1 : 0);
        values.put("unit", JsonUtil.serializeUnit(unit));
        values.put("bearing", bearing);

        return values;
    }

    /**
     * Gets latest metadata for a device, for specified agency
     *
     * @param agencyId Agency for membership (if 0 or less, return membership for lowest agency id)
     *
     * If membership for a given agency is not found, will return first found membership.
     */
    public Membership getMembershipByAgency(int agencyId) {
        // Zero or negative means the smallest agency id among the memberships, so ids 7, 5, 3 give
        // 3; with no memberships agencyId stays Integer.MAX_VALUE and the search below returns
        // null.
        if (agencyId <= 0) {
            agencyId = Integer.MAX_VALUE;
            for (Membership membership : getMemberships()) {
                if (membership.agency_id < agencyId)
                    agencyId = membership.agency_id;
            }
        }

        List<Membership> memberships = getMemberships();
        // The default is the first membership, which after the constructor's sort has the highest
        // agency id: asking for agency 9 among 7, 5, 3 returns agency 7's membership.
        Membership result = memberships.isEmpty() ? null : memberships.get(0);
        for (Membership membership : memberships) {
            if (membership.agency_id == agencyId) {
                result = membership;
                break;
            }
        }
        return result;
    }

    public List<Membership> getMemberships() {
        return new ArrayList<>(memberships); // Make sure caller can't modify
    }

    /**
     * Gets latest response string for device.
     *
     * Prefixes the alert title if the alert is available.
     */
    public String getResponseString() {
        String result = response_action;
        // The alert is looked up through the application model on every call, so the result can
        // change as alerts load even though this record does not.
        DbAlert alert = Active911Application.getModel().getAlert(response_alert_id);
        if (alert != null)
            result = alert.title + ": " + response_action;
        return result;
    }

    public Boolean isExpired() {
        // True once the current time in milliseconds passes position_expiration; the Boolean
        // returned is boxed but never null.
        long now_ms = new Date().getTime();
        return now_ms > position_expiration;
    }

    public boolean isResponding() {
        // Not responding if not responded at all
        if (this.response_timestamp <= 0)
            return false;

        // Otherwise, not responding if hasn't responded in the last 4 hours
        long four_hours_in_millis = 1000 * 60 * 60 * 4;
        // Four hours is 14,400,000 ms, small enough for the int multiplication above not to
        // overflow before it widens to long.
        long now_ms = System.currentTimeMillis();
        // A response 3 hours ago counts as responding and one 5 hours ago does not; a timestamp in
        // the future also counts.
        if (this.response_timestamp > now_ms - four_hours_in_millis)
            return true;
        return false;
    }

    /**
     * Replaces every membership for agency_id with a copy carrying the new assignment fields and
     * keeps the others; set does not change the list size, so calling it inside the for-each does
     * not throw ConcurrentModificationException, and with no match the memberships stay the same.
     */
    public DbDevice updateAssignment(int agency_id, String assignment_id, boolean assignment_override) {
        List<Membership> newMemberships = getMemberships();
        int agencyIndex = 0;

        for (Membership membership : newMemberships) {
            if (membership.agency_id == agency_id)
                newMemberships.set(agencyIndex, new Membership(agency_id, membership.icon_color,
                        membership.icon_filename, assignment_id, assignment_override, membership.agency_device_name, membership.member_uuid));
            // Incremented for every element, matched or not, so it stays the index of the current
            // membership.
            agencyIndex++;
        }

        return new DbDevice(this.id, this.name, this.response_timestamp, this.response_alert_id,
                this.response_agency_id, this.response_action, this.latitude, this.longitude, this.bearing, this.position_timestamp, newMemberships, this.position_expiration, this.is_vehicle, this.unit);
    }

    /**
     * Returns a copy with only the bearing replaced, leaving this device unchanged.
     */
    public DbDevice updateBearing(double bearing) {
        return new DbDevice(this.id, this.name, this.response_timestamp, this.response_alert_id,
                this.response_agency_id, this.response_action, this.latitude, this.longitude, bearing, this.position_timestamp, getMemberships(), this.position_expiration, this.is_vehicle, this.unit);
    }

    /**
     * Update device position
     *
     * @param latitude  New latitude
     * @param longitude New longitude
     * @param position_timestamp New position timestamp
     * @param position_expiration  New expiration
     * @return New, updated device
     */
    public DbDevice updatePosition(float latitude, float longitude, long position_timestamp, long position_expiration) {
        // The float arguments widen to double, so the new coordinates carry only float precision.
        return new DbDevice(this.id, this.name, this.response_timestamp, this.response_alert_id,
                this.response_agency_id, this.response_action,
                latitude, longitude, this.bearing, position_timestamp, getMemberships(), position_expiration, this.is_vehicle, this.unit);
    }

    /**
     * Update device response
     *
     * @param response_timestamp New timestamp
     * @param response_alert_id  New alert id
     * @param response_agency_id New alert agency id
     * @param response_string    New response string
     * @return New, updated device
     */
    public DbDevice updateResponse(long response_timestamp, int response_alert_id, int response_agency_id, String response_string) {
        // response_string becomes response_action on the new device, and the memberships are
        // passed as a fresh copy so the two devices do not share a list.
        return new DbDevice(this.id, this.name, response_timestamp, response_alert_id,
                response_agency_id, response_string,
                this.latitude, this.longitude, this.bearing, this.position_timestamp,
                getMemberships(), this.position_expiration, this.is_vehicle, this.unit);
    }

    @Override
    public int compareTo(DbDevice other) {
        // Orders by ascending id, consistent with equals, which also uses only id.
        return this.id - other.id;
    }

    /**
     * Per-agency settings of a device: icon, assignment and the name that agency uses for it,
     * looked up by agency_id.
     */
    public static class Membership {
        public final int agency_id;
        public final String icon_color;
        public final String icon_filename;
        public final String assignment_id;
        public final boolean assignment_override;
        public final String agency_device_name;
        public final String member_uuid;

        public Membership(int agency_id, String icon_color, String icon_filename,
                          String assignment_id, boolean assignment_override, String agency_device_name, String member_uuid) {
            this.agency_id = agency_id;
            this.icon_color = icon_color;
            this.icon_filename = icon_filename;
            this.assignment_id = assignment_id;
            this.assignment_override = assignment_override;
            this.agency_device_name = agency_device_name;
            this.member_uuid = member_uuid;
        }
    }

    /**
     * Stored as a whole through JsonUtil.serializeUnit in the unit column, and compared in diff
     * through that serialized text.
     */
    public static class Unit {
        public final String icon;
        public final String service_status;
        public final String life_support_level;
        public final boolean lsl_supported;

        public Unit(String icon, String service_status, String life_support_level,
                    boolean lsl_supported) {
            this.icon = icon;
            this.service_status = service_status;
            this.life_support_level = life_support_level;
            this.lsl_supported = lsl_supported;
        }
    }
}
