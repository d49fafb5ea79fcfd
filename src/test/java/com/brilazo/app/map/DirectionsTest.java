/*
 * Checks both ways of routing to an alert. The external map button starts a view intent with the
 * alert's coordinates as the destination. The in-app route asks the API's get_directions from the
 * current fix and renders the returned steps as HTML in a WebView fragment. shown() reads the
 * fragment the navigation host currently displays, and the test polls it until the directions
 * screen is up.
 */
package com.brilazo.app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.account.Host;
import com.brilazo.app.map.fragment.DirectionsFragment;
import com.brilazo.app.model.type.DbAlert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ApiStandIn;
import standin.PlayServices;

/** Directions (job 18): in the app from the API's get_directions, or by the maps app. */
@RunWith(RobolectricTestRunner.class)
public class DirectionsTest {
    private ApiStandIn api;

    @Before
    public void start() throws Exception { api = ApiStandIn.start(); }

    @After
    public void stop() { api.stop(); }

    @Test
    public void directionsToAnAlertShowAsStepsAndNavigateStartsTheMapsApp() {
        MainActivity activity = Session.signIn(api, 9001);
        activity.findViewById(R.id.externalMapButton).performClick();
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The destination is alert 9001's latitude and longitude, joined by an encoded comma
        // (%2C).
        assertEquals("http://maps.google.com/maps?f=d&daddr=45.5202%2C-122.6701", maps.getDataString());

        activity.findViewById(R.id.openMapButton).performClick();
        // The map must show the alert's marker before a fix is set and directions are requested.
        Host.awaitTrue(() -> PlayServices.latestMap() != null && !PlayServices.latestMap().tags(DbAlert.class).isEmpty());
        Session.fix(activity, 45.5231, -122.6765);
        activity.findViewById(R.id.directions_map_button).performClick();
        Host.awaitTrue(() -> shown(activity) instanceof DirectionsFragment);
        // The origin sent is the fix set just before, not the alert's position.
        assertEquals("45.5231", api.requests("get_directions").get(0).get("origin_lat"));
        String html = shadowOf((WebView) shown(activity).getView()).getLastLoadData().data;
        assertTrue(html, html.contains("<tr><td>Head <b>southeast</b> to <b>1200 Alder St</b></td><td nowrap>0.4 mi</td></tr>"));
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
