/*
 * Holds an alert id and its event log, built from a parsed JSON map, passed between components as
 * a Parcel, and rendered as a plain-text email. fromJson looks up the alert and each event's
 * device in the singleton to fill in device names. getFormattedEmail reads the singleton again and
 * walks the events in list order. It needs the alert, this device and a non-null event list to be
 * present, or it throws.
 */
package com.brilazo.app.model.type;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.shared.Active911Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Active911AlertReport implements Parcelable {
    private int alertId;
    private ArrayList<Active911Event> events;

    public Active911AlertReport() {
    }

    public int getAlertId() {
        return alertId;
    }

    public void setAlertId(int value) {
        alertId = value;
    }

    public ArrayList<Active911Event> getEvents() {
        return events;
    }

    public void setEvents(ArrayList<Active911Event> value) {
        events = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor's read order: the id, then the typed event
        // list.
        dest.writeInt(alertId);
        dest.writeTypedList(events);
    }

    public Active911AlertReport(Parcel in) {
        alertId = in.readInt();
        // Rebuilds each event through its CREATOR; a list written as null reads back as null.
        events = in.createTypedArrayList(Active911Event.CREATOR);
    }

    public static final Parcelable.Creator<Active911AlertReport> CREATOR = new Parcelable.Creator<Active911AlertReport>() {
        @Override
        public Active911AlertReport createFromParcel(Parcel parcel) {
            return new Active911AlertReport(parcel);
        }

        @Override
        public Active911AlertReport[] newArray(int i) {
            return new Active911AlertReport[i];
        }
    };

    public static Active911AlertReport fromJson(HashMap<String,Object> json) {
        Active911AlertReport result = new Active911AlertReport();

        Active911Singleton singleton = Active911Singleton.getInstance();
        DbAlert alert;
        try {
            // Any failure in this block lands in the catch and makes the whole report null rather
            // than partial. Examples are a missing "alert_id" being unboxed, a value of the wrong
            // type, or a missing "events" list.
            result.alertId = (int) json.get("alert_id");
            // If the alert is unknown, the first event with a known device throws on agency_id, so
            // the report becomes null.
            alert = singleton.getAlert(result.alertId);

            List<Map<String, Object>> eventsJson = (List<Map<String, Object>>) json.get("events");
            result.events = new ArrayList<>();
            for (Map<String, Object> eventJson : eventsJson) {
                Active911Event event = Active911Event.fromJson(eventJson);
                // Events whose own parsing failed come back null and are dropped without notice.
                if (event != null) {
                    DbDevice device = singleton.getDevice(event.getDeviceId());
                    // The per-agency name for the alert's agency wins over the device's plain
                    // name. An unknown device leaves deviceName null, so its email log line has no
                    // device part.
                    if (device != null) {
                        String changedName = device.getAgencyDeviceName(alert.agency_id);
                        if (changedName != null) {
                            event.setDeviceName(changedName);
                        } else {
                            event.setDeviceName(device.name);
                        }
                    }
                    result.events.add(event);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Callers of fromJson must handle a null result.
            result = null;
        }

        return result;
    }

    public String getFormattedEmail() {
        Active911Singleton singleton = Active911Singleton.getInstance();
        DbDevice myDevice = singleton.getDevice(Active911Application.getMyDeviceId());
        DbAlert alert = singleton.getAlert(alertId);
        String myName = myDevice.getAgencyDeviceName(alert.agency_id);
        // Names this device by its agency name when set, else by its plain name; every line ends
        // with CRLF.
        String email = "Report generated on " + (myName != null ? myName : myDevice.name) + " using Active911\r\n\r\n";
        email += "--------------- Alert ---------------\r\n";
        email += "Title:\t" + alert.title + "\r\n";
        email += "Address:\t" + alert.address + "\r\n";
        email += "City:\t" + alert.city + "\r\n";
        // The Source line appears only when the alert's additional data has a "source" key.
        if (alert.additionalData.containsKey("source")) {
            email += "Source\t" + alert.additionalData.get("source") + "\r\n";
        }
        email += "Date:\t" + alert.received.toString() + "\r\n";
        email += "Active911 #:\t" + alert.id + "\r\n\r\n";
        email += "-------------- Details --------------\r\n";
        email += alert.message + "\r\n\r\n";
        email += "--------------- Log ---------------\r\n";
        // Each event becomes one line of time, action and, when known, the device name, all joined
        // by ", ".
        for (int i = 0; i < events.size(); i++) {
            Active911Event event = events.get(i);
            String log = event.getEventTimeString();
            String device = "";
            if (event.getDeviceName() != null) {
                device = ", " + event.getDeviceName();
            }
            log += ", " + event.getActionString() + device;
            log += "\r\n";
            email += log;
        }
        return email;
    }
}
