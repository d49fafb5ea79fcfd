package com.brilazo.app.alerts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.preference.PreferenceManager;

import androidx.preference.Preference;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.account.Host;
import com.brilazo.app.alert_detail.AlertDialogActivity;
import com.brilazo.app.fcm.A911FirebaseMessagingService;
import com.brilazo.app.fcm.AlertAudioService;
import com.brilazo.app.model.type.DbAlert;
import com.brilazo.app.settings.fragment.GeneralSettingsFragment;
import com.brilazo.app.util.WidgetIconUtil;
import com.brilazo.app.widget.Active911DutyWidgetProvider;
import com.brilazo.app.widget.Active911LaunchWidgetProvider;
import com.brilazo.app.shared.Active911Application;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import standin.ApiStandIn;

/** Pushes (jobs 8 and 9), the popup (job 13) and the widgets (job 32). */
@RunWith(RobolectricTestRunner.class)
public class AlertPushTest {
    private ApiStandIn api;
    /**
     * The Robolectric application whose system services, started activities and services the tests
     * read.
     */
    private Application app;

    @Before public void start() throws Exception { api = AlertsTestSupport.startWithRecentAlerts(); app = RuntimeEnvironment.getApplication(); }
    /** The app's calls end with the test, as with its process: a later answer would reach the next test's screens. */
    @After public void stop() throws Exception {
        Host.endProcess();
        api.stop();
    }

    /**
     * keyValues alternate key and value: ("id", "9101", "description", "Brush fire") adds two data
     * entries; an odd count fails on keyValues[i + 1].
     */
    private void push(String... keyValues) {
        RemoteMessage.Builder m = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2) m.addData(keyValues[i], keyValues[i + 1]);
        // A new service instance gets each message, and onMessageReceived is called directly
        // instead of through Firebase.
        Robolectric.buildService(A911FirebaseMessagingService.class).create().get().onMessageReceived(m.build());
        // Idling the main looper runs what the service posted, so stored alerts can be checked
        // right after push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Call home has stored the alerts, and all the calls it made are done. */
    private void synced() {
        AlertsTestSupport.sync(() -> Active911Application.getModel().getAlert(9002) != null);
        // The checked exception becomes an AssertionError, so tests without a throws clause can
        // call this.
        try { Host.awaitCallsDone(); } catch (Exception e) { throw new AssertionError(e); }
    }

    /**
     * Fixed when the class loads, so every alert built here shares one timestamp in seconds.
     */
    private static final String NOW = String.valueOf(System.currentTimeMillis() / 1000);

    private String[] alert(int id, String title) {
        api.add("alerts", "{\"id\":" + id + ",\"agency_id\":501,\"description\":\"" + title + "\",\"details\":\"Half an acre\",\"timestamp\":"
                + NOW + ",\"address\":\"9 Ridge Rd\",\"lat\":45.53,\"lon\":-122.68,\"pagegroup_ids\":[601]}");
        return new String[]{"id", String.valueOf(id), "agency_id", "501", "description", title, "details", "Half an acre",
                "timestamp", NOW, "address", "9 Ridge Rd", "lat", "45.53", "lon", "-122.68", "trigger_ringtone", "true"};
    }

