package com.brilazo.app.settings;

import static com.brilazo.app.OnStandIn.await;
import static com.brilazo.app.OnStandIn.choose;
import static org.junit.Assert.assertEquals;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ApiStandIn;

/** General settings (job 22) and change code / logout (job 5) on the settings screen the main screen opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OnStandIn.DeliverOnHandler.class)
public class GeneralSettingsFragmentTest {
    private ApiStandIn api;

    @Before
    public void start() throws Exception { api = OnStandIn.start("1001-ABCD"); }

    @After
    public void stop() { api.stop(); }

    private String kept(JsonObject record, String object, String field) {
        return record.has(object) && record.getAsJsonObject(object).has(field) ? record.getAsJsonObject(object).get(field).getAsString() : null;
    }

    @Test
    public void dutyAndOptionsReachTheServerAndLocalChoicesAreKept() {
        GeneralSettingsFragment settings = OnStandIn.shown(OnStandIn.mainScreen(true));
        await(() -> settings.findPreference("501_duty_status") != null);
        JsonObject member = api.find("members", "uuid", "m-501-1001"), device = api.find("devices", "id", 1001);

        ListPreference duty = settings.findPreference("501_duty_status");
        choose(duty, "on");
        await(() -> "on".equals(member.get("shift").getAsString()));
        choose(duty, "off");
        await(() -> "off".equals(member.get("shift").getAsString()));

        choose(settings.findPreference("501_chat_notifications"), "bell");
        await(() -> "true".equals(kept(member, "options", "chat_enabled")));

        CheckBoxPreference overrideSilent = settings.findPreference("device_override_silent");
        await(overrideSilent::isEnabled);
        overrideSilent.performClick();
        await(() -> "true".equals(kept(device, "options", "override_silent_v2")));

        choose(settings.findPreference("auto_open_mode"), "popup");
        choose(settings.findPreference("alert_retention"), "7");
        assertEquals("popup", OnStandIn.prefs().getString("auto_open_mode", ""));
        assertEquals("7", OnStandIn.prefs().getString("alert_retention", ""));
    }

    @Test
    public void anotherCodeReRegistersAndLogoutReturnsToActivation() {
        MainActivity main = OnStandIn.mainScreen(true);
        GeneralSettingsFragment settings = OnStandIn.shown(main);
        EditTextPreference code = settings.findPreference("active911_device_id");
        if (code.callChangeListener("1003qrstmx")) code.setText("1003qrstmx");
        await(() -> api.requests("register").stream().anyMatch(r -> "1003".equals(r.get("device_id")) && "QRSTMX".equals(r.get("device_key")))
                && main.getString(R.string.pref_val_connected_true).equals(OnStandIn.prefs().getString("active911_connected", "")));
        assertEquals("1003-QRSTMX", OnStandIn.prefs().getString("active911_device_id", ""));

        OnStandIn.prefs().edit().putString("logged_in_user_uuid", "5b7e0a1c-7001-4c2d-8e3f-000000007001").commit();
        settings.findPreference("log_out").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(main.getApplication()).getNextStartedActivity()) != null);
        assertEquals("", OnStandIn.prefs().getString("active911_device_id", null));
        assertEquals("5b7e0a1c-7001-4c2d-8e3f-000000007001", api.requests("logout_activealert").get(0).get("uuid"));
        Intent splash = started[0];
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        SplashScreenActivity next = Robolectric.buildActivity(SplashScreenActivity.class, splash).setup().get();
        assertEquals(ActivationActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }
}
