/*
 * Records analytics events through the Mixpanel SDK and holds them in a queue until an API client
 * exists. Each public send method builds a property map and passes it to queueMixpanelEvent, which
 * drops the event while the instance is anonymous (unless the event is marked always-send), adds
 * the title, agency and device properties, queues it, and tries to drain the queue. Nothing is
 * delivered until init has created the client. init reads the stored user, UUID, hardware ID and
 * region, identifies the user, and then drains any events that have built up.
 */
package com.brilazo.app.util;

import android.content.Context;
import android.util.TypedValue;

import com.brilazo.app.R;
import com.brilazo.app.model.type.DbAlert;
import com.brilazo.app.shared.Active911Application;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelUtil {
    private MixpanelAPI api = null;
    private final Queue<Map<String, String>> eventQueue = new LinkedList<>();
    private int userId = -1;
    private String userUUID = "";
    /**
     * Starts true and is set false only in init's first branch. Until then, events sent with
     * alwaysSend false are discarded, not queued.
     */
    private boolean anonymous = true;
    private String hardwareId = "";
    /**
     * Empty for region "US", otherwise the lowercase region code. It is prepended to identify IDs
     * and to numeric agency IDs, so region "CA" with agency "42" becomes "ca42".
     */
    private String prefix = "";

    /**
     * The caller's map is modified in place. The title rides along under "event_title" until
     * sendMixpanelEvents strips it off.
     */
    private void queueMixpanelEvent(final String title, Map<String, String> properties, boolean alwaysSend) {
        if (anonymous && !alwaysSend) {
            return;
        }

        if (properties == null) {
            properties = new HashMap<>();
        }

        properties.put("event_title", title);

        // "Agency ID" keeps the raw value. "agency" is prefixed only when it has no "-", so a
        // value that already carries a dash is not prefixed twice.
        if (properties.containsKey("agency")) {
            final String agencyId = properties.get("agency");
            properties.put("Agency ID", agencyId);
            if (agencyId != null && !agencyId.contains("-")) {
                properties.put("agency", prefix + agencyId);
            }
        }

        properties.put("Device ID", String.valueOf(Active911Application.getMyDeviceId()));

        eventQueue.offer(properties);

        sendMixpanelEvents();
    }

    private void sendMixpanelEvents() {
        if (api == null) {
            return;
        }

        // Every queued map is removed whether it is tracked, skipped because of opt-out, or
        // skipped on a JSON error, so skipped events are lost, not retried.
        while (!eventQueue.isEmpty()) {
            final Map<String, String> properties = eventQueue.poll();
            if (properties == null) {
                continue;
            }

            // The title is removed so it becomes the event name, not one of the sent properties.
            final String title = properties.get("event_title");
            properties.remove("event_title");

            final JSONObject jsonProperties = new JSONObject();
            try {
                for (Map.Entry<String, String> entry : properties.entrySet()) {
                    jsonProperties.put(entry.getKey(), entry.getValue());
                }
                if (api.hasOptedOutTracking()) {
                    continue;
                }
                api.track(title, jsonProperties);
            } catch (JSONException e) {
                continue;
            }
        }
        // Runs after every drain, including when the queue was already empty.
        api.flush();
    }

    /**
     * Stores the ID for a later init. The client is told immediately only if it already exists.
     */
    public void identifyUser(final int userId) {
        this.userId = userId;
        if (api != null) {
            api.identify(prefix + userId);
        }
    }

    /**
     * Can be called repeatedly. UUID and hardware ID are fetched only while empty, and the region
     * prefix is recomputed on every call.
     */
    public void init(final Context context) {
        final int storedUserId = Active911Application.getUserID();
        if (storedUserId >= 0) {
            this.userId = storedUserId;
            // A stored user ID of exactly 0 discards all pending events before they can be sent.
            if (storedUserId == 0) {
                eventQueue.clear();
            }
        }
        if (userUUID.equals("")) {
            userUUID = Active911Application.getUserUUID();
        }
        if (hardwareId.equals("")) {
            hardwareId = Active911Application.getHardwareId();
        }

        final String regionCode = Active911Application.getRegionCode();
        prefix = regionCode.equals("US") ? "" : regionCode.toLowerCase();

        // Runs while still anonymous once a user ID of at least 1 or a UUID is known. With only a
        // UUID, the super properties are set but no identify call is made. After anonymous turns
        // false, later calls skip both branches.
        if (anonymous && (userId >= 1 || !userUUID.equals(""))) {
            api = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token), false);

            final JSONObject properties = new JSONObject();

            try {
                properties.put("Client", "Android");
                properties.put("App Version", "1.15.0.606");
                properties.put("User ID", userId);
            } catch (JSONException e) {
            }
            api.registerSuperProperties(properties);

            if (userId >= 1) {
                api.identify(prefix + userId);
            }

            anonymous = false;
        } else if (api == null) {
            api = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token), false);

            final JSONObject properties = new JSONObject();

            try {
                properties.put("Client", "Android");
                properties.put("App Version", "1.15.0.606");
            } catch (JSONException e) {
            }
            api.registerSuperProperties(properties);

            api.identify(prefix + hardwareId);
        }

        sendMixpanelEvents();
    }

    public void sendCustomMixpanelEvent(String event, HashMap<String, String> params) {
        queueMixpanelEvent(event, params, false);
    }

    /**
     * "Open From" follows a fixed priority: list item, then notification, then unit marker, then
     * person marker, else "Automatic". Alert views are sent even when anonymous.
     */
    public void sendMixpanelAlertViewedEvent(DbAlert alert, boolean listItem, boolean notification, boolean personAlert, boolean unitAlert, final Context context) {
        if (alert == null)
            return;

        final HashMap<String, String> properties = new HashMap<>();
        properties.put("Alert ID", String.valueOf(alert.id));
        properties.put("agency", String.valueOf(alert.agency_id));
        properties.put("Open From", (listItem) ? "AlertList" :
                ((notification) ? "Notification" :
                        ((unitAlert) ? "UnitMapMarker" :
                                ((personAlert) ? "PersonMapMarker" : "Automatic"))));

        final TypedValue theme = new TypedValue();
        // Reads the string value of the current theme's themeName attribute.
        context.getTheme().resolveAttribute(R.attr.themeName, theme, true);
        properties.put("Theme", theme.string.toString());

        queueMixpanelEvent("Alert/Alerting/Alerts/Viewed", properties, true);
    }

    public void sendMixpanelAppClosedEvent() {
        queueMixpanelEvent("ActiveAlert Application Closed", null, false);
    }

    public void sendMixpanelAppOpenedEvent() {
        queueMixpanelEvent("ActiveAlert Application Opened", null, false);
    }

    public void sendMixpanelLoginFailureEvent() {
        // Login failure, logout and both migration events pass alwaysSend true, so they are queued
        // even before a user is known.
        queueMixpanelEvent("login_failure", null, true);
    }

    public void sendMixpanelLoginSuccessEvent() {
        queueMixpanelEvent("login_success", null, false);
    }

    public void sendMixpanelLogoutEvent() {
        queueMixpanelEvent("logout_client", null, true);
    }

    public void sendMixpanelMigrationBannerTappedEvent(String id, String via) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_alert_id", id);
        params.put("source", via);
        queueMixpanelEvent("In-app migration banner tapped", params, true);
    }

    public void sendMixpanelMigrationTappedEvent(String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_alert_id", id);
        queueMixpanelEvent("migration_push_opened", params, true);
    }

    public void sendMixpanelNewTokenEvent() {
        queueMixpanelEvent("Device Messaging Token Updated", null, false);
    }

    public void sendMixpanelReregisteredEvent() {
        queueMixpanelEvent("Android Forced Reregistration", null, false);
    }
}
