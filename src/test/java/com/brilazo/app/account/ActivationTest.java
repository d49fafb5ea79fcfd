package com.brilazo.app.account;

import static com.brilazo.app.account.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.mvvm.ui.activation.ActivationActivity;
import com.brilazo.app.shared.Active911Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
