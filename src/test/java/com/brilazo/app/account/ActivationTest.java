package com.brilazo.app.account;

import static com.brilazo.app.account.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.mvvm.ui.activation.ActivationActivity;
import com.brilazo.app.shared.Active911Activity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.ApiStandIn;
import standin.XmppStandIn;

/** Activation with a device code (job 2), through the activation screen against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest extends Host {
    @Test
    public void aKnownDeviceCodeRegistersOpensSettingsAndJoinsTheAgencyChat() throws Exception {
        XmppStandIn xmpp = XmppStandIn.start();
        try {
            newToken("fcm-token-1");
            // The code is typed in lower case, yet 1001-ABCD is what gets stored.
            ActivityController<ActivationActivity> a = enterDeviceCode("1001-abcd");
            Intent next = leave(a);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra(Active911Activity.EXTRA_SHOW_SETTINGS_ON_LAUNCH, false));
            assertEquals("fcm-token-1", api.find("devices", "id", 1001).get("registration_id").getAsString());
            // The main screen opens on settings once: a return to the app keeps the tab the user went to.
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
            NavController nav = Navigation.findNavController(main.get(), R.id.nav_host_fragment);
            // The parent graph is compared because settings_view is a nested graph, not a single
            // destination.
            assertEquals(R.id.settings_view, nav.getCurrentDestination().getParent().getId());
            ((BottomNavigationView) main.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.agency_alerts_view);
            // Leaves the app and returns to it; idle lets any posted navigation run before the tab
            // is checked again.
            main.pause().stop().restart().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(R.id.agency_alerts_view, nav.getCurrentDestination().getParent().getId());
            // The main screen's chat joins the agency's room at once, well within the minute it waits after a failed try.
            XmppStandIn.Member other = xmpp.join(XmppStandIn.room(501), "1002-7");
            // Returns true or null, as await needs; an occupant whose name starts with "1001-" is
            // this device.
            await(() -> other.occupants().stream().anyMatch(n -> n.startsWith("1001-")) ? true : null, 30000);
            // The stored preferences are read only after every API call has finished.
            awaitCallsDone();
            assertEquals("1001-ABCD", pref("active911_device_id"));
            assertEquals(a.get().getString(R.string.pref_val_connected_true), pref("active911_connected"));
        } finally {
            xmpp.stop();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theScreenLeftAndOpenedAgainWhileTheCodeIsCheckedStillEndsConnected() throws Exception {
        // The stand-in answers the register once the app has asked again: opened again, the screen calls home meanwhile,
        // finds the device's push registration not yet there and reregisters.
        Field ops = ApiStandIn.class.getDeclaredField("ops");
        ops.setAccessible(true);
        Function<ApiStandIn.Request, ?> register = ((Map<String, Function<ApiStandIn.Request, ?>>) ops.get(api)).get("register");
        api.op("register", r -> {
            // Polls until a second register is recorded, or 60 s pass; api.wait needs the caller
            // to hold api's monitor and releases it while waiting.
            for (long end = System.currentTimeMillis() + 60000; api.requests("register").size() < 2 && System.currentTimeMillis() < end; ) {
                try { api.wait(20); } catch (InterruptedException e) { break; }
            }
            return register.apply(r);
        });
        newToken("fcm-token-1");
        ActivityController<ActivationActivity> a = enterDeviceCode("1001-ABCD");
        // Pausing and resuming while the first register is held back makes the screen call home
        // again.
        a.pause().resume();
        leave(a);
        awaitCallsDone();
        assertEquals("1001-ABCD", pref("active911_device_id"));
        assertEquals(a.get().getString(R.string.pref_val_connected_true), pref("active911_connected"));
    }

    @Test
    public void aCodeInTheWrongFormatIsRefusedWithoutARequest() throws Exception {
        // No token is handed over; the code is refused before any request.
        ActivationActivity a = enterDeviceCode("1001-ab").get();
        awaitDialog(a.getString(R.string.error_invalid_device_code_format));
        assertTrue(api.requests("register").isEmpty());
    }

    @Test
    public void anUnknownCodeShowsTheServersError() throws Exception {
        newToken("fcm-token-1");
        ActivationActivity a = enterDeviceCode("4242-ZZZZ").get();
        awaitDialog(a.getString(R.string.error_device_code_not_found));
        // Exactly one register: the server's error is shown without a retry.
        assertEquals(1, api.requests("register").size());
    }
}
