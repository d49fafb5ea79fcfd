/*
 * One entry in an alert's response log: a timestamp in seconds, an event type, the acting device
 * and an optional action type. fromJson fills it from a parsed JSON map, and the report sets the
 * device name afterwards. getEventTimeString and getActionString format it as text, and compareTo
 * sorts by time.
 */
package com.brilazo.app.model.type;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class Active911Event implements Parcelable, Comparable<Active911Event> {
    private int stamp;
    private String type;
    private int deviceId;
    private String deviceName;
    private String actionType;

    public Active911Event() {
    }

    public int getStamp() {
        return stamp;
    }

    public String getType() {
        return type;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getActionType() {
        return actionType;
    }

    public void setStamp(int value) {
        stamp = value;
    }

    public void setType(String value) {
        type = value;
    }

    public void setDeviceId(int value) {
        deviceId = value;
    }

    public void setDeviceName(String value) {
        deviceName = value;
    }

    public void setActionType(String value) {
        actionType = value;
    }

    public static final Parcelable.Creator<Active911Event> CREATOR = new Parcelable.Creator<Active911Event>() {
        @Override
        public Active911Event createFromParcel(Parcel parcel) {
            return new Active911Event(parcel);
        }

        @Override
        public Active911Event[] newArray(int i) {
            return new Active911Event[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor's reads.
        dest.writeInt(stamp);
        dest.writeString(type);
        dest.writeInt(deviceId);
        dest.writeString(deviceName);
        dest.writeString(actionType);
    }

    public Active911Event(Parcel in) {
        stamp = in.readInt();
        type = in.readString();
        deviceId = in.readInt();
        deviceName = in.readString();
        actionType = in.readString();
    }

    public static Active911Event fromJson(Map<String,Object> json) {
        Active911Event result = new Active911Event();

        try {
            // Each key is optional, and a field keeps its default when its key is absent. A
            // present key with a null or wrong-typed value, or a "device" map without "id",
            // throws, and the method returns null.
            if (json.containsKey("stamp"))
                result.stamp = (int) json.get("stamp");
            if (json.containsKey("action_type"))
                result.actionType = (String) json.get("action_type");
            if (json.containsKey("device")) {
                Map<String, Object> deviceJson = (Map<String, Object>) json.get("device");
                if (deviceJson != null) {
                    result.deviceId = (int) deviceJson.get("id");
                }
            }
            if (json.containsKey("type"))
                result.type = (String) json.get("type");
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public String getEventTimeString() {
        // stamp holds seconds; multiplying by 1000L widens to long first, so the millisecond
        // product cannot overflow int.
        Date date = new Date(stamp * 1000L);
        // Builds a new formatter on each call, using the default locale and time zone; it gives a
        // 12-hour clock with the AM/PM marker right after the seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ssa");
        return sdf.format(date);
    }

    public String getActionString() {
        // A null or empty action type falls back to the generic type, which may itself be null.
        if (actionType != null && !actionType.isEmpty()) {
            return actionType;
        } else {
            return type;
        }
    }

    @Override
    public int compareTo(Active911Event other) {
        // Earlier stamps sort first.
        return stamp - other.stamp;
    }
}
