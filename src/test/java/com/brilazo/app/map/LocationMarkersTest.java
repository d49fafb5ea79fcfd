/*
 * Covers location markers on the map tab against an ApiStandIn whose agency 501 is given
 * edit_locations. The tests create a marker from a long-clicked point, move an existing marker,
 * and use a location's resource list, where a camera photo is uploaded and a stored PDF is opened.
 * Each test signs in, opens the map through Session and sets a location fix. It then waits on the
 * map's tagged markers or on the API's stored rows, and the PlayServices map records each marker
 * with its tag. After each test the app process ends before the API stops.
 */
package com.brilazo.app.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.account.Host;
import com.brilazo.app.model.type.Active911Location;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiStandIn;
import standin.PlayServices;

/** Location markers and their resources (job 17). */
@RunWith(RobolectricTestRunner.class)
public class LocationMarkersTest {
    private ApiStandIn api;

    @Before
    public void start() throws Exception {
        api = ApiStandIn.start();
        // Adds edit_locations to agency 501, whose id the saved location must carry.
        api.find("agencies", "id", 501).getAsJsonArray("capabilities").add("edit_locations");
    }

    @After
    public void stop() throws Exception {
        Host.endProcess();
        api.stop();
    }

    @Test
    public void aNewLocationMarkerIsSavedAndShows() {
        MainActivity activity = Session.signIn(api, 0);
        PlayServices.MapShadow map = Session.openMapTab(activity);
        Session.fix(activity, 45.5231, -122.6765);
        map.longClick(new LatLng(45.524, -122.677));
        activity.findViewById(R.id.create_location_button).performClick();
        Host.awaitTrue(() -> activity.findViewById(R.id.create_a911_location_name) != null);
        ((EditText) activity.findViewById(R.id.create_a911_location_name)).setText("Standpipe");
        // The hydrant icon is offered first; the key is picked from the icon list.
        Button icon = activity.findViewById(R.id.create_a911_location_icon_type);
        assertEquals("Hydrant", icon.getText().toString());
        icon.performClick();
        Host.awaitTrue(() -> activity.findViewById(R.id.icon_list) != null);
        ListView icons = activity.findViewById(R.id.icon_list);
        // Scans the icon adapter's pairs for the one whose first value is icon-key.png; picking it
        // makes the button read Key.
        int key = 0;
        while (!((Pair<?, ?>) icons.getAdapter().getItem(key)).first.equals("icon-key.png")) key++;
        // The adapter's own view for that position is passed as the clicked view.
        icons.performItemClick(icons.getAdapter().getView(key, null, icons), key, key);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Key", icon.getText().toString());
        // Choosing an icon returns to the form with the action bar showing again.
        assertTrue("the form is back with the action bar", activity.getSupportActionBar().isShowing());
        activity.findViewById(R.id.create_a911_location_submit_button).performClick();

        // After the save, the row is stored, and the final wait accepts only a new map instance
        // that carries Standpipe.
        Host.awaitTrue(() -> api.find("locations", "name", "Standpipe") != null);
        JsonObject saved = api.find("locations", "name", "Standpipe");
        assertEquals(501, saved.get("agency_id").getAsInt());
        assertEquals("icon-key.png", saved.get("icon_filename").getAsString());
        // The saved latitude is the long-clicked point's 45.524, not the fix's 45.5231.
        assertEquals(45.524, saved.get("lat").getAsDouble(), 1e-5);
        // Back on the map, which shows it.
        Host.awaitTrue(() -> PlayServices.latestMap() != map
                && PlayServices.latestMap().tags(Active911Location.class).stream().anyMatch(l -> l.name.equals("Standpipe")));
    }

