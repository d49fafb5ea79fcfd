/*
 * Receives Firebase Cloud Messaging data messages and routes each one by its notification_type
 * entry. Before routing, onMessageReceived cancels the oldest untagged notification when more than
 * 23 are showing. Chat messages go to handleChatNotification, which finds the agency from the chat
 * subtype and may post a bell notification. Activecomms payloads are built into a notification on
 * a channel chosen by subscription, account payloads go to AccountNotificationUtil, and everything
 * else is handled as an alert keyed by a numeric id. onNewToken stores the new token and app
 * version in the default shared preferences, then asks the model to upload the token.
 */
package com.brilazo.app.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pelvivio.nyota.ActiveCommsNotificationUtil;
import com.brilazo.app.R;
import com.brilazo.app.account.AccountNotificationUtil;
import com.brilazo.app.alert_detail.AlertDialogActivity;
import com.brilazo.app.api.Active911Api;
import com.brilazo.app.api.Active911ApiService;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.model.type.Active911Chatroom;
import com.brilazo.app.model.type.DbAgency;
import com.brilazo.app.model.type.DbPagegroup;
import com.brilazo.app.settings.fragment.AdvancedSettingsFragment;
import com.brilazo.app.shared.Active911Application;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Service that handles parsing and delivery of Active911 firebase messages.
 */
