/*
 * Reads, once, from the given activity the platform facts the app uses: a network monitor over the
 * system ConnectivityManager, the app's versionName and the device's ANDROID_ID string, all kept
 * in public final fields.
 */
package com.pelvivio.nyota.overlay;

import android.net.ConnectivityManager;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvivio.nyota.connection.NetworkStatusMonitor;

public final class AndroidRadioCorePlatform {
    public final NetworkStatusMonitor networkMonitor;
    public final String deviceId;
    public final String version;

    public AndroidRadioCorePlatform(final AppCompatActivity mainActivity) {
        networkMonitor = new NetworkStatusMonitor(mainActivity.getSystemService(ConnectivityManager.class));

        // Get versionName from manifest file
        String version;
        try {
            version = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionName;
        } catch (final Exception e) {
            Log.e("AndroidRadioCorePlatform", "Failed to get version number", e);
            version = "UNKNOWN";
        }
        this.version = version;

        deviceId = Settings.Secure.getString(mainActivity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
