package com.brilazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import com.brilazo.app.account.Host;
import com.brilazo.app.mvvm.ui.activation.ActivationActivity;
import com.brilazo.app.shared.Active911Application;
import com.pelvivio.nyota.ActiveCommsForegroundService;
import com.pelvivio.nyota.ActiveCommsModule;
import com.pelvivio.nyota.NyotaManager;
import com.pelvivio.nyota.api.ActiveCommsRepo;
import com.pelvivio.nyota.dataObjects.CommsAgency;
import com.pelvivio.nyota.dataObjects.CommsChannel;
import com.pelvivio.nyota.persistence.LocalPersistenceService;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;

import standin.ApiStandIn;
import standin.CommsStandIn;
import standin.XmppStandIn;

/**
 * Comms bootstrap (job 33): the module starts with the activity, loads the user's comms data after a login, keeps it, stops
 * on logout. The same login also shows analytics (job 39): its event is tracked through MixpanelUtil.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommsBootstrapTest {
    static ApiStandIn api;
    static CommsStandIn comms;
    static XmppStandIn xmpp;

    @BeforeClass
    public static void standIns() throws Exception {
        api = ApiStandIn.start();
        comms = CommsStandIn.start(api);
        xmpp = XmppStandIn.start();
        comms.xmpp = xmpp;
    }

    @AfterClass
    public static void stop() {
        xmpp.stop();
        api.stop();
    }

    static String ids(List<CommsAgency> agencies) {
        return agencies.stream().map(a -> a.id + ":" + a.name + ":" + a.channels.stream().map(c -> c.id).sorted().collect(Collectors.joining(",")))
                .sorted().collect(Collectors.joining(";"));
    }

    static List<String> pinnedInRoom() {
        AtomicReference<List<String>> out = new AtomicReference<>();
        LocalPersistenceService.getInstance(RuntimeEnvironment.getApplication()).getPinnedChannels(p -> { out.set(p); return Unit.INSTANCE; });
        return Host.await(out::get);
    }

    /** The queued event of this name (the library's stored form: event and properties), or null. */
    static JSONObject queued(String name) {
        File db = RuntimeEnvironment.getApplication().getDatabasePath("mixpanel");
        if (!db.exists()) return null;
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = d.rawQuery("SELECT data FROM events", null)) {
            while (c.moveToNext()) {
                JSONObject e = new JSONObject(c.getString(0));
                if (name.equals(e.optString("event"))) return e;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    @Test
    public void afterLoginTheModuleLoadsTheUsersCommsDataKeepsItAndLogoutStopsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActiveCommsForegroundService service = UserLogin.device();
        ActivityController<ActivationActivity> activationScreen = Robolectric.buildActivity(ActivationActivity.class).setup();
        ActivationActivity activation = activationScreen.get();
        shadowOf(Looper.getMainLooper()).idle();

        // The module starts with the activity: service started and bound, repo built. Without a login token nothing is fetched.
        ActiveCommsModule module = ActiveCommsModule.getInstance();
        assertTrue(module.initialized);
        assertEquals(ActiveCommsForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertSame(service, module.service);
        // With it the old radio manager (for this device) and the comms notification channels.
        NyotaManager nyota = module.nyotaManager;
        assertEquals("5e1f00d0c0ffee15", nyota.deviceId);
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getNotificationChannels().stream()
                .map(c -> ((NotificationChannel) c).getId()).collect(Collectors.toSet())
                .containsAll(List.of("com.brilazo.comms.channel_activity", "com.brilazo.comms.tone_detection", "com.pelvivio.comms",
                        "com.brilazo.comms.active_bridge_events", "com.brilazo.comms.unexpected_disconnect",
                        "com.brilazo.comms.ih_chat_message", "com.pelvivio.comms.foreground")));
        ActiveCommsRepo repo = module.activeCommsRepo;
        Host.awaitCallsDone();
        assertTrue(repo.agencies().isEmpty());
        assertNull(repo.getXmppToken());
        assertTrue(comms.requests().isEmpty());

        UserLogin.login(activation, "pat.rivera@example.org", "hose-reel-42");
        Host.awaitTrue(() -> repo.agencies().size() == 2 && repo.getXmppToken() != null);
        assertEquals(comms.verifyXmppToken(repo.getXmppToken().token).get("sub").getAsString(), repo.getXmppToken().sub);
        CommsAgency riverside = repo.getCommsAgencyFromAccountId("0c1d5e2a-5010-4a11-9b01-000000000501");
        assertEquals("cm-501-pat", riverside.myMember.id);
        assertEquals(2, riverside.members.size());
        assertFalse("the stand-in grants no comms licence", repo.hasACommsLicense());
        // So the main screen the login opens keeps its radio overlay hidden.
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class, shadowOf(activation).getNextStartedActivity()).setup();
        activationScreen.pause().stop();
        MainActivity main = mainScreen.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.comms_radio).getVisibility());
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.comms_radio));
        // The realtime link logs in to the comms XMPP server with the fetched token; the radio manager has its two slots.
        String xmppUser = repo.getXmppToken().sub;
        Host.awaitTrue(() -> xmpp.sessions(XmppStandIn.COMMS, xmppUser) == 1);
        Host.awaitTrue(() -> nyota.slotsLoaded);
        assertEquals(2, nyota.channelSlots.size());

        // Analytics (job 39): the app's login event reached MixpanelAPI.track with its properties (the library's queue).
        AtomicReference<JSONObject> event = new AtomicReference<>();
        Host.awaitTrue(() -> { event.set(queued("login_success")); return event.get() != null; });
        assertEquals("1001", event.get().getJSONObject("properties").getString("Device ID"));
        assertEquals("Android", event.get().getJSONObject("properties").getString("Client"));

        // Pin a channel, then start again: a new repo reads the agencies and the pin back from Room.
        CommsChannel tac = repo.getChannelById("ch-501-tac");
        tac.isPinned = true;
        repo.updatePinnedState(tac);
        String loaded = ids(repo.agencies());
        Host.awaitTrue(() -> pinnedInRoom().contains("ch-501-tac"));
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName() + "_preferences", 0);
        ActiveCommsRepo restarted = new ActiveCommsRepo(prefs, app);
        Host.awaitTrue(() -> restarted.agencies().size() == 2);
        assertEquals(loaded, ids(restarted.agencies()));
        assertEquals(List.of("ch-501-tac"), pinnedInRoom());

        // Home ends the realtime link and each return brings back one session, also with the two starts a return makes.
        Supplier<Long> agencyLoads = () -> comms.requests().stream().filter(r -> r.path().endsWith("/agencies")).count();
        long loads = agencyLoads.get();
        for (int round = 0; round < 2; round++) {
            mainScreen.pause().stop();
            Host.awaitTrue(() -> xmpp.sessions(XmppStandIn.COMMS, xmppUser) == 0);
            mainScreen.restart().resume();
            Host.awaitTrue(() -> xmpp.sessions(XmppStandIn.COMMS, xmppUser) == 1);
        }
        // The comms data reloads of each pause and resume are done before the logout (reloadData holds the repo).
        Host.awaitTrue(() -> agencyLoads.get() >= loads + 4);
        synchronized (repo) { }

        // Logout clears the comms data, the local store and the radio manager's slots, unbinds the service and closes XMPP.
        Active911Application.getModel().logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(repo.agencies().isEmpty());
        // A start after the logout finds no signed-in comms user.
        assertNull(prefs.getString("activecomms_user_token", null));
        assertNull(module.serviceConnection);
        assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
        Host.awaitTrue(() -> pinnedInRoom().isEmpty());
        assertTrue(nyota.channelSlots.isEmpty());
        Host.awaitTrue(() -> xmpp.sessions(XmppStandIn.COMMS, xmppUser) == 0);
    }
}