public class A911FirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessService";

    /**
     * Returns the app version from the package name.
     */
    public static String getAppVersion(Context context) {
        // Reads the version name of the app's own package, so the not-found case is rethrown
        // unchecked and callers such as onNewToken get no fallback value.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            throw new RuntimeException("Could not get package name: " + ex);
        }
    }

    /**
     * Handles notifications for chat messages by playing the appropriate sound and displaying a notification.
     */
    private void handleChatNotification(Map<String, String> data) {
        try {
            Active911Singleton model = Active911Application.getModel();

            // The "payload" data entry is a JSON string that wraps a second "payload" object. A
            // missing key or bad JSON throws here and ends in the catch below.
            JSONObject notificationPayload = new JSONObject(data.get("payload"));
            JSONObject payload = notificationPayload.getJSONObject("payload");

            String subtype = payload.getString("subtype");
            String subtypeId = payload.getString("subtype_id");

            // Stays null when the subtype is neither AGENCY nor PAGEGROUP, or when the pagegroup
            // id is unknown, which leads to the warning branch.
            DbAgency agency = null;

            if (subtype.equals(Active911Chatroom.ChatSubtype.AGENCY.getName())) {
                agency = model.getAgency(Integer.parseInt(subtypeId));
            } else if (subtype.equals(Active911Chatroom.ChatSubtype.PAGEGROUP.getName())) {
                // A pagegroup chat reaches its agency through the pagegroup's agency_id, while an
                // agency chat uses subtype_id directly.
                DbPagegroup pagegroup = model.getPagegroup(Integer.parseInt(subtypeId));

                if (pagegroup != null) {
                    agency = model.getAgency(pagegroup.agency_id);
                }
            }

            // Only show a notification when backgrounded, for messages from other devices,
            // and if the chat notification sound is "alertbell"
            if (agency != null) {
                String chatNotificationSound = agency.chat_notification_sound;
				
				if (Active911Application.appIsBackgrounded) {
					// A non-numeric device_id throws NumberFormatException, which the catch below
					// logs, and nothing is posted.
					if (Integer.parseInt(payload.getString("device_id")) != Active911Application.getMyDeviceId()) {
						if (chatNotificationSound.equals("alertbell")) {
							// Posts under id -1, the same id the non-alert branch of
							// onMessageReceived uses. The ringtone is triggered only when
							// trigger_ringtone is exactly "true".
							NotificationUtils.sendNonAlertNotification(-1, data.get("description") + ": " + payload.getString("message"), "true".equals(data.get("trigger_ringtone")), "bell");
						}
					}
				}				
            } else {
                Log.w(TAG, "Could not get a ringtone for this chat subtype and subtype_id (" + subtype + " - " + subtypeId + ")");
            }
        } catch (Exception ex) {
            // Any parse or lookup failure drops the chat notification after logging it.
            Log.e(TAG, "Failed to handle chat notification", ex);
            return;
        }
    }

    @Override
    /**
     * Called when a message is received.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        // get the context
        Context context = getApplicationContext();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // get list of active notifications
        StatusBarNotification[] notifications = notificationManager.getActiveNotifications();

        // get a list of active notifications that are *not* tagged
        List<StatusBarNotification> untaggedActiveNotifications = Arrays
                .stream(notifications)
                .filter(notification -> notification.getTag() == null)
                .collect(Collectors.toList());

        // if there are more than 23 active notifications, remove the oldest untagged one to save capacity
        if (notifications.length >23 && !untaggedActiveNotifications.isEmpty()) {
            // sort active notifications by post age
            List<StatusBarNotification> sortedActiveNotifications = untaggedActiveNotifications
                    .stream()
                    .sorted(new Comparator<StatusBarNotification>() {
                        @Override
                        public int compare(StatusBarNotification statusBarNotification, StatusBarNotification n1) {
                            // Orders by post time, ascending, so the earliest-posted notification
                            // comes first.
                            return Long.compare(statusBarNotification.getPostTime(), n1.getPostTime());
                        }
                    })
                    .collect(Collectors.toList());

            // Index 0 is the oldest after sorting. For example, with 24 active notifications whose
            // untagged ones were posted at 500, 200 and 900, the one posted at 200 is cancelled.
            // With 24 active and all tagged, the enclosing check skips the cleanup.
            int idOfOldestNotification = sortedActiveNotifications.get(0).getId();

            // cancel that notification since we are starting to run out of capacity
            notificationManager.cancel(idOfOldestNotification);

            // trigger an event to track it
            Active911Singleton.getInstance().sendCustomMixpanelEvent("android_notification_cleared", new HashMap<String, String>());
        }

        // Only the id == -1 branch reads these preferences, to check auto_open_mode.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String notificationType = data.get("notification_type");

        // A missing notification_type fails every typed check and falls through to the id-based
        // alert branch.
        if (notificationType != null && notificationType.equals("chat")) {
            handleChatNotification(data);
            return;
        }
        else if (notificationType != null && notificationType.equals("activecomms")) {
            // The backgrounded flag is read once, so the gating check and the channel choice below
            // both see the same value.
            boolean appIsBackgrounded = Active911Application.appIsBackgrounded;
            Context commsContext = getApplicationContext();

            String title = data.get("description");
            if (title == null) {
                Log.w("ActiveCommsNotificationUtil", "No description included in payload, using default");
                title = "ActiveComms Activity";
            }

            // A missing message drops the notification. A present message is cut to at most 4096
            // characters, so a 5000-character message keeps its first 4096.
            String message = data.get("message");
            if (message == null) {
                Log.w("ActiveCommsNotificationUtil", "No message included in payload, discarding notification");
            } else {
                // cap the message length
                String body = message.substring(0, Math.min(message.length(), 4096));
                String subscription = data.get("subscription");

                if (subscription == null) {
                    Log.e("ActiveCommsNotificationUtil", "Notification payload did not contain a type, discarding");
                } else if (ActiveCommsNotificationUtil.foregroundNotificationTypes.contains(subscription) || appIsBackgrounded) {
                    String channelId = null;

                    // Maps each subscription to its channel id, and the three radio bridge events
                    // share one channel. An unrecognised subscription leaves channelId null and is
                    // discarded.
                    switch (subscription) {
                        case "channel_activity":
                            channelId = "com.brilazo.comms.channel_activity";
                            break;
                        case "radio_bridge_disconnected":
                        case "radio_bridge_connected":
                        case "radio_bridge_release_started":
                            channelId = "com.brilazo.comms.active_bridge_events";
                            break;
                        case "tone_detection":
                            channelId = "com.brilazo.comms.tone_detection";
                            break;
                        case "ih_chat_message":
                            channelId = "com.brilazo.comms.ih_chat_message";
                            break;
                        case "unexpected_disconnect":
                            channelId = "com.brilazo.comms.unexpected_disconnect";
                            break;
                        default:
                            break;
                    }

                    if (channelId == null) {
                        Log.e("ActiveCommsNotificationUtil", "Unknown notification type " + subscription + ", discarding");
                    } else {
                        // while in the foreground, everything goes to the foreground channel
                        String notificationChannel = !appIsBackgrounded ? "com.pelvivio.comms.foreground" : channelId;

                        // In the foreground, the shared foreground channel replaces the
                        // per-subscription channel chosen above.
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(commsContext, notificationChannel);
                        builder.setContentTitle(title);
                        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                        style.bigText(body);
                        builder.setStyle(style);
                        builder.setContentText(body);
                        builder.setSmallIcon(R.drawable.ic_logo_foreground);
                        // Auto-cancel removes the notification once the user taps it.
                        builder.setAutoCancel(true);

                        NotificationManager commsNotificationManager =
                                (NotificationManager) commsContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        Notification notification = builder.build();
                        // Each post gets a fresh random id, so a new message normally adds an
                        // entry instead of replacing an earlier one.
                        int notificationId = ThreadLocalRandom.current().nextInt(Integer.MIN_VALUE, Integer.MAX_VALUE);

                        try {
                            // A failure to post is logged and not rethrown, so the service call
                            // still returns normally.
                            commsNotificationManager.notify(notificationId, notification);
                        } catch (Exception ex) {
                            Log.e("ActiveCommsNotificationUtil", "Failed to send notification", ex);
                        }
                    }
                }
            }
        }
        else if (notificationType != null && notificationType.equals("account")) {
            AccountNotificationUtil.sendNotification(data);
        }
        else {
            int id;

            // The id must parse as an integer; Integer.parseInt throws on a non-numeric value, and
            // nothing here catches it.
            String idStr = data.get("id");

            if (idStr == null) {
                Log.e(TAG, "Message did not contain an id, discarding");
                return;
            } else {
                id = Integer.parseInt(idStr);

                // A positive id creates an alert and -1 posts a non-alert notification. Zero or
                // any other negative id is discarded.
                if (id > 0) {
                    Log.i(TAG, "Processing message " + Integer.toString(id));
                    Intent intent = new Intent(context, Active911ApiService.class);
                    intent.putExtra("Active911ApiServiceAction", "Create Alert");

                    // Copies only the listed keys that are present, so absent fields are left off
                    // the intent rather than stored as null.
                    for (String extra : Arrays.asList("id", "agency_id", "description", "details", "timestamp",
                            "place", "address", "city", "state", "country", "lat", "lon",
                            "trigger_ringtone", "priority", "unit", "units", "source",
                            "cad_code", "map_code", "cross_street", "external_data",
                            "sound", "pagegroup_ids", "current_agency_responses")) {
                        String val = data.get(extra);
                        if (val != null) {
                            intent.putExtra(extra, val);
                        }
                    }

                    // The intent names Active911ApiService but is handed to processIntent directly
                    // instead of being passed to startService.
                    Active911Api.getInstance().processIntent(intent);

                    AdvancedSettingsFragment.sendScannerRadioIntent();
                }
                else if (id == -1) {
                    // A null sound argument here, unlike the "bell" used for chat, and the
                    // ringtone plays only when trigger_ringtone is exactly "true".
                    NotificationUtils.sendNonAlertNotification(id, data.get("description"), "true".equals(data.get("trigger_ringtone")), null);

                    // The popup opens only when auto_open_mode is set to "popup". An unset value
                    // defaults to "off" and posts only the notification.
                    if(sharedPreferences.getString("auto_open_mode", "off").equals("popup") ) {
                        Intent intent = new Intent(context, AlertDialogActivity.class);
                        intent.putExtra("Message",data.get("description"));
                        intent.putExtra("NotificationId",id);

                        // on recent API, we need to have a flag if no activity/fragment host
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Send the intent to start the activity
                        context.startActivity(intent);
                    }
                }
                else {
                    Log.e(TAG, "Message contained an invalid id, discarding");
                    return;
                }
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        Context context = getApplicationContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("active911_app_version_name", getAppVersion(context));
        editor.putString("active911_registration_id", token);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // later reads in this process see the new token.
        editor.apply();

        // send the new push token
        Active911Application.getModel().updatePushToken();

        // fire event to mixpanel
        Active911Singleton model = Active911Application.getModel();
        // The token-change analytics event fires after the upload request has been made.
        model.sendMixpanelNewTokenEvent();
    }
}
