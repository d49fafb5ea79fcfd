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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Activation with a device code (job 2), through the activation screen against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest extends Host {
    @Test
    public void aKnownDeviceCodeRegistersAndOpensSettings() throws Exception {
        newToken("fcm-token-1");
        ActivationActivity a = enterDeviceCode("1001-abcd");
        Intent next = nextStarted(a);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(Active911Activity.EXTRA_SHOW_SETTINGS_ON_LAUNCH, false));
        assertEquals(a.getString(R.string.pref_val_connected_true), pref("active911_connected"));
        assertEquals("fcm-token-1", api.find("devices", "id", 1001).get("registration_id").getAsString());

        // The main screen opens on settings once: a return to the app keeps the tab the user went to.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        NavController nav = Navigation.findNavController(main.get(), R.id.nav_host_fragment);
        assertEquals(R.id.settings_view, nav.getCurrentDestination().getParent().getId());
        ((BottomNavigationView) main.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.agency_alerts_view);
        main.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.agency_alerts_view, nav.getCurrentDestination().getParent().getId());
    }

    @Test
    public void aCodeInTheWrongFormatIsRefusedWithoutARequest() throws Exception {
        ActivationActivity a = enterDeviceCode("1001-ab");
        awaitDialog(a.getString(R.string.error_invalid_device_code_format));
        assertTrue(api.requests("register").isEmpty());
    }

    @Test
    public void anUnknownCodeShowsTheServersError() throws Exception {
        newToken("fcm-token-1");
        ActivationActivity a = enterDeviceCode("4242-ZZZZ");
        awaitDialog(a.getString(R.string.error_device_code_not_found));
        assertEquals(1, api.requests("register").size());
    }
}
