/*
 * Covers general settings and device-code changes. The first test picks duty on and off, chat
 * notifications, the override-silent checkbox and two local choices. It waits until member
 * m-501-1001 or device 1001 reflects the server-side ones, and reads the local ones from
 * preferences. The second test enters a new code and waits for its register request and the
 * connected flag. It then logs out and follows the splash screen to the activation screen.
 */
package com.brilazo.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;

import com.brilazo.app.MainActivity;
import com.brilazo.app.OnStandIn;
import com.brilazo.app.R;
import com.brilazo.app.SplashScreenActivity;
import com.brilazo.app.mvvm.ui.activation.ActivationActivity;
import com.brilazo.app.settings.fragment.GeneralSettingsFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** General settings (job 22) and change code / logout (job 5) on the settings screen the main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsFragmentTest extends OnStandIn {

    /**
     * Returns a nested field as a string, or null when the object or field is missing, so
     * "true".equals can be used in a poll without throwing.
     */
    private String kept(JsonObject record, String object, String field) {
        return record.has(object) && record.getAsJsonObject(object).has(field) ? record.getAsJsonObject(object).get(field).getAsString() : null;
    }

    @Test
    public void dutyAndOptionsReachTheServerAndLocalChoicesAreKept() throws Exception {
        GeneralSettingsFragment settings = shown(mainScreen());
        awaitTrue(() -> settings.findPreference("501_duty_status") != null);
        // The polls below keep rereading these same objects, so the server's changes must be
        // written into them.
        JsonObject member = api.find("members", "uuid", "m-501-1001"), device = api.find("devices", "id", 1001);

        ListPreference duty = settings.findPreference("501_duty_status");
        choose(duty, "on");
        // Each duty value is awaited before the next is chosen, so off is seen only after on has
        // arrived.
        awaitTrue(() -> "on".equals(member.get("shift").getAsString()));
        choose(duty, "off");
        awaitTrue(() -> "off".equals(member.get("shift").getAsString()));

        choose(settings.findPreference("501_chat_notifications"), "bell");
        // The bell choice reaches the member as options.chat_enabled true.
        awaitTrue(() -> "true".equals(kept(member, "options", "chat_enabled")));

        CheckBoxPreference overrideSilent = settings.findPreference("device_override_silent");
        // A click before the box is enabled would not change it, so its enabled state is awaited
        // first.
        awaitTrue(overrideSilent::isEnabled);
        awaitCallsDone(); // the app sends the option it fetched back first
        overrideSilent.performClick();
        awaitTrue(() -> "true".equals(kept(device, "options", "override_silent_v2")));

        choose(settings.findPreference("auto_open_mode"), "popup");
        choose(settings.findPreference("alert_retention"), "7");
        // These two choices are checked only in preferences; no server request is awaited for
        // them.
        assertEquals("popup", prefs().getString("auto_open_mode", ""));
        assertEquals("7", prefs().getString("alert_retention", ""));
    }

    @Test
    public void anotherCodeReRegistersAndLogOutUnregistersIt() throws Exception {
        MainActivity main = mainScreen();
        GeneralSettingsFragment settings = shown(main);
        EditTextPreference code = settings.findPreference("active911_device_id");
        // callChangeListener lets the fragment accept or refuse the value, and the text is set
        // only when it accepts, as a user edit would. The lowercase "1003qrstmx" is expected to
        // register as device 1003 with key QRSTMX and be kept as 1003-QRSTMX.
        if (code.callChangeListener("1003qrstmx")) code.setText("1003qrstmx");
        awaitTrue(() -> api.requests("register").stream().anyMatch(r -> "1003".equals(r.get("device_id")) && "QRSTMX".equals(r.get("device_key")))
                && main.getString(R.string.pref_val_connected_true).equals(prefs().getString("active911_connected", "")));
        assertEquals("1003-QRSTMX", prefs().getString("active911_device_id", ""));

        // Calls made for the new code (its call home) finish before the user logs out; one still running would write its answer back.
        awaitCallsDone();
        // Exactly one register request for 1003 shows that the code change registered once.
        assertEquals(1, api.requests("register").stream().filter(r -> "1003".equals(r.get("device_id"))).count());
        settings.findPreference("log_out").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // await returns the intent once one has been started; it is read from the application
        // rather than the activity.
        Intent splash = await(() -> shadowOf(main.getApplication()).getNextStartedActivity());
        // Logout leaves an empty code rather than removing the key; with the key absent the
        // default null would be returned.
        assertEquals("", prefs().getString("active911_device_id", null));
        // The server clears device 1003's registration to JSON null.
        assertTrue(api.find("devices", "id", 1003).get("registration_id").isJsonNull());
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        SplashScreenActivity next = Robolectric.buildActivity(SplashScreenActivity.class, splash).setup().get();
        // Without a code, the splash screen moves on to activation.
        assertEquals(ActivationActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }
}
