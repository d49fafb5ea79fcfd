/*
 * Checks continuous repage settings against member m-501-1001 of agency 501 as the API holds it.
 * Before each test, the device record gets options.continuous_repage_v2 true, which the agency
 * repage preference waited on below depends on. The test moves the agency choice to false, then to
 * null. It then opens the pagegroup screen and turns on agency-wide alerts and the Officers
 * pagegroup, waiting each time until the choice is written to the member record.
 */
package com.brilazo.app.settings;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.brilazo.app.MainActivity;
import com.brilazo.app.OnStandIn;
import com.brilazo.app.settings.fragment.ContinuousRepageSettingsFragment;
import com.brilazo.app.settings.fragment.GeneralSettingsFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Continuous repage (job 24): per agency on the general screen, agency-wide and per pagegroup on its own screen. */
@RunWith(RobolectricTestRunner.class)
public class ContinuousRepageSettingsFragmentTest extends OnStandIn {

    @Before
    public void repageOnThisDevice() {
        JsonObject options = new JsonObject();
        options.addProperty("continuous_repage_v2", true);
        api.find("devices", "id", 1001).add("options", options);
    }

    /**
     * Searches only the screen's direct children by title and fails the test with the missing
     * title instead of returning null.
     */
    private static Preference titled(PreferenceScreen screen, String title) {
        for (int i = 0; i < screen.getPreferenceCount(); i++) if (title.contentEquals(screen.getPreference(i).getTitle())) return screen.getPreference(i);
        throw new AssertionError("no preference " + title);
    }

    /**
     * Follows a path of object keys from the member record, for example options then
     * continuous_repage, and returns null as soon as a key is absent.
     */
    private JsonElement kept(String... path) {
        JsonElement e = api.find("members", "uuid", "m-501-1001");
        // The null check stops the walk at the first missing key, so a later step never calls
        // getAsJsonObject on null.
        for (String p : path) e = e == null || !e.getAsJsonObject().has(p) ? null : e.getAsJsonObject().get(p);
        return e;
    }

    @Test
    public void enablingRepageForAnAgencyAndItsPagegroupsReachesTheServer() throws Exception {
        MainActivity main = mainScreen();
        GeneralSettingsFragment settings = shown(main);
        awaitTrue(() -> settings.findPreference("501_continuous_repaging") != null);
        // With repage on for the device and nowhere in the agency, the app may turn it on for the agency itself: that call first.
        awaitCallsDone();
        choose(settings.findPreference("501_continuous_repaging"), "false");
        // A stored false is not the same as JSON null, which is what the "null" choice writes, so
        // the check needs a present, non-null value that is false.
        awaitTrue(() -> kept("options", "continuous_repage") != null && !kept("options", "continuous_repage").isJsonNull()
                && !kept("options", "continuous_repage").getAsBoolean());

        choose(settings.findPreference("501_continuous_repaging"), "null");
        awaitTrue(() -> kept("options", "continuous_repage").isJsonNull());
        settings.findPreference("501_pagegroup_continuous_repaging").performClick();
        awaitTrue(() -> shown(main) instanceof ContinuousRepageSettingsFragment);
        PreferenceScreen repage = ((PreferenceFragmentCompat) shown(main)).getPreferenceScreen();
        // The entry is clicked by position; the wait below expects
        // continuous_repage_for_agencywide_alerts to be true after it.
        repage.getPreference(2).performClick();
        titled(repage, "Officers").performClick();
        // Pagegroup 602 (Officers) is stored as the integer 1 under pagegroup_options, and
        // agency-wide repage as a boolean under options.
        awaitTrue(() -> kept("options", "continuous_repage_for_agencywide_alerts") != null
                && kept("options", "continuous_repage_for_agencywide_alerts").getAsBoolean()
                && kept("pagegroup_options", "602", "continuous_repage") != null
                && kept("pagegroup_options", "602", "continuous_repage").getAsInt() == 1);
    }
}
