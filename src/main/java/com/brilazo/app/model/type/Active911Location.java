/*
 * Immutable map location for an agency, with coordinates, icon settings, attached resources and an
 * optional expiry, passed as a Parcel. equals compares every field. writeToParcel and the Parcel
 * constructor must keep the same field order, and the parcel uses -1 to stand for a missing
 * expiry.
 */
package com.brilazo.app.model.type;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Objects;

public class Active911Location implements Parcelable {
    public final int id, agency_id;
    public final String name, description;
    public final float latitude, longitude;
    /**
     * Boxed so that "no expiry" can be held as null.
     */
    public final Long expiration_timestamp;
    public final String icon_color, icon_filename;
    public final List<Active911Resource> resources;

    public Active911Location(int id, int agencyId, String name, String description, float latitude, float longitude, String icon_color, String icon_filename, List<Active911Resource> resources, Long expiration_timestamp) {
        this.id = id;
        this.agency_id = agencyId;
        this.name = name;
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
        this.icon_color = icon_color;
        this.icon_filename = icon_filename;
        this.resources = resources;
        this.expiration_timestamp = expiration_timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof Active911Location) {
            Active911Location location = (Active911Location)obj;
            // The other location's strings and resource list are dereferenced, so a null among
            // them throws. Latitude and longitude use exact float equality.
            return location.id == id
                    && location.agency_id == agency_id
                    && location.name.equals(name)
                    && location.description.equals(description)
                    && location.latitude == latitude
                    && location.longitude == longitude
                    && location.icon_color.equals(icon_color)
                    && location.icon_filename.equals(icon_filename)
                    && location.resources.containsAll(resources)
                    && Objects.equals(location.expiration_timestamp, expiration_timestamp);
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(agency_id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
        dest.writeString(icon_color);
        dest.writeString(icon_filename);
        dest.writeTypedList(resources);
        // A null expiry is written as -1, so a real expiry of -1 would read back as null.
        dest.writeLong(expiration_timestamp == null ? -1 : expiration_timestamp);
    }

    public Active911Location(Parcel in) {
        id = in.readInt();
        agency_id = in.readInt();
        name = in.readString();
        description = in.readString();
        latitude = in.readFloat();
        longitude = in.readFloat();
        icon_color = in.readString();
        icon_filename = in.readString();
        // The typed list is read at the same position writeTypedList used.
        resources = in.createTypedArrayList(Active911Resource.CREATOR);

        long timestamp = in.readLong();
        expiration_timestamp = timestamp == -1 ? null : timestamp;
    }

    public static final Parcelable.Creator<Active911Location> CREATOR = new Parcelable.Creator<Active911Location>() {
        @Override
        public Active911Location createFromParcel(Parcel parcel) {
            return new Active911Location(parcel);
        }

        @Override
        public Active911Location[] newArray(int i) {
            return new Active911Location[i];
        }
    };
}
