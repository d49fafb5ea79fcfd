/*
 * Launches SplashScreenActivity and reads which activity it starts next: with no stored
 * preferences it is activation, and with the default preferences marking the device connected it
 * is the main screen.
 */
package com.brilazo.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.brilazo.app.mvvm.ui.activation.ActivationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Launch routing (job 1), through the manifest's Application and launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private static Intent launch() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The intent started during setup; a launch that started none would fail at getComponent.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutAStoredDeviceTheLaunchGoesToActivation() {
        assertEquals(ActivationActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void aConnectedDeviceGoesToTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is stored before launch creates the splash
        // screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("active911_connected", app.getString(R.string.pref_val_connected_true)).commit();
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
