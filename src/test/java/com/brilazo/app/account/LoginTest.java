package com.brilazo.app.account;

import static com.brilazo.app.account.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.mvvm.ui.activation.ActivationActivity;
import com.brilazo.app.shared.Active911Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** E-mail and password login (job 3), through the activation screen's login against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Host {
    /**
     * The user uuid expected both as the "sub" claim of the issued auth token and in the stored
     * logged_in_user_uuid preference.
     */
    private static final String PAT = "5b7e0a1c-7001-4c2d-8e3f-000000007001";

    @Test
    public void theRightPasswordLogsInAndReregisters() throws Exception {
        // The push token is set before logging in, so the re-registration after login sends this
        // value, which is checked on device 1001.
        newToken("fcm-token-2");
        ActivationActivity a = logIn("pat.rivera@example.org", "hose-reel-42");
        Intent next = nextStarted(a);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(Active911Activity.EXTRA_SHOW_SETTINGS_ON_LAUNCH, false));
        assertEquals(PAT, api.verifyToken(pref("auth_token")).get("sub").getAsString());
        assertEquals(PAT, pref("logged_in_user_uuid"));
        assertEquals("1001-ABCD", pref("active911_device_id"));
        assertEquals("fcm-token-2", api.find("devices", "id", 1001).get("registration_id").getAsString());
    }

    @Test
    public void aWrongPasswordShowsTheError() throws Exception {
        // The password differs from the right one by one character, so only the password check can
        // reject it.
        ActivationActivity a = logIn("pat.rivera@example.org", "hose-reel-41");
        awaitScreen(a, "Your email or password is incorrect");
        // The error must come after a real authenticate request and leave no token stored, so a
        // screen-only check cannot satisfy this test.
        assertFalse(api.requests("authenticate").isEmpty());
        assertEquals(null, pref("auth_token"));
    }

    @Test
    public void aUserWithoutAMigratedDeviceGetsTheDialog() throws Exception {
        ActivationActivity a = logIn("sam.okafor@example.org", "ladder-truck-7");
        awaitDialog(a.getString(R.string.no_migrated_device_message));
    }

    @Test
    public void forgotPasswordSendsTheReset() throws Exception {
        // No credentials are needed; the returned activation screen is only used to reach its
        // forgot-password button.
        ActivationActivity a = logIn(null, null);
        click(a, R.id.forgot_password_button);
        Dialog d = awaitDialog(a.getString(R.string.forgot_password_message));
        ((TextView) d.findViewById(R.id.forgotPasswordEmailField)).setText("pat.rivera@example.org");
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> api.find("password_resets", "email", "pat.rivera@example.org"));
    }
}
