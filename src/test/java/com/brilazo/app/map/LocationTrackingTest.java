/*
 * Drives foreground location tracking from the setting to the server. Each test writes the
 * tracking preference, signs the device in through Session against the ApiStandIn, then feeds one
 * GPS fix through Robolectric's LocationManager shadow. With tracking on, the test waits for a
 * stored position and checks its latitude and type, and that the device record took the same
 * latitude. With tracking off, it waits for every outstanding call and expects no report_position
 * request.
 */
package com.brilazo.app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.brilazo.app.account.Host;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiStandIn;

/** Location tracking (job 19): fixes from the location source are reported while foreground tracking is on. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {
    private ApiStandIn api;

    @Before
    public void start() throws Exception { api = ApiStandIn.start(); }

    @After
    public void stop() throws Exception {
        // The app process is ended before the API it talks to is stopped.
        Host.endProcess();
        api.stop();
    }

    private void track(boolean on) {
        // commit writes synchronously, so the tracking choice is stored before Session.signIn
        // starts the app.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("fg_location_tracking", on).commit();
        Session.signIn(api, 0);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.53);
        fix.setLongitude(-122.66);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        // The fix is simulated only after sign-in has opened the main screen.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    @Test
    public void withTrackingOnANewLocationIsReported() {
        track(true);
        // Polls until at least one position is stored; its latitude 45.53 is then compared within
        // 1e-6.
        Host.awaitTrue(() -> !api.all("positions").isEmpty());
        JsonObject position = api.all("positions").get(0);
        assertEquals(45.53, position.get("lat").getAsDouble(), 1e-6);
        assertEquals("foreground", position.get("position_type").getAsString());
        // Device 1001 is the record for the code 1001-ABCD that Session signs in with by default.
        assertEquals(45.53, api.find("devices", "id", 1001).get("lat").getAsDouble(), 1e-6);
    }

    @Test
    public void withTrackingOffNothingIsSent() throws Exception {
        track(false);
        // Waiting for all calls to finish, rather than for a condition, lets the empty check mean
        // that no report was sent at all, not that one has not arrived yet.
        Host.awaitCallsDone();
        assertTrue(api.requests("report_position").isEmpty());
    }
}
