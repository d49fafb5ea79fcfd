/*
 * Chooses the first screen at startup from saved preferences. A device marked as connected, or one
 * that already has a device id, fetches the user id and opens MainActivity, while a device with no
 * device id opens ActivationActivity. The check runs in onStart, so it repeats each time the
 * activity becomes visible.
 */
package com.brilazo.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brilazo.app.mvvm.ui.activation.ActivationActivity;
import com.brilazo.app.shared.Active911Activity;
import com.brilazo.app.shared.Active911Application;

public class SplashScreenActivity extends Activity {

    /**
     *
     * isConnected accesses the preferences file to determine if the device is connected and if we should be bothering the user with the login tasks.
     *
     * @return true if the device is connected to the server
     *
     */

    private boolean isConnected() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String connectedTrue = getString(R.string.pref_val_connected_true);

        // Null when the preference was never written, which the next line treats as not connected.
        String isConnected = sharedPreferences.getString("active911_connected", null);

        return ((isConnected != null && isConnected.equals(connectedTrue))? true: false);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (isConnected()) {
            Active911Application.getInstance().fetchUserId();
            Active911Activity.goToActivity(this,
                    MainActivity.class, false, true);
        }
        else {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            String deviceId = sharedPrefs.getString("active911_device_id", null);
            // An empty string counts the same as a missing id, so the user is sent to activation.
            if (deviceId == null || deviceId.equals("")) {
                Active911Activity.goToActivity(
                        this,
                        ActivationActivity.class, false, true);
            } else {
                Active911Application.getInstance().fetchUserId();
                Active911Activity.goToActivity(this,
                        MainActivity.class, false, true);
            }
        }
    }
}
