/*
 * Robolectric tests that drive the comms settings sheet as a user would. Each test seeds the comms
 * data through CommsStandIn, signs in with openCommsSettings, then taps text found on screen and
 * checks both the sheet and the records the comms object holds. The helpers find views by their
 * shown text across every window, climb from a text to its clickable row or switch, and idle the
 * main looper after each tap so posted work runs before the next check. Waits go through
 * Host.await and Host.awaitTrue because results arrive from network calls.
 */
package com.brilazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.preference.PreferenceFragmentCompat;

import com.brilazo.app.account.Host;
import com.brilazo.app.mvvm.ui.activation.ActivationActivity;
import com.pelvivio.nyota.ActiveCommsModule;
import com.pelvivio.nyota.api.ActiveCommsRepo;
import com.pelvivio.nyota.dataObjects.CommsChannel;
import com.pelvivio.nyota.ui.settingsPages.SettingsDialogFragment;
import com.google.gson.JsonObject;


import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiStandIn;
import standin.CommsStandIn;

/** The comms settings dialog (job 38), opened from general settings after an e-mail login that starts comms. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommsSettingsTest {
    static ApiStandIn api;
    static CommsStandIn comms;
    /**
     * Set by openCommsSettings; close uses it to tell whether a sheet can be open.
     */
    MainActivity main;

    @BeforeClass
    public static void standIns() throws Exception {
        api = ApiStandIn.start();
        comms = CommsStandIn.start(api);
    }

    @AfterClass
    public static void stop() { api.stop(); }

    /** The stand-in starts from its seed (the app starts as in a new process when the test signs in). */
    @Before
    public void newProcess() throws Exception { comms.reset(ApiStandIn.DEFAULT_SEED); }

    /** The app's work ends with the test, as with its process. */
    @After
    public void endProcess() throws Exception { Host.endProcess(); }

    /** Signs Pat in, opens general settings from the main screen's menu and taps the comms settings entry. */
    void openCommsSettings() throws Exception {
        UserLogin.device();
        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        UserLogin.login(activation, "pat.rivera@example.org", "hose-reel-42");
        // The login starts the main screen by intent, and MainActivity is built from that intent.
        Intent next = shadowOf(activation).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Settings is opened only after the comms agencies have loaded, so the sheet is built on
        // loaded data.
        Host.awaitTrue(() -> !ActiveCommsModule.getInstance().activeCommsRepo.agencies().isEmpty());
        shadowOf(main).clickMenuItem(R.id.settings_view);
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // General settings is the nav host's primary navigation fragment, found through the host's
        // child fragment manager.
        PreferenceFragmentCompat general = (PreferenceFragmentCompat) host.getChildFragmentManager().getPrimaryNavigationFragment();
        general.findPreference("go_to_activecomms_settings").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(settings());
    }

    /** The visible text view showing exactly this text under the view, or null. */
    static TextView find(View v, String text) {
        // A hidden view and everything under it are skipped, so text on a hidden page never
        // matches.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        // Depth-first in child order; the first match wins.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /**
     * Throws if the sheet or its dialog is not open.
     */
    View dialog() { return settings().getDialog().getWindow().getDecorView(); }

    /** The visible text view showing the text in the top-most window that has one (dialogs, popups, then the activity). */
    static TextView onScreen(String text) {
        try {
            // Any missing member of WindowManagerGlobal fails the test through the AssertionError
            // below.
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object windows = g.getMethod("getInstance").invoke(null);
            String[] names = (String[]) g.getMethod("getViewRootNames").invoke(windows);
            // Names are walked from last to first, so a window added later, such as a dialog, is
            // searched before the activity under it.
            for (int i = names.length - 1; i >= 0; i--) {
                TextView t = find((View) g.getMethod("getRootView", String.class).invoke(windows, names[i]), text);
                if (t != null) return t;
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static TextView await(String text) { return Host.await(() -> onScreen(text)); }

    /** Taps the view: its clickable ancestor, or the list item that holds it. */
    static void click(View v) {
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        // The loop above climbs to the first clickable view or stops at a child of an AdapterView;
        // such a child goes through performItemClick at its position, which runs the list's item
        // listener.
        if (v.getParent() instanceof AdapterView<?> list) list.performItemClick(v, list.getPositionForView(v), 0);
        else v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the text on screen and taps the row that holds it. */
    static void tap(String text) { click(await(text)); }

    /** The list row that shows the text. */
    static View rowOf(String text) {
        // Climbs to the view whose parent is the RecyclerView, which is the whole row.
        View v = await(text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** The switch in the row that shows this text. */
    static CompoundButton toggleOf(String text) {
        // Checks the text view, then each ancestor in turn, so the nearest enclosing group holding
        // a switch supplies it.
        for (View v = await(text); v != null; v = (View) v.getParent()) {
            CompoundButton b = switchIn(v);
            if (b != null) return b;
        }
        throw new AssertionError("no switch by " + text);
    }

    /**
     * Unlike find, this ignores visibility, so a hidden switch can be returned.
     */
    static CompoundButton switchIn(View v) {
        if (v instanceof CompoundButton) return (CompoundButton) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            CompoundButton b = switchIn(((ViewGroup) v).getChildAt(i));
            if (b != null) return b;
        }
        return null;
    }

    /** A user's tap on a switch (pressed while it flips). */
    static void press(CompoundButton b) {
        // The pressed state is held across performClick so code that checks isPressed during the
        // change sees a user's tap.
        b.setPressed(true);
        b.performClick();
        b.setPressed(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog showing the text, then taps its button with this label. */
    static void answer(String text, String button) {
        // A one-slot array lets the lambda pass the matched dialog's decor view out to the button
        // search.
        View[] d = new View[1];
        // Only the latest dialog counts, and it must be showing and contain the text.
        Host.awaitTrue(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(d[0] = ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        find(d[0], button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void back() {
        settings().getBinding().dialogBack.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) { return main.getString(id); }

    /**
     * Null when no fragment with that tag is in the activity's fragment manager.
     */
    SettingsDialogFragment settings() { return (SettingsDialogFragment) main.getSupportFragmentManager().findFragmentByTag("SettingsDialogFragment"); }

    static boolean subscribed(JsonObject channel, String memberId) {
        // True only for a "channel_activity" subscription of that member; other subscription types
        // are ignored.
        return channel.getAsJsonArray("channelSubscriptions").asList().stream().anyMatch(s ->
                memberId.equals(s.getAsJsonObject().get("memberId").getAsString()) && "channel_activity".equals(s.getAsJsonObject().get("type").getAsString()));
    }

    /** Waits until the server and then the app's reloaded data hold the agency notification setting. */
    static void receivesNotifications(boolean on) {
        // Passes only when both the member record held by comms and the repo's member for agency
        // ca-501 carry the value, so it also waits for the app's reload.
        Host.awaitTrue(() -> comms.member("cm-501-pat").get("canReceiveNotifications").getAsBoolean() == on
                && ActiveCommsModule.getInstance().activeCommsRepo.getAgencyById("ca-501").myMember.canReceiveNotifications == on);
    }

    @After
    public void close() {
        // main is null when openCommsSettings never ran.
        if (main != null && settings() != null) settings().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void channelActivityNotificationsReachTheServerAndTheAgencyNoticeShowsOnce() throws Exception {
        comms.setCanJoinChannels("cm-501-pat", true);
        // The second channel of agency ca-501; subscribed() reads this same object later.
        JsonObject tac = comms.agency("ca-501").getAsJsonArray("channels").get(1).getAsJsonObject();
        openCommsSettings();
        tap("Riverside Fire District");
        tap("Channel Activity");
        assertTrue(toggleOf("Fire Dispatch").isChecked());
        CompoundButton toggle = toggleOf("Fireground Tac");
        assertFalse(toggle.isChecked());
        press(toggle);
        // Waits for the comms record to show the member's channel_activity subscription on that
        // channel.
        Host.awaitTrue(() -> subscribed(tac, "cm-501-pat"));
        // Reopened, the page shows the server's state.
        back();
        tap("Channel Activity");
        Host.awaitTrue(() -> toggleOf("Fireground Tac").isChecked());

        // Turning the agency's notifications off tells what stops, until the user asks not to be told again.
        back();
        CompoundButton agencySwitch = settings().getBinding().agencyNotificationsSettingsView.globalNotificationsSwitch;
        press(agencySwitch);
        // The neutral button stores suppressNotificationToggledAlert through
        // NotificationToggledAlert.
        answer("Notifications for Channel Activity, Tone Detection, and ActiveBridge Events are now disabled for this agency. You will still receive alert notifications.",
                "Okay, don't show this message again");
        receivesNotifications(false);
        press(agencySwitch);
        receivesNotifications(true);
        // The count is taken after turning notifications back on, so the check below covers only
        // the next off press.
        int shown = ShadowDialog.getShownDialogs().size();
        press(agencySwitch);
        receivesNotifications(false);
        // No new dialog: the stored flag kept the notice from showing again.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void anAdminMutesAndUnmutesAMemberInAChannel() throws Exception {
        comms.setCanJoinChannels("cm-501-pat", true);
        openCommsSettings();
        tap(text(R.string.force_mute_members_setting));
        tap("Fire Dispatch");
        assertFalse(toggleOf("Sam Okafor").isChecked());
        // Tapping the member's row, not its switch, brings up the confirmation, and only its Mute
        // answer changes data.
        tap("Sam Okafor");
        answer("Are you sure you want to mute Sam Okafor in Fire Dispatch?", "Mute");
        // Both the muted record kept by comms and the row's switch must show the mute.
        Host.awaitTrue(() -> comms.all("muted").size() == 1 && toggleOf("Sam Okafor").isChecked());
        assertEquals("cm-501-sam", comms.all("muted").get(0).get("memberId").getAsString());
        tap("Sam Okafor");
        answer("Are you sure you want to unmute Sam Okafor in Fire Dispatch?", "Unmute");
        Host.awaitTrue(() -> comms.all("muted").isEmpty() && !toggleOf("Sam Okafor").isChecked());
        // The server refuses to mute the admin's own member; the page says why.
        tap("Pat Rivera");
        answer("Are you sure you want to mute Pat Rivera in Fire Dispatch?", "Mute");
        // The refusal comes as a second dialog and leaves no muted record.
        answer("You cannot mute yourself.", "Okay");
        assertTrue(comms.all("muted").isEmpty());
    }

    @Test
    public void anAdminChangesAMembersChannelRole() throws Exception {
        comms.setCanJoinChannels("cm-501-sam", true);
        JsonObject sam = comms.member("cm-501-sam");
        openCommsSettings();
        tap(text(R.string.channel_management));
        tap("Fire Dispatch");
        // The search is limited to that member's row, so another row with the same role label is
        // not tapped.
        click(find(rowOf("Sam Okafor"), text(R.string.listen_and_speak)));
        tap(text(R.string.listen_only));
        // Compared as exact JSON text, so the key order inside the role entry matters.
        Host.awaitTrue(() -> sam.toString().contains("{\"role\":\"listen_only\",\"channelId\":\"ch-501-dispatch\"}"));
        assertNotNull(find(dialog(), text(R.string.listen_only)));
    }

    @Test
    public void aBridgeDetailShowsItsStateAndAnUpdateRunsToCompletion() throws Exception {
        comms.setCanJoinChannels("cm-501-pat", true);
        // An older installed version and a newer available one give the detail page an update to
        // offer.
        JsonObject bridge = comms.all("radio_bridges").get(0);
        bridge.addProperty("version", "3.1.0");
        bridge.addProperty("latestAvailableVersion", "3.2.0");
        openCommsSettings();
        tap(text(R.string.active_bridge_management));
        tap("Dispatch Bridge");
        Host.awaitTrue(() -> find(dialog(), "3.1.0") != null && find(dialog(), text(R.string.online)) != null);
        tap(text(R.string.comms_update));
        answer("This update should take approximately 5 min. During the update process, you should not remove the power source from the ActiveBridge.", "Install");
        Host.awaitTrue(() -> find(dialog(), text(R.string.update_started)) != null);
        // Install creates an update attempt whose status is "requested".
        assertEquals("requested", comms.all("update_attempts").get(0).get("status").getAsString());
        // Marking the attempt completed, by the bridge's address, lets the page's next poll report
        // it.
        comms.setUpdateAttemptStatus("02:00:5e:10:00:01", "completed");
        // The page asks the server again every 10 s.
        Host.awaitTrue(() -> find(dialog(), text(R.string.update_complete)) != null && find(dialog(), main.getString(R.string.up_to_date, "3.2.0")) != null);
    }

    @Test
    public void unexpectedDisconnectNotificationsAreKeptByTheServer() throws Exception {
        comms.setCanJoinChannels("cm-501-pat", true);
        JsonObject user = comms.all("users").get(0);
        openCommsSettings();
        // No page is tapped first: the disconnect switch is on the page the sheet opens with.
        CompoundButton toggle = toggleOf(text(R.string.comms_unexpected_disconnect));
        Host.awaitTrue(toggle::isChecked);
        // Pat is no superuser: the audio debug mode stays hidden.
        assertNull(find(dialog(), text(R.string.comms_audio_debug_mode)));
        press(toggle);
        // Pressing it must write false into the user record kept by comms.
        Host.awaitTrue(() -> !user.get("unexpectedDisconnectNotifications").getAsBoolean());
    }

    @Test
    public void withNothingInCommsTheSettingsShowTheMarketingViewAndTakeInterest() throws Exception {
        // Removing the first feature flag of agency ca-501 and making the member a non-admin is
        // the setup under which the sheet must show its marketing view.
        comms.agency("ca-501").getAsJsonArray("featureFlags").remove(0);
        comms.member("cm-501-pat").addProperty("admin", false);
        openCommsSettings();
        assertEquals(View.VISIBLE, settings().getBinding().commsMarketingView.layout.getVisibility());
        tap(text(R.string.comms_interest_button));
        answer(text(R.string.comms_marketing_interest_alert_message), text(R.string.comms_marketing_interest_alert_ok_button));
    }

    @Test
    public void conditionalUnmutingIsKeptOnTheDevice() throws Exception {
        comms.setCanJoinChannels("cm-501-pat", true);
        openCommsSettings();
        tap(text(R.string.conditional_unmuting_settings));
        tap("Fire Dispatch");
        press(toggleOf("Station 1"));
        press(settings().getBinding().conditionalUnmutingSettingsView.alertUnmutingSwitch);
        SharedPreferences kept = ActiveCommsModule.getInstance().sharedPreferences;
        // Both choices are kept in the module's SharedPreferences, keyed "toneId;channelId" and
        // "channelId;AlertUnmuting".
        Host.awaitTrue(() -> kept.getBoolean("tone-501-st1;ch-501-dispatch", false) && kept.getBoolean("ch-501-dispatch;AlertUnmuting", false));
        // Reopened once the app has read its comms data from the server again, the page still shows both.
        ActiveCommsRepo repo = ActiveCommsModule.getInstance().activeCommsRepo;
        // A different CommsChannel object in the repo afterwards shows the data was read again.
        CommsChannel before = repo.getChannelById("ch-501-dispatch");
        settings().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Reopens the sheet directly through the module rather than the menu.
        ActiveCommsModule.getInstance().openSettings(main);
        Host.awaitTrue(() -> repo.getChannelById("ch-501-dispatch") != before);
        tap(text(R.string.conditional_unmuting_settings));
        tap("Fire Dispatch");
        // Both switches must read their state back after the reload.
        assertTrue(toggleOf("Station 1").isChecked());
        assertTrue(settings().getBinding().conditionalUnmutingSettingsView.alertUnmutingSwitch.isChecked());
    }
}
