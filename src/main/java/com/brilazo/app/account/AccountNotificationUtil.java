/*
 * Turns a string-keyed payload into a system notification that, when tapped, restarts MainActivity
 * with a flag telling it to open settings. sendNotification checks the payload in a fixed order: a
 * missing description falls back to a default title, while a missing message, a missing type or a
 * type with no channel ends the call with only a log entry. Only the "migration" type maps to a
 * channel, the general one. Every notification is posted under the same id, so a new one replaces
 * the last still shown.
 */
package com.brilazo.app.account;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.shared.Active911Activity;
import com.brilazo.app.shared.Active911Application;

import java.util.Map;

public class AccountNotificationUtil {
    public static String LOGTAG = "AccountNotificationUtil";

    public static int notificationIcon = R.drawable.ic_logo_foreground;
    /**
     * Channel id handed to the builder for "migration" payloads.
     */
    public static String GENERAL_CHANNEL_ID = "a911-general-notifications";

    @TargetApi(26)
    public static void sendNotification(Map<String, String> data) {
        String title = data.get("description");
        if (title == null) {
            Log.w(LOGTAG, "No description included in payload, using default");
            title = "Migration Activity";
        }

        String message = data.get("message");
        if (message == null) {
            Log.w(LOGTAG, "No message included in payload, discarding notification");
            return;
        }

        // Caps the text at 4096 characters: a 5000-character message keeps its first 4096, and a
        // shorter one is unchanged because min picks its own length.
        message = message.substring(0, Math.min(message.length(), 4096));

        String notificationType = data.get("type");
        if (notificationType == null) {
            Log.e(LOGTAG, "Notification payload did not contain a type, discarding");
            return;
        }

        // Maps the payload type to a channel; any type other than "migration" leaves this null and
        // is dropped below.
        String channelId = null;
        switch (notificationType) {
            case "migration":
                channelId = GENERAL_CHANNEL_ID;
                break;
        }
        if (channelId == null) {
            Log.e(LOGTAG, "Unknown notification type " + notificationType+", discarding");
            return;
        }

        Context context = Active911Application.getInstance();

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(Active911Activity.OPEN_SETTINGS_FROM_MIGRATION, true);
        // NEW_TASK is required to start an activity from the application context rather than an
        // activity; CLEAR_TASK replaces whatever task MainActivity already had.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // With request code 0 and FLAG_UPDATE_CURRENT, repeated calls reuse one PendingIntent and
        // refresh its extras instead of stacking new ones.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, channelId)
                            .setContentTitle(title)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setContentText(message)
                            .setSmallIcon(notificationIcon)
                            .setAutoCancel(true)
                            .setContentIntent(contentIntent);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = mBuilder.build();
            // On API 26 and later the channel's importance decides how it is shown; this field
            // matters on older releases.
            notification.priority = Notification.PRIORITY_MAX;
                try {
                    // The fixed id -1 makes each call overwrite the previous notification; any
                    // exception from the manager is logged and swallowed.
                    mNotificationManager.notify(-1, notification);
                } catch(Exception e) {
                    Log.e(LOGTAG, "Failed to send notification", e);
                }
    }
}
