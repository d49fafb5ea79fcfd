/*
 * Exercises the advanced settings screen reached from general settings. Setup installs a package
 * named com.scannerradio, opens the main screen through OnStandIn, clicks the open-advanced
 * preference and waits for the advanced fragment. One test switches the distance unit to metric
 * and checks a formatted distance. It then checks the scanner pick intent and confirms that the
 * dark theme restarts MainActivity. The other test opens marker size and checks that the slider
 * value is saved as text.
 */
package com.brilazo.app.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brilazo.app.MainActivity;
import com.brilazo.app.OnStandIn;
import com.brilazo.app.R;
import com.brilazo.app.settings.fragment.AdvancedSettingsFragment;
import com.brilazo.app.settings.fragment.MarkerSizeSettingFragment;
import com.brilazo.app.shared.Active911Application;
import com.brilazo.app.util.LocationUtil;
import com.google.android.material.slider.Slider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Advanced settings (job 25) and marker size (job 26), reached from the general settings screen. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsFragmentTest extends OnStandIn {
    private MainActivity main;

    @Before
    public void start() throws Exception {
        PackageInfo scanner = new PackageInfo();
        scanner.packageName = "com.scannerradio";
        // Robolectric's package manager starts with no such app, so it is installed for the
        // scanner preference to find.
        shadowOf(Active911Application.getInstance().getPackageManager()).installPackage(scanner);
        main = mainScreen();
        Fragment general = shown(main);
        ((androidx.preference.PreferenceFragmentCompat) general).findPreference("active911_open_advanced").performClick();
        awaitTrue(() -> shown(main) instanceof AdvancedSettingsFragment);
    }

    @Test
    public void unitScannerPickerAndThemeAreKeptAndApplied() {
        AdvancedSettingsFragment advanced = shown(main);
        choose(advanced.findPreference("distance_unit"), "metric");
        // getDistanceString takes no unit, so it reads the stored choice; in metric, 1500 m
        // formats as 1.5 km.
        assertEquals("1.5 km", LocationUtil.getDistanceString(1500f));

        advanced.findPreference("scanner_radio_description").performClick();
        assertEquals("com.scannerradio.intent.action.ACTION_PICK", shadowOf(main).getNextStartedActivity().getAction());

        choose(advanced.findPreference("active911_app_theme"), "dark");
        // Confirming the dialog and then idling the main looper lets the queued restart run before
        // the started activity is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // getMyTheme is static, so the chosen theme can be read without the restarted activity.
        assertEquals(R.style.DarkTheme, Active911Application.getMyTheme());
    }

    @Test
    public void theChosenMarkerSizeIsKept() throws Exception {
        ((AdvancedSettingsFragment) shown(main)).findPreference("active911_open_map_element_size").performClick();
        awaitTrue(() -> shown(main) instanceof MarkerSizeSettingFragment);
        ViewGroup holder = main.findViewById(R.id.marker_slider_holder);
        ((Slider) holder.getChildAt(0)).setValue(3.5f);
        // The scale is stored as the text "3.5", so it is read with getString.
        assertEquals("3.5", prefs().getString("marker_scale_factor", ""));
    }
}
