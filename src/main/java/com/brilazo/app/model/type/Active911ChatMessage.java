/*
 * Immutable chat message tied to an agency, a sending device and a chatroom subtype, passed
 * between components as a Parcel. It has two notions of sameness. equals and hashCode ignore id
 * and timestamp and compare sender, text and room. match compares sender and text, ignores the
 * room, and accepts timestamps within 30 seconds of each other.
 */
package com.brilazo.app.model.type;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Active911ChatMessage implements Parcelable {

    public final String id;
    public final int agency_id;
    public final int device_id;
    public final Date timestamp;
    public final Active911Chatroom.ChatSubtype subtype;
    public final String subtype_id;
    public final String message;

    public Active911ChatMessage(String id, int agency_id, int device_id, Date timestamp, Active911Chatroom.ChatSubtype subtype, String subtype_id, String message) {
        this.id = id;
        this.agency_id = agency_id;
        this.device_id = device_id;
        this.timestamp = timestamp;
        this.subtype = subtype;
        this.subtype_id = subtype_id;
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(agency_id);
        dest.writeInt(device_id);
        // Date and the enum go in as Serializable, so the Parcel constructor must read them back
        // at this same position and cast them.
        dest.writeSerializable(timestamp);
        dest.writeSerializable(subtype);
        dest.writeString(subtype_id);
        dest.writeString(message);
    }

    public Active911ChatMessage(Parcel in) {
        id = in.readString();
        agency_id = in.readInt();
        device_id = in.readInt();
        timestamp = (Date) in.readSerializable();
        subtype = (Active911Chatroom.ChatSubtype) in.readSerializable();
        subtype_id = in.readString();
        message = in.readString();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof  Active911ChatMessage){
            Active911ChatMessage other = (Active911ChatMessage)obj;
            // A null message, subtype_id or subtype on the other object makes the two unequal,
            // even when this object's field is null too.
            if(agency_id == other.agency_id && other.message != null && other.message.equals(message) && device_id == other.device_id && other.subtype_id != null && other.subtype_id.equals(subtype_id) && other.subtype != null && other.subtype.equals(subtype)){
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes the five fields that equals compares, with 31 as the multiplier and 0 for null, so
        // equal messages hash alike.
        int result = agency_id;
        result = 31 * result + device_id;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (subtype_id != null ? subtype_id.hashCode() : 0);
        result = 31 * result + (subtype != null ? subtype.hashCode() : 0);
        return result;
    }

    public boolean match(Object obj) {
        if (obj instanceof Active911ChatMessage) {
            Active911ChatMessage other = (Active911ChatMessage) obj;
            // The window is open at both ends. With the other timestamp at 100000 ms, this one
            // must be above 70000 and below 130000, so exactly 30 seconds apart does not match. A
            // missing timestamp on either side never matches.
            if (agency_id == other.agency_id && device_id == other.device_id && other.message != null && other.message.equals(message) && other.timestamp != null && timestamp != null && other.timestamp.getTime() - 30000 < timestamp.getTime() && other.timestamp.getTime() + 30000 > timestamp.getTime()) {
                return true;
            }
        }
        return false;
    }

    public static final Parcelable.Creator<Active911ChatMessage> CREATOR = new Parcelable.Creator<Active911ChatMessage>() {
        @Override
        public Active911ChatMessage createFromParcel(Parcel parcel) {
            return new Active911ChatMessage(parcel);
        }

        @Override
        public Active911ChatMessage[] newArray(int i) {
            return new Active911ChatMessage[i];
        }
    };
}
