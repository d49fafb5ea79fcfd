/*
 * Immutable chatroom descriptor keyed by agency, subtype and subtype id, passed as a Parcel and
 * sorted by name. getId builds the room key. An agency room uses the agency id alone, while a page
 * group room joins all three parts with "|".
 */
package com.brilazo.app.model.type;

import android.os.Parcel;
import android.os.Parcelable;

public class Active911Chatroom implements Parcelable, Comparable<Active911Chatroom> {

    /**
     * Each constant carries the lowercase name used in room keys and returned by toString.
     */
    public enum ChatSubtype {
        AGENCY("agency"),
        PAGEGROUP("pagegroup")
        ;

        private String name;

        ChatSubtype(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return getName();
        }
    }

    public final int agencyId;
    public final ChatSubtype subtype;
    public final String subtypeId;
    public final String name;
    /**
     * Set from the constructor's isAuthorOnly argument.
     */
    public final boolean locked;

    public Active911Chatroom(int agencyId, ChatSubtype subtype, String subtypeId, String name, boolean isAuthorOnly) {
        this.agencyId = agencyId;
        this.subtype = subtype;
        this.subtypeId = subtypeId;
        this.name = name;
        this.locked = isAuthorOnly;
    }

    public String getId() {
        return getId(agencyId, subtype, subtypeId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(agencyId);
        dest.writeSerializable(subtype);
        dest.writeString(subtypeId);
        dest.writeString(name);
        // The boolean travels as 1 or 0; the reader treats any positive int as true.
        dest.writeInt(locked ? 1 : 0);
    }

    public static String getId(int agencyId, ChatSubtype subtype, String subtypeId) {
        if(subtype == ChatSubtype.AGENCY){
            return String.valueOf(agencyId);
        }
        // Example: agency 12, PAGEGROUP and subtype id "7" give "12|pagegroup|7", while AGENCY
        // with the same inputs gives "12". A null subtype throws here.
        return agencyId + "|" + subtype.getName() + "|" + subtypeId;
    }

    @Override
    public int compareTo(Active911Chatroom active911Chatroom) {
        // Orders names ignoring case, then breaks ties by case-sensitive order, so "alpha" and
        // "Alpha" still get a fixed order. A null name throws.
        int comparison = String.CASE_INSENSITIVE_ORDER.compare(name, active911Chatroom.name);
        if(comparison == 0){
            return name.compareTo(active911Chatroom.name);
        }
        return comparison;
    }

    public Active911Chatroom(Parcel in) {
        agencyId = in.readInt();
        subtype = (ChatSubtype) in.readSerializable();
        subtypeId = in.readString();
        name = in.readString();
        locked = in.readInt() > 0;
    }

    public static final Parcelable.Creator<Active911Chatroom> CREATOR = new Parcelable.Creator<Active911Chatroom>() {
        @Override
        public Active911Chatroom createFromParcel(Parcel parcel) {
            return new Active911Chatroom(parcel);
        }

        @Override
        public Active911Chatroom[] newArray(int i) {
            return new Active911Chatroom[i];
        }
    };
}
