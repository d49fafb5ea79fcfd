/*
 * Checks the operational map for a signed-in device. Opening the map tab shows the my-location
 * layer and two device markers. A simulated GPS fix moves the camera to that point at zoom 15.5
 * and brings in the seeded hydrant. A long click, followed by a click in polyline mode, draws a
 * two-point line whose distance is shown. A second test opens the map from alert 9001 and expects
 * the camera on that alert with its marker.
 */
package com.brilazo.app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.account.Host;
import com.brilazo.app.model.type.Active911Location;
import com.brilazo.app.model.type.DbAlert;
import com.brilazo.app.model.type.DbDevice;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ApiStandIn;
import standin.PlayServices;

/** The operational map (job 15). */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    private ApiStandIn api;

    @Before
    public void start() throws Exception { api = ApiStandIn.start(); }

    @After
    public void stop() throws Exception {
        Host.endProcess();
        api.stop();
    }

    @Test
    public void theMapTabShowsDevicesAndMeasuresDistances() {
        api.add("locations", "{id: 71, agency_id: 501, name: 'Hydrant 12', description: '', lat: 45.521, lon: -122.675,"
                + " icon_color: 'red', icon_filename: 'hydrant.png', resources: [], expiration: 0}");
        MainActivity activity = Session.signIn(api, 0);
        PlayServices.MapShadow map = Session.openMapTab(activity);
        assertTrue(map.myLocation);
        // Both DbDevice markers are present as soon as the tab's map is ready, before any fix.
        assertEquals(2, map.tags(DbDevice.class).size());
        // The map follows this device's location, at the zoom window of the settings.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.5231);
        here.setLongitude(-122.6765);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(here);
        // The location marker shows that the fix was taken up, so the camera is checked only after
        // this wait.
        Host.awaitTrue(() -> !map.tags(Active911Location.class).isEmpty());
        assertEquals(new LatLng(45.5231, -122.6765), map.camera.target);
        // A delta of 0 demands the zoom exactly.
        assertEquals(15.5f, map.camera.zoom, 0);
        assertEquals("Hydrant 12", map.tags(Active911Location.class).get(0).name);

        // The long click sets the first point, and after the draw button one more click adds the
        // second, hence two points.
        map.longClick(new LatLng(45.5, -122.6));
        activity.findViewById(R.id.draw_polyline_button).performClick();
        map.click(new LatLng(45.51, -122.6));
        assertEquals(2, map.polylines.get(0).getPoints().size());
        // The two points are 0.01 degrees of latitude apart, about 1.11 km or 0.69 mi, which shows
        // rounded as 0.7 mi.
        assertEquals("0.7 mi", ((TextView) activity.findViewById(R.id.polyline_distance_title)).getText().toString());
    }

    @Test
    public void openingTheMapFromAnAlertCentresOnIt() {
        // Passing 9001 puts alert_id in the intent, so the main screen opens on that alert, whose
        // open-map button is then clicked.
        MainActivity activity = Session.signIn(api, 9001);
        activity.findViewById(R.id.openMapButton).performClick();
        // No map was captured before the click, so the wait polls PlayServices.latestMap until one
        // exists with an alert marker.
        Host.awaitTrue(() -> PlayServices.latestMap() != null && !PlayServices.latestMap().tags(DbAlert.class).isEmpty());
        PlayServices.MapShadow map = PlayServices.latestMap();
        // No fix was simulated, so the camera target comes from the alert's own coordinates.
        assertEquals(new LatLng(45.5202, -122.6701), map.camera.target);
        assertEquals(9001, map.tags(DbAlert.class).get(0).id);
    }
}
