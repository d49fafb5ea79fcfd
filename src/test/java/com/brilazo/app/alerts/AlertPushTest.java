package com.brilazo.app.alerts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.brilazo.app.MainActivity;
import com.brilazo.app.alert_detail.AlertDialogActivity;
import com.brilazo.app.fcm.A911FirebaseMessagingService;
import com.brilazo.app.fcm.AlertAudioService;
import com.brilazo.app.model.type.DbAlert;
import com.brilazo.app.shared.Active911Application;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.ApiStandIn;

/** Pushes (jobs 8 and 9), the popup (job 13) and the widgets (job 32). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlertsTestSupport.ShadowWorkQueue.class)
public class AlertPushTest {
    private ApiStandIn api;
    private Application app;

    @Before public void start() throws Exception { api = AlertsTestSupport.startWithRecentAlerts(); app = RuntimeEnvironment.getApplication(); }
    @After public void stop() { api.stop(); }

    private void push(String... keyValues) {
        RemoteMessage.Builder m = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2) m.addData(keyValues[i], keyValues[i + 1]);
        Robolectric.buildService(A911FirebaseMessagingService.class).create().get().onMessageReceived(m.build());
        AlertsTestSupport.runApiWork();
    }

    private static final String NOW = String.valueOf(System.currentTimeMillis() / 1000);

    private String[] alert(int id, String title) {
        api.add("alerts", "{\"id\":" + id + ",\"agency_id\":501,\"description\":\"" + title + "\",\"details\":\"Half an acre\",\"timestamp\":"
                + NOW + ",\"address\":\"9 Ridge Rd\",\"lat\":45.53,\"lon\":-122.68,\"pagegroup_ids\":[601]}");
        return new String[]{"id", String.valueOf(id), "agency_id", "501", "description", title, "details", "Half an acre",
                "timestamp", NOW, "address", "9 Ridge Rd", "lat", "45.53", "lon", "-122.68", "trigger_ringtone", "true"};
    }

    private List<Notification> notifications(int atLeast) throws InterruptedException {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // In popup mode the app posts the notification from a thread after two seconds.
        for (int i = 0; i < 100 && shadowOf(nm).getAllNotifications().size() < atLeast; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void alertPushStoresNotifiesPopsUpAndPlaysOverSilent() throws Exception {
        AlertsTestSupport.sync();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("auto_open_mode", "popup").commit();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        push(alert(9101, "Brush fire"));
        assertEquals("Brush fire", Active911Application.getModel().getAlert(9101).title);
        Notification n = notifications(1).get(0);
        assertEquals(Active911Application.getModel().getAgency(501).alert_notification_channel, n.getChannelId());
        assertEquals("Brush fire", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(3, n.actions.length);
        assertNotNull(n.fullScreenIntent);
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(9101, ((DbAlert) popup.getParcelableExtra("Alert")).id);

        // Override silent: the device setting on, the agency's on by default, the alarm stream audible.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("device_override_silent", true).commit();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        push(alert(9102, "Vehicle fire"));
        notifications(2);
        Intent audio = shadowOf(app).getNextStartedService();
        assertEquals(AlertAudioService.class.getName(), audio.getComponent().getClassName());
        assertNull(audio.getAction());

        // A response action of the notification opens the main screen, which stops the audio and responds.
        Intent action = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        Robolectric.buildActivity(MainActivity.class, action).setup();
        AlertsTestSupport.runApiWork();
        assertEquals(AlertAudioService.ACTION_STOP, shadowOf(app).getNextStartedService().getAction());
        assertEquals(1, api.requests("response_action").stream().filter(r -> "9101".equals(r.get("alert_id"))).count());
    }
}