    /**
     * Returns once at least atLeast notifications are posted; with 0 it returns the current list
     * at once.
     */
    private List<Notification> notifications(int atLeast) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // In popup mode the app posts the notification from a thread after two seconds.
        return Host.await(() -> shadowOf(nm).getAllNotifications().size() >= atLeast ? shadowOf(nm).getAllNotifications() : null);
    }

    @Test
    public void alertPushStoresNotifiesPopsUpAndPlaysOverSilent() throws Exception {
        synced();
        // commit writes synchronously, so the push below already sees popup mode.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("auto_open_mode", "popup").commit();
        // The screen is off when the push arrives; the notification must then carry a full-screen
        // intent.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        push(alert(9101, "Brush fire"));
        assertEquals("Brush fire", Active911Application.getModel().getAlert(9101).title);
        Notification n = notifications(1).get(0);
        assertEquals(Active911Application.getModel().getAgency(501).alert_notification_channel, n.getChannelId());
        assertEquals("Brush fire", n.extras.getString(Notification.EXTRA_TITLE));
        // The alert notification carries three actions; the first is used below to respond.
        assertEquals(3, n.actions.length);
        assertNotNull(n.fullScreenIntent);
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), popup.getComponent().getClassName());
        // The popup activity gets the alert as the parcelable "Alert" extra.
        assertEquals(9101, ((DbAlert) popup.getParcelableExtra("Alert")).id);

        // Override silent: the device setting on, the agency's on by default, the alarm stream audible.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("device_override_silent", true).commit();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        push(alert(9102, "Vehicle fire"));
        // Waits for the second notification before checking the first one's intent and the audio
        // service.
        notifications(2);
        // The first alert's notification still opens the first alert.
        assertEquals(9101, ((DbAlert) shadowOf(n.fullScreenIntent).getSavedIntent().getParcelableExtra("Alert")).id);
        Intent audio = shadowOf(app).getNextStartedService();
        assertEquals(AlertAudioService.class.getName(), audio.getComponent().getClassName());
        // A start with no action plays the alert audio; stopping uses ACTION_STOP below.
        assertNull(audio.getAction());

        // A response action of the notification opens the main screen, which stops the audio and responds.
        Intent action = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        // Opening the main screen with the action's saved intent both responds to 9101 and stops
        // the audio.
        Robolectric.buildActivity(MainActivity.class, action).setup();
        Host.awaitTrue(() -> api.requests("response_action").stream().anyMatch(r -> "9101".equals(r.get("alert_id"))));
        assertEquals(AlertAudioService.ACTION_STOP, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void popupShowsTheAlertAndItsResponseButtonResponds() {
        synced();
        // The popup is given alert 9002 from the model, the one call home stored.
        Intent popup = new Intent(app, AlertDialogActivity.class).putExtra("Alert", Active911Application.getModel().getAlert(9002));
        Robolectric.buildActivity(AlertDialogActivity.class, popup).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's title is the agency, and the title view shows the alert.
        assertEquals("Hillcrest Rescue", shadowOf(dialog).getTitle().toString());
        assertEquals("Lift assist", ((TextView) dialog.findViewById(R.id.alert_dialog_title_view)).getText().toString());
        View button = ((ViewGroup) dialog.findViewById(R.id.alert_dialog_response_buttons_row_1)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Only an up event is sent to the first response button.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        Host.awaitTrue(() -> !api.requests("response_action").isEmpty());
        // The first response request carries the alert id as a string and the button's action.
        ApiStandIn.Request response = api.requests("response_action").get(0);
        assertEquals("9002", response.get("alert_id"));
        assertEquals("Responding", response.get("action"));
    }

    @Test
    public void otherPushesPostTheirOwnNotifications() throws Exception {
        synced();
        // The user picks the alert bell for agency chat in settings, then leaves the app.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // callChangeListener runs the setting's change listener with "alertbell" without using the
        // settings list.
        setting(main.get(), "501_chat_notifications").callChangeListener("alertbell");
        // Pausing and stopping the main screen leaves the app in the background before the pushes.
        main.pause().stop();

        // The chat payload nests the message under "payload"; the notification text joins agency
        // name and message with ": ".
        Notification chat = pushed("notification_type", "chat", "description", "Riverside Fire District",
                "payload", "{\"payload\":{\"subtype\":\"agency\",\"subtype_id\":\"501\",\"device_id\":\"1002\",\"message\":\"Engine 1 back in quarters\"}}");
        assertEquals("Riverside Fire District: Engine 1 back in quarters", chat.extras.getString(Notification.EXTRA_TEXT));
        // An id of -1 marks a plain message, titled with the app's default notification string.
        Notification plain = pushed("id", "-1", "description", "Station meeting at 19:00");
        assertEquals(app.getString(R.string.active911_notification), plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Station meeting at 19:00", plain.extras.getString(Notification.EXTRA_TEXT));
        Notification comms = pushed("notification_type", "activecomms", "subscription", "channel_activity",
                "description", "Fire Dispatch", "message", "Pat is talking");
        // Comms activity uses a channel named after the subscription.
        assertEquals("com.brilazo.comms.channel_activity", comms.getChannelId());
        assertEquals("Pat is talking", comms.extras.getString(Notification.EXTRA_TEXT));
        Notification migration = pushed("notification_type", "account", "type", "migration",
                "description", "Move to a user account", "message", "Sign in with your e-mail");
        assertEquals("Move to a user account", migration.extras.getString(Notification.EXTRA_TITLE));

        // Tapping the migration notification opens settings.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, shadowOf(migration.contentIntent).getSavedIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The current destination's parent graph is the settings graph.
        assertEquals(R.id.settings_view, opened.getNavController().getCurrentDestination().getParent().getId());
    }

    @Test
    public void widgetsShowTheUnreadCountAndTheShiftSetInSettings() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Both widgets exist before the sync, so the app's widget updates reach them.
        int launch = shadowOf(widgets).createWidget(Active911LaunchWidgetProvider.class, R.layout.widget_launch);
        int duty = shadowOf(widgets).createWidget(Active911DutyWidgetProvider.class, R.layout.widget_duty);
        synced();
        // Three unread alerts: the two from call home plus 9103.
        push(alert(9103, "Smoke alarm"));
        ImageView icon = shadowOf(widgets).getViewFor(launch).findViewById(R.id.launch_widget_icon);
        // The badge is the icon WidgetIconUtil drew for the count of unread alerts.
        assertSame(WidgetIconUtil.createTextIcon("3"), ((BitmapDrawable) icon.getDrawable()).getBitmap());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen's own calls are done before the shift changes, so none brings back the old shift.
        Host.awaitCallsDone();
        // Turning duty on for agency 501 must reach the server's member record and then the duty
        // widget.
        setting(main, "501_duty_status").callChangeListener("on");
        Host.awaitTrue(() -> "on".equals(api.find("members", "uuid", "m-501-1001").get("shift").getAsString()));
        Host.awaitTrue(() -> app.getString(R.string.on_duty).equals(
                ((TextView) shadowOf(widgets).getViewFor(duty).findViewById(R.id.duty_widget_status)).getText().toString()));
    }

    /** A setting on the settings screen, opened from the main screen's menu (agency settings come with the agency's membership options). */
    private static Preference setting(MainActivity main, String key) {
        // The menu item leads to the settings screen; idling lets the navigation finish.
        shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.settings_view, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The settings fragment is the primary one inside the nav host fragment; any other
        // fragment there fails this cast.
        GeneralSettingsFragment settings = (GeneralSettingsFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
        // Agency settings appear after the membership options load, so the key is awaited.
        Host.awaitTrue(() -> settings.findPreference(key) != null);
        return settings.findPreference(key);
    }

    /** Pushes the message and returns the notification it posted. */
    private Notification pushed(String... keyValues) {
        // The difference between the notifications after and before the push must be exactly one
        // notification, which is returned.
        List<Notification> before = notifications(0);
        push(keyValues);
        List<Notification> after = notifications(before.size());
        after.removeAll(before);
        assertEquals(1, after.size());
        return after.get(0);
    }
}
