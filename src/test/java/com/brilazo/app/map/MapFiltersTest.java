/*
 * Checks map filtering and layer choice on a signed-in map tab. Two locations with different icon
 * files are seeded, and a GPS fix near them brings up both markers. Switching off one icon type in
 * the filter list should leave one marker. The test then picks the satellite layer and goes back,
 * expecting a new map instance of satellite type with the choice saved in preferences. Every step
 * polls with Host.awaitTrue instead of asserting straight after a click.
 */
package com.brilazo.app.map;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.account.Host;
import com.brilazo.app.model.type.Active911Location;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.materialswitch.MaterialSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ApiStandIn;
import standin.PlayServices;

/** Map filters, layers and marker icons (job 16). */
@RunWith(RobolectricTestRunner.class)
public class MapFiltersTest {
    private ApiStandIn api;

    @Before
    public void start() throws Exception { api = ApiStandIn.start(); }

    @After
    public void stop() { api.stop(); }

    @Test
    public void hidingALocationTypeRemovesItsMarkersAndTheChosenLayerIsKept() {
        api.add("locations", "{id: 71, agency_id: 501, name: 'Hydrant 12', description: '', lat: 45.521, lon: -122.675,"
                + " icon_color: 'red', icon_filename: 'icon-hydrant.png', expiration: 0}");
        api.add("locations", "{id: 72, agency_id: 501, name: 'Gate 3', description: '', lat: 45.522, lon: -122.674,"
                + " icon_color: 'blue', icon_filename: 'icon-key.png', expiration: 0}");
        MainActivity activity = Session.signIn(api, 0);
        PlayServices.MapShadow map = Session.openMapTab(activity);
        // The location markers are awaited only after a fix near both seeded points, as in
        // MapFragmentTest, where they appear once the device's position is known.
        Session.fix(activity, 45.5231, -122.6765);
        Host.awaitTrue(() -> map.tags(Active911Location.class).size() == 2);

        // Filters, then the icons in use: switching off the key hides the gate.
        activity.findViewById(R.id.map_filters_button).performClick();
        // The filter list is built after the per-agency location types request, so that request is
        // awaited before the icon section is opened.
        Host.awaitTrue(() -> !api.requests("get_active_map_location_types_per_agency").isEmpty());
        activity.findViewById(R.id.icon_filters_title).performClick();
        ListView icons = activity.findViewById(R.id.icon_list);
        // Three entries are expected although only two locations were seeded; the entry at index 2
        // is the one titled Key.
        Host.awaitTrue(() -> icons.getAdapter().getCount() == 3);
        View key = icons.getAdapter().getView(2, null, icons);
        assertEquals("Key", ((TextView) key.findViewById(R.id.text1)).getText().toString());
        ((MaterialSwitch) key.findViewWithTag("switch")).setChecked(false);
        Host.awaitTrue(() -> map.tags(Active911Location.class).size() == 1);
        // The one remaining marker is the hydrant.
        assertEquals("Hydrant 12", map.tags(Active911Location.class).get(0).name);

        // Layers: satellite is kept and applied to the map when it is back.
        activity.findViewById(R.id.closeButton).performClick();
        activity.findViewById(R.id.map_layers_button).performClick();
        Host.awaitTrue(() -> activity.findViewById(R.id.satellite_layer_preview) != null);
        activity.findViewById(R.id.satellite_layer_preview).performClick();
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Going back replaces the map, so the wait holds until PlayServices reports a map other
        // than the one captured earlier, and the layer check reads that new map.
        Host.awaitTrue(() -> PlayServices.latestMap() != map && PlayServices.latestMap() != null);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, PlayServices.latestMap().mapType);
        // The preference holds the layer's order id rather than the GoogleMap constant; 0 is the
        // value read when nothing was saved.
        assertEquals(MAP_TYPE.SATELLITE.getOrderId(), PreferenceManager.getDefaultSharedPreferences(activity).getInt("saved_map_type", 0));
    }
}