    @Test
    public void aMovedMarkerKeepsItsExpiry() {
        // A fixed expiry one day (86400 seconds) ahead, which the move must leave unchanged.
        long expires = System.currentTimeMillis() / 1000 + 86400;
        api.add("locations", "{id: 71, agency_id: 501, name: 'Hydrant 12', description: '', lat: 45.521, lon: -122.675,"
                + " icon_color: 'red', icon_filename: 'icon-hydrant.png', expiration: " + expires + "}");
        MainActivity activity = Session.signIn(api, 0);
        PlayServices.MapShadow map = Session.openMapTab(activity);
        Session.fix(activity, 45.5231, -122.6765);
        Host.awaitTrue(() -> !map.tags(Active911Location.class).isEmpty());
        Marker marker = map.markers.stream().filter(m -> m.getTag() instanceof Active911Location).findFirst().get();
        // Tapping the marker brings up its update button; update, then save, takes the marker's
        // current position into the form.
        map.clickMarker(marker);
        activity.findViewById(R.id.location_update_button).performClick();
        // setPosition plays the drag: the save reads the moved marker's position.
        marker.setPosition(new LatLng(45.5215, -122.6745)); // dragged
        activity.findViewById(R.id.location_save_button).performClick();
        Host.awaitTrue(() -> activity.findViewById(R.id.create_a911_location_submit_button) != null);
        activity.findViewById(R.id.create_a911_location_submit_button).performClick();

        // Polls until the API row has the dragged latitude, then checks that the name and the
        // expiry survived the update.
        Host.awaitTrue(() -> api.find("locations", "id", 71).get("lat").getAsDouble() == 45.5215);
        assertEquals(expires, api.find("locations", "id", 71).get("expiration").getAsLong());
        assertEquals("Hydrant 12", api.find("locations", "id", 71).get("name").getAsString());
    }

    @Test
    public void aPictureAddedToALocationIsUploadedAndListedAndAResourceOpens() throws Exception {
        api.add("locations", "{id: 71, agency_id: 501, name: 'Hydrant 12', description: 'North side', lat: 45.521, lon: -122.675,"
                + " icon_color: 'red', icon_filename: 'icon-hydrant.png', expiration: 0}");
        byte[] plan = "%PDF-1.4 flow test\n".getBytes(StandardCharsets.US_ASCII);
        // The resource's size is the plan's byte length (19) and its data is the Base64 of those
        // bytes.
        api.add("resources", "{id: 81, location_id: 71, extension: 'pdf', size: " + plan.length + ", title: 'Flow test', details: '',"
                + " data: '" + Base64.getEncoder().encodeToString(plan) + "'}");
        // The camera feature and the camera permission are set so the take-photo option can start
        // the camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = Session.signIn(api, 0);
        PlayServices.MapShadow map = Session.openMapTab(activity);
        Session.fix(activity, 45.5231, -122.6765);
        Host.awaitTrue(() -> !map.tags(Active911Location.class).isEmpty());
        Marker marker = map.markers.stream().filter(m -> m.getTag() instanceof Active911Location).findFirst().get();
        // Clicking the info window opens the location's resource list.
        map.clickInfoWindow(marker);
        Host.awaitTrue(() -> activity.findViewById(R.id.resource_list_add_resource) != null);

        // Take a photo: the camera writes it where it was asked to.
        activity.findViewById(R.id.resource_list_add_resource).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.resource_upload_take_photo).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        // The app creates the photo file before it starts the camera; the test writes an 8 by 8
        // JPEG into the first file there, as a camera would.
        File[] photos = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photos[0]);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        ListView list = activity.findViewById(R.id.resource_list_resources_list_view);
        // The list then holds the seeded PDF and the new photo.
        Host.awaitTrue(() -> list.getAdapter().getCount() == 2);
        // The second stored resource is the upload, and its data must decode to the exact bytes
        // written to the file.
        JsonObject uploaded = api.all("resources").get(1);
        assertEquals("jpg", uploaded.get("extension").getAsString());
        assertArrayEquals(Files.readAllBytes(photos[0].toPath()), Base64.getDecoder().decode(uploaded.get("data").getAsString()));

        // Opening the plan hands the downloaded file to a viewer.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 81);
        // Opening resource 81 downloads it to the cache as its id plus extension, 81.pdf, and
        // offers it to a viewer through the app's FileProvider.
        Host.awaitTrue(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        File cached = new File(activity.getCacheDir(), "81.pdf");
        assertEquals(FileProvider.getUriForFile(activity, "com.brilazo.app.provider", cached), viewer.getData());
        // The cached file holds the seeded bytes unchanged.
        assertArrayEquals(plan, Files.readAllBytes(cached.toPath()));
    }
}
