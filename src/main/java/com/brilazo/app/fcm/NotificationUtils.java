/*
 * Builds and posts app notifications and manages the Android notification channels they are posted
 * to. sendAlertNotification and sendNonAlertNotification gather the agency, pagegroups and an
 * optional sound name; sendNotification then picks sound, vibration, repetition and channel, and
 * either posts a silent notification on the override channel while starting AlertAudioService with
 * the ringtone, or posts on a regular channel. Agency channels are named <agencyId>_<millis> and
 * pagegroup channels pg<pagegroupId>_<millis>; the update methods create or adopt them, and the
 * sync methods copy the user's channel sound and vibration back into new model objects. Shared
 * state lives in the system NotificationManager and the application model.
 */
package com.brilazo.app.fcm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.SparseArrayCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.alert_detail.fragment.AlertFragment;
import com.brilazo.app.model.type.DbAgency;
import com.brilazo.app.model.type.DbAlert;
import com.brilazo.app.model.type.DbPagegroup;
import com.brilazo.app.shared.Active911Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class NotificationUtils {

	public static String TAG = NotificationUtils.class.getSimpleName();
    /**
     * deleteAllChannels keeps exactly these five IDs, so any new fixed channel must also be added
     * to its check or that method will delete it.
     */
    public static String GENERAL_CHANNEL_ID = "a911-general-notifications";
    public static String SILENT_CHANNEL_ID = "a911-silent-notifications";
    public static String NON_EMERGENCY_CHANNEL_ID = "a911-non-emergency-notifications";
    public static String CHAT_CHANNEL_ID = "a911-chat-message-notifications";
    // Channel used when override-silent is active; audio is played by AlertAudioService instead.
    public static String OVERRIDE_SILENT_CHANNEL_ID = "a911-override-silent-notifications";

    /**
     * Key of a boolean extra set to true on every content intent that sendNotification builds.
     */
    public static String NOTIFICATION_TAPPED_EXTRA = "Notification Tapped Extra";

    /**
     * Registers the five fixed channels; it runs at the start of each updateAllChannels call, so
     * it must stay safe to repeat for channel IDs that already exist.
     */
    @TargetApi(26)
    private static void createDefaultChannels() {

        Active911Application active911Application = Active911Application.getInstance();
        // Create default general and silent notification channels

        NotificationChannel generalChannel = new NotificationChannel(GENERAL_CHANNEL_ID, active911Application.getString(R.string.general_channel_name), NotificationManager.IMPORTANCE_HIGH);
        generalChannel.setDescription(active911Application.getString(R.string.general_channel_description));
        // The general channel is high importance with no badge, and keeps the platform's default
        // sound because none is set.
        generalChannel.setShowBadge(false);
        // Low importance, so notifications posted here make no sound; sendNotification uses it for
        // every non-alerting notification that has no sound name.
        NotificationChannel silentChannel = new NotificationChannel(SILENT_CHANNEL_ID, active911Application.getString(R.string.silent), NotificationManager.IMPORTANCE_LOW);
        silentChannel.setDescription(active911Application.getString(R.string.silent_channel_description));

        // Audio attributes and sound for the Non-Emergency channel
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        Resources non_emerg_res = active911Application.getResources();
        Uri non_emerg_sound_uri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(non_emerg_res.getResourcePackageName(R.raw.hosecart))
                .appendPath(non_emerg_res.getResourceTypeName(R.raw.hosecart))
                .appendPath(non_emerg_res.getResourceEntryName(R.raw.hosecart))
                .build();

        // Create Chat notification channel and put it in the options screen
        NotificationChannel notifyChannel = new NotificationChannel(CHAT_CHANNEL_ID, active911Application.getString(R.string.chat_channel_name), NotificationManager.IMPORTANCE_HIGH);
        notifyChannel.setDescription(active911Application.getString(R.string.chat_channel_description));
        Resources chat_res = active911Application.getResources();
        Uri chat_sound_uri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(chat_res.getResourcePackageName(R.raw.bell))
                .appendPath(chat_res.getResourceTypeName(R.raw.bell))
                .appendPath(chat_res.getResourceEntryName(R.raw.bell))
                .build();
        // The chat channel reuses the sonification audio attributes built for the non-emergency
        // channel, with the bell resource as its sound.
        notifyChannel.setSound(chat_sound_uri, audioAttributes);
        notifyChannel.setShowBadge(false);

        // Create Non-Emergency notification channel
        NotificationChannel nonEmergencyChannel = new NotificationChannel(NON_EMERGENCY_CHANNEL_ID, "Non-Emergency Alerting", NotificationManager.IMPORTANCE_HIGH);
        // Name and description here are fixed English text rather than string resources like the
        // other channels.
        nonEmergencyChannel.setDescription("Non-Emergency Alerting Sound");
        nonEmergencyChannel.setSound(non_emerg_sound_uri, audioAttributes);

        // Override-silent channel: bypasses DND. Sound is null here; audio is delivered by AlertAudioService instead.
        NotificationChannel overrideSilentChannel = new NotificationChannel(
                OVERRIDE_SILENT_CHANNEL_ID,
                active911Application.getString(R.string.override_silent_channel_name),
                NotificationManager.IMPORTANCE_HIGH);
        overrideSilentChannel.setDescription(active911Application.getString(R.string.override_silent_channel_description));
        overrideSilentChannel.setSound(null, null);  // no notification sound — AlertAudioService handles audio
        overrideSilentChannel.setBypassDnd(true);

        // Channels can only be posted to after they are registered here; sendNotification falls
        // back to GENERAL_CHANNEL_ID when notify throws.
        NotificationManager notifyManager = (NotificationManager) active911Application.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyManager.createNotificationChannel(generalChannel);
        notifyManager.createNotificationChannel(silentChannel);
        notifyManager.createNotificationChannel(nonEmergencyChannel);
        notifyManager.createNotificationChannel(notifyChannel);
        notifyManager.createNotificationChannel(overrideSilentChannel);
    }

    /**
     * Removes every channel except the five fixed IDs and IDs starting with either comms prefix,
     * so all agency (<id>_<millis>) and pagegroup (pg<id>_<millis>) channels go; models keep their
     * stored channel IDs, and sendNotification then falls back to the agency channel when the
     * pagegroup channel is missing.
     */
    @TargetApi(26)
    public static void deleteAllChannels()
    {
        // Delete any channel that is not a default channel
        NotificationManager notifyManager = (NotificationManager) Active911Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        List<NotificationChannel> channelList = notifyManager.getNotificationChannels();
        for(NotificationChannel channel : channelList)
        {
            if(!channel.getId().equals(GENERAL_CHANNEL_ID)
                    && !channel.getId().equals(SILENT_CHANNEL_ID)
                    && !channel.getId().equals(NON_EMERGENCY_CHANNEL_ID)
                    && !channel.getId().equals(CHAT_CHANNEL_ID)
                    && !channel.getId().equals(OVERRIDE_SILENT_CHANNEL_ID)
                    && !channel.getId().startsWith("com.brilazo.comms")
                    && !channel.getId().startsWith("com.pelvivio.comms")
            )
            {
                notifyManager.deleteNotificationChannel(channel.getId());
            }
        }
    }

    /**
     * Deletes only the agency's alert channel; its pg-prefixed pagegroup channels and the channel
     * ID stored on the DbAgency are left as they are.
     */
    @TargetApi(26)
    public static void deleteNotificationChannel(DbAgency dbAgency)
    {
        NotificationManager notifyManager = (NotificationManager) Active911Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notifyManager.deleteNotificationChannel(dbAgency.alert_notification_channel);
    }

    /**
     * When the agency has no channel ID yet, one is adopted or created through
     * updateAgencyNotificationChannel with createNewChannel false and willRing true; the returned
     * agency is used only to read its channel ID and is not stored by this method. The result is
     * null when the ID names no existing channel.
     */
    @TargetApi(26)
    public static NotificationChannel getAgencyNotificationChannel(Context context, DbAgency dbAgency)
    {
        if (dbAgency.alert_notification_channel == null) {
            // Set up the agency channel if it hasn't been yet
            dbAgency = updateAgencyNotificationChannel(dbAgency, false, true);
        }
        NotificationManager notify_manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return notify_manager.getNotificationChannel(dbAgency.alert_notification_channel);
    }

    /**
     * Only member pagegroups without a channel ID get one here, with willRing true and
     * createNewChannel false; non-members are never given a channel. When
     * updatePagegroupNotificationChannel adopts a leftover channel it calls syncPagegroup, which
     * comes back here with channel_id already set, so that second call does not create again.
     */
    @TargetApi(26)
    public static NotificationChannel getPagegroupNotificationChannel(Context context, DbPagegroup dbPagegroup, DbAgency dbAgency)
    {
        boolean channel_id_set = true;
        if (dbPagegroup.channel_id == null || dbPagegroup.channel_id.isEmpty()) {
            channel_id_set = false;
        }
        if (!channel_id_set && dbPagegroup.member) {
            // Create the pagegroup channel if we have not yet done so!
            dbPagegroup = updatePagegroupNotificationChannel(dbPagegroup, dbAgency, true, false);
        }
        NotificationManager notify_manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return notify_manager.getNotificationChannel(dbPagegroup.channel_id);
    }

    // takes a - separated string of seconds, ex: "2.535-0.535"
    public static long[] getVibratePattern(final String vibrate_string)
    {
        // An empty string gives an empty array, i.e. no vibration steps; vibrate_string must not
        // be null, as equals is called on it.
        if(vibrate_string.equals(""))
            return new long[] {};

        // Each dash-separated part is seconds, scaled to milliseconds and truncated: "1.5-0.5"
        // gives {1500, 500}, which Android reads as a delay followed by alternating on and off
        // durations.
        String[] vibrate_splits = vibrate_string.split("-");
        long[] vibrate_pattern = new long[vibrate_splits.length];
        try {
            for (int i = 0; i < vibrate_splits.length; i++)
                vibrate_pattern[i] = (long) (Double.parseDouble(vibrate_splits[i]) * 1000);
            return vibrate_pattern;
        } catch (NumberFormatException e) {
            Log.e(TAG, "Invalid vibrate pattern: " + vibrate_string);
            return getVibratePattern(DbAgency.VIBRATE_VALUES[1]);
        }
    }

    //reverse of the above function
    public static String getVibratePatternString(final long[] pattern)
    {
        String vibrate_string = "";
        for(int k = 0; k < pattern.length; k++)
        {
            if(k > 0) vibrate_string += "-";
            vibrate_string += (pattern[k] % 1000 == 0) ? Long.toString(pattern[k] / 1000) : Double.toString(pattern[k] / 1000.0);
        }
        return vibrate_string;
    }

    // Prefer a pagegroup whose channel exists, isn't low importance and has a sound; otherwise the first one
    private static DbPagegroup selectPagegroupForNotification(final List<DbPagegroup> matchedPagegroups, final NotificationManager notifyManager) {
        // An empty list returns null, which sendNotification treats as no pagegroup for both
        // channel and ringtone choice.
        if (matchedPagegroups.isEmpty()) {
            return null;
        }

        // Pagegroups are checked in list order, so the earliest qualifying one wins: for [A with a
        // low-importance channel, B with a high-importance channel that has a sound], B is chosen;
        // when none qualifies, A is returned.
        for (DbPagegroup pagegroup : matchedPagegroups) {
            if (pagegroup.channel_id != null && !pagegroup.channel_id.isEmpty()) {
                NotificationChannel notificationChannel = notifyManager.getNotificationChannel(pagegroup.channel_id);
                if (notificationChannel != null) {
                    int importance = notificationChannel.getImportance();
                    if (importance != NotificationManager.IMPORTANCE_LOW && notificationChannel.getSound() != null)
                        return pagegroup;
                }
            }
        }
        return matchedPagegroups.get(0);
    }

    public static void sendAlertNotification(final DbAlert dbAlert, final boolean alerting, final PendingIntent fullScreenIntent)
    {
        Active911Application active911Application = Active911Application.getInstance();
        // Tapping opens MainActivity with the alert's ID; sendNotification adds the tapped flag
        // and CLEAR_TOP to this same intent.
        Intent intent = new Intent(active911Application, MainActivity.class);
        intent.putExtra("alert_id", dbAlert.id);

        String sound = null;
        // A sound entry in additionalData forces the non-emergency or chat channel later; without
        // it the pagegroup or agency channel and ringtone are used.
        if(dbAlert.additionalData.containsKey("sound"))
        {
            sound = dbAlert.additionalData.get("sound");
        }
        // Stays empty when the model has no such agency, and is passed to getSummaryString for the
        // body text.
        String agencyTitle = "";
        DbAgency dbAgency = Active911Application.getModel().getAgency(dbAlert.agency_id);
        if (dbAgency != null) {
            agencyTitle = dbAgency.title;
        }
        String title = dbAlert.title;
        // Pagegroups keep the order of pagegroup_ids, and that order decides the fallback choice
        // in selectPagegroupForNotification.
        ArrayList<DbPagegroup> pagegroups = new ArrayList<>(dbAlert.pagegroup_ids.size());
        if (dbAlert.pagegroup_ids.size() > 0){
            for (int id : dbAlert.pagegroup_ids){
                pagegroups.add(Active911Application.getModel().getPagegroup(id));
            }
        }

        sendNotification(dbAlert.id, intent, title, dbAlert.getSummaryString(agencyTitle, active911Application), dbAlert.agency_id, pagegroups, alerting, sound, fullScreenIntent);
    }

    /**
     * Non-alert notifications get no pagegroups and a plain MainActivity intent built in
     * sendNotification. The agency is the sparse array's first entry, i.e. the smallest agency ID,
     * or 0 when the model holds no agencies.
     */
    public static void sendNonAlertNotification(final int id, final String body, final boolean alerting, final String sound)
    {
        SparseArrayCompat<DbAgency> agencies = Active911Application.getModel().getAgencies();
        String title = Active911Application.getInstance().getBaseContext().getString(R.string.active911_notification);
        if(agencies.size() > 0)
        {
            sendNotification(id, null, title, body, agencies.keyAt(0), new ArrayList<DbPagegroup>(0), alerting, sound, null);
        } else {
            sendNotification(id, null, title, body, 0, new ArrayList<DbPagegroup>(0), alerting, sound, null);
        }
    }

    /**
     * The id is both the notification ID and the content PendingIntent request code, so posting
     * the same id again replaces the earlier notification and its intent. Steps run in order:
     * filter member pagegroups, build shared content and response actions, choose a pagegroup,
     * decide override-silent, resolve the sound, decide repeating, then post on either the
     * override path or the normal path.
     */
    private static void sendNotification(final int id, Intent intent_extra, final String title, String body, final int agency_id, final List<DbPagegroup> dbPagegroupList, final boolean alerting, final String sound, final PendingIntent fullScreenIntent)
    {
        Context context = Active911Application.getInstance();

        // Only member pagegroups can choose the channel, ringtone or repaging; the unfiltered list
        // is still used for the empty check when deciding agency-wide repaging.
        List<DbPagegroup> matchedPagegroups = dbPagegroupList.stream().filter(p -> p.member).collect(Collectors.toList());

        // android max notification length is 4096
        body = body.substring(0, Math.min(body.length(), 4096));

        NotificationCompat.Builder notificationBuilder;
        // Every posting branch below sets its own channel ID before build, so this initial channel
        // is only a starting value.
        notificationBuilder = new NotificationCompat.Builder(context, GENERAL_CHANNEL_ID);
        if (intent_extra == null) {
            intent_extra = new Intent(context, MainActivity.class);
        }
        // setFlags replaces any flags already on a caller's intent; CLEAR_TOP brings an existing
        // MainActivity forward and closes activities above it instead of stacking another.
        intent_extra.putExtra(NOTIFICATION_TAPPED_EXTRA, true);
        intent_extra.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this request code and an equal
        // intent, so the new extras are the ones delivered.
        PendingIntent intent = PendingIntent.getActivity(context, id, intent_extra, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        // Sets title for notification
        notificationBuilder.setContentTitle(title);

        // Expandable text for long bodies
        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(body);

        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.setContentText(body);
        notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        // Auto-cancel removes the notification when tapped, which also ends FLAG_INSISTENT
        // repetition on the normal path.
        notificationBuilder.setAutoCancel(true);

        // A full-screen intent is only given by sendAlertNotification callers; non-alert
        // notifications never pass one.
        if (fullScreenIntent != null){
            notificationBuilder.setFullScreenIntent(fullScreenIntent, true);
            // Set higher priority so it shows up on the screen
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            // Need to set this too for fullscreen notifications to work
            notificationBuilder.setCategory(Notification.CATEGORY_ALARM);
        }

        // Add quick-respond action buttons (up to 3) when auto-open mode is "popup".
        // Each response gets its own action so the PendingIntents stay distinct.
        DbAgency dbAgency = Active911Application.getModel().getAgency(agency_id);
        // Buttons need a positive id and a known agency, and apply to non-alert notifications too.
        // The vocabulary is tab-separated and only the first three labels become buttons:
        // "Responding\tOn scene\tUnavailable\tLate" gives three; a null vocabulary uses
        // AlertFragment.defaultLabels keys in that map's iteration order.
        if (id > 0 && dbAgency != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            String autoOpenMode = settings.getString("auto_open_mode", "off");
            if (autoOpenMode.equals("popup")) {
                String vocab = dbAgency.response_vocabulary;
                String[] responses = vocab != null ? TextUtils.split(vocab, "\t") : AlertFragment.defaultLabels.keySet().toArray(new String[0]);
                int maxActions = Math.min(responses.length, 3);

                for (int i = 0; i < maxActions; i++) {
                    String action = responses[i];
                    Intent actionIntent = new Intent(context, MainActivity.class);
                    actionIntent.putExtra("alert_id", id);
                    actionIntent.putExtra("response_action", action);
                    // Intents differing only in extras match as the same PendingIntent, so the
                    // action string naming id and response, plus request code id + i, keeps each
                    // button's intent distinct.
                    actionIntent.setAction("RESPOND_TO_ALERT_" + id + "_" + action);
                    actionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces
                    // its extras with these.
                    PendingIntent actionPendingIntent = PendingIntent.getActivity(
                            context, id + i, actionIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    // Actions carry no icon and an empty extras bundle; only the label and intent
                    // matter here.
                    NotificationCompat.Action notificationAction = new NotificationCompat.Action.Builder(
                            (IconCompat) null, action, actionPendingIntent).addExtras(new Bundle()).build();
                    notificationBuilder.addAction(notificationAction);
                }
            }
        }

        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when the alert has no member pagegroups, in which case the agency ringtone and
        // agency channel are used.
        DbPagegroup dbPagegroup = selectPagegroupForNotification(matchedPagegroups, notifyManager);

        // --- Override silent check ---
        // Applies when the per-device toggle is on and the agency allows it (null counts as allowed).
        // If the alarm stream is effectively muted on a non-Samsung device, fall back to the
        // normal notification path.
        boolean strictModeEnabled = false;
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("device_override_silent", false)
                && dbAgency != null) {
            Boolean agencyOverrideEnabled = dbAgency.override_silent_enabled;
            if (agencyOverrideEnabled == null || agencyOverrideEnabled) {
                strictModeEnabled = true;
            }
        }
        if (strictModeEnabled) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int alarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            String manufacturer = Build.MANUFACTURER;
            // An alarm-stream volume of 0 or 1 counts as muted; devices whose manufacturer string
            // equals the exempted one keep the override at any volume, and the comparison is
            // case-sensitive.
            if (alarmVolume <= 1 && !manufacturer.equals("samsung")) {
                Log.i(TAG, "Override silent enabled but alarm volume is effectively muted (" + alarmVolume + ") — falling through to normal notification path");
                HashMap<String, String> metrics = new HashMap<>();
                metrics.put("Manufacturer", manufacturer);
                metrics.put("OS Version", Build.VERSION.RELEASE);
                metrics.put( "agency", String.valueOf(agency_id) );
                // The metrics event records manufacturer, OS release and agency ID, then the
                // normal path is taken as if override were off.
                Active911Application.getModel().sendCustomMixpanelEvent("Alert/Alerting/Alerts/OverrideSilentFailed", metrics);
                strictModeEnabled = false;
            }
        }

        // Resolve ringtone URI (needed by both normal path and override-silent service intent).
        Uri notificationSound = null;
        // Sound is resolved only for alerting notifications of a known agency, by priority: the
        // named raw resource, then the chosen pagegroup's ringtone, then the agency ringtone. A
        // name with no raw resource, such as "xyz", makes getIdentifier return 0 and falls back to
        // hosecart.
        if (dbAgency != null && alerting) {
            if (sound != null) {
                int resID = context.getResources().getIdentifier(sound, "raw", "com.brilazo.app");
                if (resID == 0) resID = R.raw.hosecart;
                Resources res = context.getResources();
                notificationSound = new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                        .authority(res.getResourcePackageName(resID))
                        .appendPath(res.getResourceTypeName(resID))
                        .appendPath(res.getResourceEntryName(resID))
                        .build();
            } else if (dbPagegroup != null && dbPagegroup.ringtone != null && !dbPagegroup.ringtone.equals("")) {
                notificationSound = Uri.parse(dbPagegroup.ringtone);
            } else if (!dbAgency.ringtone.equals("")) {
                notificationSound = Uri.parse(dbAgency.ringtone);
            }
        }

        boolean hasRepagingGroup = false;
        // Needs the device toggle and a known agency. Agency true turns it on, false off, and null
        // defers to member pagegroups or, for alerts with no pagegroups, the agency-wide flag.
        // Example: agency null with [A member, repaging off; B non-member, repaging on] gives
        // false, since B is filtered out and the list is not empty.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("device_continuous_repaging", false)
                && dbAgency != null) {
            Boolean agencyRepaging = dbAgency.continuous_repaging_enabled;
            if (agencyRepaging != null && agencyRepaging) {
                hasRepagingGroup = true;
            } else if (agencyRepaging == null) {
                boolean agencyWideRepagingOn = dbPagegroupList.isEmpty() && dbAgency.continuous_repaging_for_agencywide_enabled;
                hasRepagingGroup = matchedPagegroups.stream().anyMatch(p -> p.continuous_repaging_enabled) || agencyWideRepagingOn;
            }
        }

        // Non-alerting notifications always take the normal path, even with override-silent
        // active.
        if (strictModeEnabled && alerting) {
            Log.i(TAG, "Override silent active — delegating audio to AlertAudioService");
            // The notification itself is silent; the service plays the ringtone.
            notificationBuilder.setChannelId(OVERRIDE_SILENT_CHANNEL_ID);
            notificationBuilder.setContentIntent(intent);
            Notification notification = notificationBuilder.build();
            // The priority field only matters before API 26; newer devices use the channel
            // importance instead.
            notification.priority = Notification.PRIORITY_MAX;
            // If posting on the override channel throws, the same builder is reposted on the
            // general channel; that second notify is outside the try, so its exceptions reach the
            // caller.
            try {
                notifyManager.notify(id, notification);
            } catch (Exception e) {
                // still send the notification to the general channel instead of no notif
                notificationBuilder.setChannelId(GENERAL_CHANNEL_ID);
                Notification silentNotification = notificationBuilder.build();
                silentNotification.priority = Notification.PRIORITY_MAX;
                notifyManager.notify(id, silentNotification);
            }
            // dbAgency cannot be null here because strictModeEnabled requires it. The service gets
            // the ringtone URI only when one resolved, the vibration in milliseconds when the
            // agency has a pattern, and a loop flag that takes the place of FLAG_INSISTENT from
            // the normal path.
            Intent serviceIntent = new Intent(context, AlertAudioService.class);
            if (notificationSound != null) serviceIntent.putExtra("ringtone_uri", notificationSound.toString());
            if (dbAgency.vibrate_pattern != null) {
                serviceIntent.putExtra("vibrate_pattern", getVibratePattern(dbAgency.vibrate_pattern));
            }
            serviceIntent.putExtra("loop", hasRepagingGroup);
            // startForegroundService exists only from API 26, so this path relies on
            // override-silent being used on such devices.
            context.startForegroundService(serviceIntent);

        } else {
            // --- Normal notification path ---
            if (dbAgency != null && alerting) {
                if (notificationSound != null) {
                    Log.i(TAG, "Adding ringtone to alert id " + id);
                    // Sound and vibration set on the builder only take effect before API 26. On
                    // newer devices the channel's sound and vibration apply instead. setSound uses
                    // STREAM_DEFAULT, so the notification audio attributes decide the stream.
                    notificationBuilder.setSound(notificationSound);
                }
                Log.i(TAG, "Vibrating with agency vibration pattern " + dbAgency.vibrate_pattern);
                // The agency pattern is used even when a pagegroup channel is chosen; before API
                // 26 this sets the vibration, later the channel's own pattern applies.
                long[] vibrate = getVibratePattern(dbAgency.vibrate_pattern);
                notificationBuilder.setVibrate(vibrate);
            }
            notificationBuilder.setContentIntent(intent);
            String channelId;
            // Checked in order: alerting with "bell" goes to the chat channel; any other sound
            // name, including "bell" when not alerting, goes to non-emergency; no sound and not
            // alerting goes to silent; alerting with a known agency and id not -1 goes to the
            // pagegroup channel if it exists, else the agency channel; everything else goes to
            // general.
            if (alerting && "bell".equals(sound)) {
                channelId = CHAT_CHANNEL_ID;
                notificationBuilder.setChannelId(channelId);
            } else if (sound != null) {
                channelId = NON_EMERGENCY_CHANNEL_ID;
                notificationBuilder.setChannelId(channelId);
            } else if(!alerting) {
                Log.i(TAG, "Sending Notification to Silent Channel");
                channelId = SILENT_CHANNEL_ID;
                notificationBuilder.setChannelId(channelId);
            } else if (dbAgency != null && id != -1) {
                if (dbPagegroup != null && dbPagegroup.channel_id != null && dbPagegroup.channel_id.isEmpty() == false) {
                    // A stored pagegroup channel ID whose channel was deleted, for example by
                    // deleteAllChannels, falls back to the agency channel.
                    if (notifyManager.getNotificationChannel(dbPagegroup.channel_id) != null) {
                        Log.i(TAG, "Sending Pagegroup Notification to Agency Pagegroup Channel: " + dbPagegroup.id);
                        channelId = dbPagegroup.channel_id;
                        notificationBuilder.setChannelId(channelId);
                    } else {
                        Log.i(TAG, "Sending Notification to Agency Channel: " + dbAgency.alert_notification_channel);
                        channelId = dbAgency.alert_notification_channel;
                        notificationBuilder.setChannelId(channelId);
                    }
                } else {
                    Log.i(TAG, "Sending Notification to Agency Channel: " + dbAgency.alert_notification_channel);
                    channelId = dbAgency.alert_notification_channel;
                    notificationBuilder.setChannelId(channelId);
                }
            } else {
                channelId = GENERAL_CHANNEL_ID;
                Log.i(TAG, "Sending Notification to General Channel");
                notificationBuilder.setChannelId(channelId);
            }

            Notification notification = notificationBuilder.build();
            notification.priority = Notification.PRIORITY_MAX;
            // FLAG_INSISTENT makes the notification sound repeat until the notification is
            // cancelled or opened.
            if (hasRepagingGroup) {
                notification.flags |= Notification.FLAG_INSISTENT;
            }

            // A missing or invalid channel makes notify throw; the fallback reposts on the general
            // channel, and an exception from that second call reaches the caller.
            try {
                notifyManager.notify(id, notification);
            } catch (Exception e) {
                // The channel may be missing; still send the notification to the general channel instead of no notif
                notificationBuilder.setChannelId(GENERAL_CHANNEL_ID);
                Notification silentNotification = notificationBuilder.build();
                silentNotification.priority = Notification.PRIORITY_MAX;
                notifyManager.notify(id, silentNotification);
            }
        }
    }

    /**
     * Returns a new DbAgency when the channel's sound or vibration differs from the model,
     * otherwise the same instance, and stores nothing. If getAgencyNotificationChannel had to
     * create a channel, the returned agency still carries agency.alert_notification_channel as
     * passed in.
     */
    @TargetApi(26)
    private static DbAgency syncAgency(DbAgency agency)
    {
        DbAgency updated = agency;
        // Update ringtone and vibrate if they've been set by the user:
        NotificationChannel agencyNotificationChannel = NotificationUtils.getAgencyNotificationChannel(Active911Application.getInstance(), agency);
        if (agencyNotificationChannel != null) {
            Uri ringtone = agencyNotificationChannel.getSound();
            // Compares the parsed stored ringtone with the channel's URI; a channel with no sound
            // leaves the stored ringtone unchanged.
            if (ringtone != null && !Uri.parse(agency.ringtone).equals(ringtone)) {
                updated = new DbAgency(agency.id, agency.title, ringtone.toString(), agency.vibrate_pattern, agency.shift, agency.shift_lock, agency.response_vocabulary, agency.capabilities, agency.chat_notification_sound, agency.alert_notification_channel, agency.responders_layer_enabled, agency.units_layer_enabled, agency.locations_layer_enabled, agency.hidden_location_icons, agency.default_pagegroup_id, agency.override_silent_enabled, agency.continuous_repaging_enabled, agency.continuous_repaging_for_agencywide_enabled, agency.agency_uuid, agency.everyone_chat);
            }
            String vibrate_string;
            if (agencyNotificationChannel.getVibrationPattern() != null)
            {
                vibrate_string = NotificationUtils.getVibratePatternString(agencyNotificationChannel.getVibrationPattern());
            } else {
                // A channel without a pattern is treated as VIBRATE_VALUES[0], passed through
                // parse and render so it is in the same seconds format as the channel case.
                long[] vibrate = getVibratePattern(DbAgency.VIBRATE_VALUES[0]);
                vibrate_string = getVibratePatternString(vibrate);
            }

            // The comparison uses getVibratePatternString's seconds format.
            if (!vibrate_string.equals(updated.vibrate_pattern)) {
                updated = new DbAgency(updated.id, updated.title, updated.ringtone, vibrate_string, updated.shift, updated.shift_lock,
                        updated.response_vocabulary, updated.capabilities, updated.chat_notification_sound,
                        updated.alert_notification_channel, updated.responders_layer_enabled,
                        updated.units_layer_enabled, updated.locations_layer_enabled,
                        updated.hidden_location_icons, updated.default_pagegroup_id, updated.override_silent_enabled,
                        updated.continuous_repaging_enabled, updated.continuous_repaging_for_agencywide_enabled, updated.agency_uuid, updated.everyone_chat);
            }
        }
        return updated;
    }

    // Note this is an expensive function, don't run it frequently
    @TargetApi(26)
    public static void syncAllAgenciesAndPagegroups(boolean willRing) {
        // Each agency is stored even when unchanged, before its pagegroups are synced;
        // syncPagegroup then reloads the agency from the model by ID.
        SparseArrayCompat<DbAgency> agencies = Active911Application.getModel().getAgencies();
        for (int i = 0; i < agencies.size(); i++) {
            DbAgency dbAgency = agencies.valueAt(i);
            DbAgency updated = syncAgency(dbAgency);

            // Updated is now either the same agency, or a new DbAgency that we should store
            Active911Application.getModel().putAgency(updated, false, willRing);

            // Now sync pagegroups
            List<DbPagegroup> pagegroups = Active911Application.getModel().getPagegroups(dbAgency);
            for (DbPagegroup pagegroup : pagegroups) {
                DbPagegroup updatedPagegroup = syncPagegroup(pagegroup, dbAgency.id, willRing);
                Active911Application.getModel().putPagegroup(updatedPagegroup);
            }
        }
    }

    /**
     * Returns a new DbPagegroup, with the channel's ID and sound, when the channel sound differs
     * from the stored ringtone. The channel is recreated when its vibration no longer follows the
     * agency: no pattern while the agency channel has one, or a rendered pattern unequal to
     * dbAgency.vibrate_pattern. Example: agency "1-0.5" with channel {1000, 500} matches; {1000,
     * 1000} renders "1-1" and triggers recreation.
     */
    @TargetApi(26)
    private static DbPagegroup syncPagegroup(DbPagegroup dbPagegroup, int agency_id, boolean willRing)
    {
        DbPagegroup updated = dbPagegroup;
        // Load Agency
        DbAgency dbAgency = Active911Application.getModel().getAgency(agency_id);
        // Update ringtone and vibrate if they've been set by the user:
        NotificationChannel pagegroupNotificationChannel = NotificationUtils.getPagegroupNotificationChannel(Active911Application.getInstance(), updated, dbAgency);
        if (pagegroupNotificationChannel != null) {
            Uri ringtone = pagegroupNotificationChannel.getSound();
            if (ringtone != null && !Uri.parse(updated.ringtone).equals(ringtone)) {
                updated = new DbPagegroup(updated.id, updated.agency_id, updated.title, updated.member, updated.locked, pagegroupNotificationChannel.getId(), ringtone.toString(), updated.chat_disabled, updated.continuous_repaging_enabled);
            }
            // Need to also check if agency changed!
            NotificationChannel agencyNotificationChannel = NotificationUtils.getAgencyNotificationChannel(Active911Application.getInstance(), dbAgency);
            if ((pagegroupNotificationChannel.getVibrationPattern() == null && agencyNotificationChannel != null && agencyNotificationChannel.getVibrationPattern() != null)
                    || (pagegroupNotificationChannel.getVibrationPattern() != null && !NotificationUtils.getVibratePatternString(pagegroupNotificationChannel.getVibrationPattern()).equals(dbAgency.vibrate_pattern))) {
                // Recreation with createNewChannel true copies the old channel's user settings,
                // deletes it and stores the new pagegroup in the model inside that call.
                updated = updatePagegroupNotificationChannel(updated, dbAgency, willRing, true);
            }
        }
        return updated;
    }

    /**
     * With createNewChannel false, a leftover channel for this agency other than the stored one is
     * adopted and synced instead of making a new one. Otherwise a new channel is created only when
     * the agency's vibration differs from the current channel's. The caller must store the
     * returned agency.
     */
    @TargetApi(26)
    public static DbAgency updateAgencyNotificationChannel(DbAgency dbAgency, boolean createNewChannel, boolean willRing)
    {
        Log.i(TAG, "Updating Notification Channel for agency " + dbAgency.id);

        DbAgency agencyToReturn = dbAgency;

        NotificationManager notifyManager = (NotificationManager) Active911Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        List<NotificationChannel> channelList = notifyManager.getNotificationChannels();
        String channelId = "";

        // Delete any orphaned channels for this agency, or keep track of the newest one
        Long suffix;
        Long maxSuffix = 0L;
        // Example for agency 12 with stored channel 12_300 and channels 12_100, 12_500, 12_200,
        // 12_300: with createNewChannel true the first three are deleted; otherwise 12_100 is
        // deleted when 12_500 displaces it, 12_200 stays because it is below the maximum, and
        // 12_500 is adopted. The full-string match keeps agency 1 from claiming 12_500.
        for (int i = 0; i < channelList.size(); i++) {
            channelId = channelList.get(i).getId();
            if (channelId.matches("^" + dbAgency.id + "_\\d+") && !channelId.equals(dbAgency.alert_notification_channel)) {
                if (createNewChannel) {
                    Log.i(TAG, "Deleting Orphaned Channel" + channelId);
                    notifyManager.deleteNotificationChannel(channelId);
                } else {
                    // The regex guarantees digits after the underscore, so the suffix parses as a
                    // number, and larger suffixes mean later creation times.
                    suffix = Long.valueOf(channelId.split("_")[1]);
                    if (suffix > maxSuffix) {
                        if (maxSuffix > 0) {
                            String channelToDelete = dbAgency.id + "_" + maxSuffix;
                            Log.i(TAG, "Deleting Orphaned Channel" + channelToDelete);
                            notifyManager.deleteNotificationChannel(channelToDelete);
                        }
                        maxSuffix = suffix;
                    }
                }
            }
        }

        // Adopting goes through syncAgency so the user's sound and vibration on that channel are
        // copied into the returned agency.
        if (!createNewChannel && maxSuffix > 0) {
            String channelToUse = dbAgency.id + "_" + maxSuffix;
            Log.i(TAG, "Not updating channel, putting orphaned channel into model instead: " + channelToUse);
            agencyToReturn = syncAgency(new DbAgency(dbAgency.id, dbAgency.title, dbAgency.ringtone, dbAgency.vibrate_pattern, dbAgency.shift, dbAgency.shift_lock, dbAgency.response_vocabulary, dbAgency.capabilities, dbAgency.chat_notification_sound, channelToUse, dbAgency.responders_layer_enabled, dbAgency.units_layer_enabled, dbAgency.locations_layer_enabled, dbAgency.hidden_location_icons, dbAgency.default_pagegroup_id, dbAgency.override_silent_enabled, dbAgency.continuous_repaging_enabled, dbAgency.continuous_repaging_for_agencywide_enabled, dbAgency.agency_uuid, dbAgency.everyone_chat));
        } else {
            // The agency's pattern in milliseconds, compared element by element with the existing
            // channel's pattern below.
            long[] vibPattern = NotificationUtils.getVibratePattern(dbAgency.vibrate_pattern);
            if (vibPattern.equals("")) {
                vibPattern = NotificationUtils.getVibratePattern(DbAgency.VIBRATE_VALUES[0]);
            }

            // look up current alert_notification_channel
            NotificationChannel channel = null;
            long[] channelPattern = null;
            if (dbAgency.alert_notification_channel != null) {
                channel = notifyManager.getNotificationChannel(dbAgency.alert_notification_channel);
                if (channel != null) {
                    Log.i(TAG, "Found existing Notification Channel for agency " + dbAgency.id);
                    channelPattern = channel.getVibrationPattern();
                }
            }
            // delete and create a new one if they don't match
            if (!Arrays.equals(vibPattern, channelPattern)) {
                Log.i(TAG, "New Vibration Pattern for agency " + dbAgency.id);
                // The current time in milliseconds makes the ID unique and lets the leftover scan
                // treat larger suffixes as newer.
                channelId = String.valueOf(dbAgency.id) + "_" + String.valueOf(new Date().getTime());

                boolean shouldVibrate = true;
                NotificationChannel newChannel = new NotificationChannel(channelId, dbAgency.title, NotificationManager.IMPORTANCE_HIGH);
                // Badge, lights, importance, DND bypass and whether to vibrate are copied from the
                // old channel before it is deleted; without an old channel the new one keeps HIGH
                // importance.
                if (channel != null) {
                    // Carry over the user's settings from the old channel
                    newChannel.setShowBadge(channel.canShowBadge());
                    newChannel.enableLights(channel.shouldShowLights());
                    newChannel.setImportance(channel.getImportance());
                    newChannel.setBypassDnd(channel.canBypassDnd());
                    shouldVibrate = channel.shouldVibrate();
                    // Can never be sure the channel exists, so force delete it
                    notifyManager.deleteNotificationChannel(channel.getId());
                }
                AudioAttributes atr = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                Uri soundUri = Uri.parse(dbAgency.ringtone);
                // When not ringing, the platform default notification sound replaces the agency
                // ringtone.
                if (!willRing) {
                    soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
                }
                newChannel.setSound(soundUri, atr);
                newChannel.setVibrationPattern(vibPattern);
                newChannel.enableVibration(shouldVibrate);
                notifyManager.createNotificationChannel(newChannel);
                // The returned agency stores the new channel ID and the pattern rendered by
                // getVibratePatternString, so later syncAgency comparisons match; the ringtone
                // string is unchanged.
                dbAgency = new DbAgency(dbAgency.id, dbAgency.title, dbAgency.ringtone, NotificationUtils.getVibratePatternString(vibPattern), dbAgency.shift, dbAgency.shift_lock, dbAgency.response_vocabulary, dbAgency.capabilities, dbAgency.chat_notification_sound, channelId, dbAgency.responders_layer_enabled, dbAgency.units_layer_enabled, dbAgency.locations_layer_enabled, dbAgency.hidden_location_icons, dbAgency.default_pagegroup_id, dbAgency.override_silent_enabled, dbAgency.continuous_repaging_enabled, dbAgency.continuous_repaging_for_agencywide_enabled, dbAgency.agency_uuid, dbAgency.everyone_chat);
                agencyToReturn = dbAgency;
            }
        }
        return agencyToReturn;
    }

    /**
     * Only fills gaps: the default channels are registered, agencies without a channel ID get one
     * (adopted or created, never forced) and are stored, and member pagegroups without a channel
     * ID get a new channel. Existing channels are not changed here.
     */
    public static void updateAllChannels(boolean willRing)
    {
        NotificationUtils.createDefaultChannels();
        SparseArrayCompat<DbAgency> agencies = Active911Application.getModel().getAgencies();
        for (int i = 0; i < agencies.size(); i++) {
            DbAgency dbAgency = agencies.valueAt(i);
            if (dbAgency != null) {
                if (dbAgency.alert_notification_channel == null)
                {
                    Active911Application.getModel().putAgency(updateAgencyNotificationChannel(dbAgency, false, willRing), false, willRing);
                }

                List<DbPagegroup> pagegroups = Active911Application.getModel().getPagegroups(dbAgency);
                for (DbPagegroup pagegroup : pagegroups) {
                    // putPagegroup runs here as well as inside the create branch of
                    // updatePagegroupNotificationChannel, storing the same new pagegroup twice.
                    if ((pagegroup.channel_id == null || pagegroup.channel_id.isEmpty()) && pagegroup.member) {
                        // Create the pagegroup channel if we have not yet done so!
                        Active911Application.getModel().putPagegroup(updatePagegroupNotificationChannel(pagegroup, dbAgency, willRing, false));
                    }
                }
            }
        }
    }

    /**
     * Shares the leftover scan of updateAgencyNotificationChannel; when it adopts, the
     * syncPagegroup result is returned without being stored here. Otherwise each call builds a new
     * pg<id>_<millis> channel, copying the old channel's user settings only when createNewChannel
     * is true, and stores the new pagegroup.
     */
    @TargetApi(26)
    public static DbPagegroup updatePagegroupNotificationChannel(DbPagegroup dbPagegroup, DbAgency dbAgency, boolean willRing, boolean createNewChannel)
    {
        Context active911Application = Active911Application.getInstance();
        NotificationManager notifyManager = (NotificationManager) active911Application.getSystemService(Context.NOTIFICATION_SERVICE);
        List<NotificationChannel> channelList = notifyManager.getNotificationChannels();

        String channelId = "";
        // These defaults apply when nothing is copied; with createNewChannel true but no old
        // channel found, setImportance below lowers the new channel from HIGH to
        // IMPORTANCE_DEFAULT.
        boolean showBadge = false;
        boolean enableLights = false;
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        boolean canBypassDnd = false;
        boolean shouldVibrate = true;

        // Delete any channels for this pagegroup
        Long suffix;
        Long maxSuffix = 0L;
        for (int i = 0; i < channelList.size(); i++) {
            channelId = channelList.get(i).getId();
            // For pagegroup 7 this matches "pg7_123" but not "pg70_123", since the whole ID must
            // fit the pattern.
            if (channelId.matches("^pg" + dbPagegroup.id + "_\\d+") && !channelId.equals(dbPagegroup.channel_id)) {
                if (createNewChannel) {
                    Log.i(TAG, "Deleting Orphaned Channel" + channelId);
                    notifyManager.deleteNotificationChannel(channelId);
                } else {
                    suffix = Long.valueOf(channelId.split("_")[1]);
                    if (suffix > maxSuffix) {
                        if (maxSuffix > 0) {
                            String channelToDelete = "pg" + dbPagegroup.id + "_" + maxSuffix;
                            Log.i(TAG, "Deleting Orphaned Channel" + channelToDelete);
                            notifyManager.deleteNotificationChannel(channelToDelete);
                        }
                        maxSuffix = suffix;
                    }
                }
            }
        }
        if (!createNewChannel && maxSuffix > 0) {
            String channelToUse = "pg" + dbPagegroup.id + "_" + maxSuffix;
            Log.i(TAG, "Not updating channel, putting orphaned channel into pagegroup model instead: " + channelToUse);
            return syncPagegroup(new DbPagegroup(dbPagegroup.id, dbPagegroup.agency_id, dbPagegroup.title, dbPagegroup.member, dbPagegroup.locked, channelToUse, dbPagegroup.ringtone, dbPagegroup.chat_disabled, dbPagegroup.continuous_repaging_enabled), dbAgency.id, willRing);
        } else {
            if (createNewChannel) {
                Log.i(TAG, "Updating Notification Channel for pagegroup " + dbPagegroup.id);
                // For a member pagegroup with no channel ID, this lookup first creates a channel,
                // which is then read and deleted here.
                NotificationChannel channel = NotificationUtils.getPagegroupNotificationChannel(active911Application, dbPagegroup, dbAgency);
                if (channel != null) {
                    showBadge = channel.canShowBadge();
                    enableLights = channel.shouldShowLights();
                    importance = channel.getImportance();
                    canBypassDnd = channel.canBypassDnd();
                    shouldVibrate = channel.shouldVibrate();
                    // Can never be sure the channel exists, so force delete it
                    notifyManager.deleteNotificationChannel(channel.getId());
                }
            }

            // Create the new channel
            AudioAttributes atr = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
            channelId = "pg" + dbPagegroup.id + "_" + String.valueOf(new Date().getTime());
            NotificationChannel pagegroupChannel = new NotificationChannel(channelId, "Pagegroup - " + dbPagegroup.title, NotificationManager.IMPORTANCE_HIGH);
            pagegroupChannel.setDescription("Channel for pagegroup: " + dbPagegroup.title);

            // Carry over the user's settings when recreating the channel
            if (createNewChannel) {
                pagegroupChannel.setShowBadge(showBadge);
                pagegroupChannel.enableLights(enableLights);
                pagegroupChannel.setImportance(importance);
                pagegroupChannel.setBypassDnd(canBypassDnd);
            }

            Uri soundUri = null;
            // When ringing, the pagegroup ringtone wins if non-empty, otherwise the agency
            // ringtone.
            if (!willRing) {
                // not ringing: just play the default sound
                soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
            } else {
                if (dbPagegroup.ringtone != null && !dbPagegroup.ringtone.isEmpty())
                    soundUri = Uri.parse(dbPagegroup.ringtone);
                else {
                    soundUri = Uri.parse(dbAgency.ringtone);
                }
            }

            if (soundUri != null)
                pagegroupChannel.setSound(soundUri, atr);

            // Vibration always follows the agency pattern, which is what syncPagegroup compares
            // against.
            if (dbAgency.vibrate_pattern != null) {
                pagegroupChannel.setVibrationPattern(NotificationUtils.getVibratePattern(dbAgency.vibrate_pattern));
            }
            pagegroupChannel.enableVibration(shouldVibrate);

            // Applied whatever createNewChannel is, so new channels have no badge unless one was
            // copied from the old channel.
            pagegroupChannel.setShowBadge(showBadge);

            notifyManager.createNotificationChannel(pagegroupChannel);
            // Storing the channel's own sound string as the ringtone keeps later syncPagegroup
            // comparisons equal until the user changes the channel sound.
            DbPagegroup newPagegroup = new DbPagegroup(dbPagegroup.id, dbPagegroup.agency_id, dbPagegroup.title, dbPagegroup.member, dbPagegroup.locked, channelId, pagegroupChannel.getSound().toString(), dbPagegroup.chat_disabled, dbPagegroup.continuous_repaging_enabled);
            Active911Application.getModel().putPagegroup(newPagegroup);
            return newPagegroup;
        }
    }
}
