package com.brilazo.app.map;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.account.Host;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.shared.Active911Application;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.ApiStandIn;
import standin.PlayServices;
import standin.Start;

/** A device (1001-ABCD unless another is named) signed in against the API stand-in, its data fetched by the app's call home. */
public final class Session {
    private Session() { }

    /** Signs in and opens the main screen (with the alert when alertId > 0). */
    public static MainActivity signIn(ApiStandIn api, int alertId) { return signIn(api, "1001-ABCD", alertId); }

    /** Signs in with the device code and opens the main screen (with the alert when alertId > 0). */
    public static MainActivity signIn(ApiStandIn api, String deviceCode, int alertId) {
        try { Host.freshProcess(); } catch (Exception e) { throw new AssertionError(e); }
        Application app = RuntimeEnvironment.getApplication();
        PlayServices.maps.clear();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5a1e0c0ffee01001");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The device draws with OpenGL ES 3.0, as maps need.
        android.content.pm.ConfigurationInfo gl = new android.content.pm.ConfigurationInfo();
        gl.reqGlEsVersion = 0x30000;
        shadowOf(app.getSystemService(android.app.ActivityManager.class)).setDeviceConfigurationInfo(gl);
        // Device positions are recent.
        for (var d : api.all("devices")) if (d.has("position_expiration")) d.addProperty("position_expiration", System.currentTimeMillis() / 1000 + 3600);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("active911_device_id", deviceCode)
                .putString("active911_connected", app.getString(R.string.pref_val_connected_true)).commit();
        Active911Application.callHome();
        Host.awaitTrue(() -> Active911Singleton.getInstance().getAgencies().size() > 0 && Active911Singleton.getInstance().getAlert(alertId > 0 ? alertId : 9001) != null);
        // As Android does, a bound service hands its binder to the caller.
        try { Start.bindableServices(app); } catch (Exception e) { throw new AssertionError(e); }
        Intent intent = new Intent(app, MainActivity.class);
        if (alertId > 0) intent.putExtra("alert_id", alertId);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A GPS fix from the device's location source. */
    static void fix(MainActivity activity, double lat, double lon) {
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        shadowOf(activity.getSystemService(android.location.LocationManager.class)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map tab, once its map is ready. */
    static PlayServices.MapShadow openMapTab(MainActivity activity) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.map_view);
        Host.awaitTrue(() -> PlayServices.latestMap() != null && !PlayServices.latestMap().markers.isEmpty());
        return PlayServices.latestMap();
    }
}
