/*
 * Wires an alert view's two navigation buttons: one goes to the in-app map destination, the other
 * opens a Google Maps directions URL with a view Intent. openMap navigates only when Google Play
 * services report success and the device supports OpenGL ES 2.0; otherwise, or if navigation
 * throws, it just logs. Both click handlers reload the alert by id and send an analytics event
 * naming the kind of routing and whether it came from the CLSS screen or an alert.
 */
package com.brilazo.app.alert_detail;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.brilazo.app.R;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.model.type.DbAlert;
import com.brilazo.app.shared.Active911Application;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashMap;

public class AlertNavUtil {
    public static final String ALERT_ID_EXTRA = "alert_id";
    public static final String BUILDING_IDX_EXTRA = "building_index";
    private static final String TAG = "AlertNavUtil";

    /**
     * Does nothing when the fragment is not attached to an activity.
     */
    public static void openMap(Fragment frag, Bundle mapFragBundle) {
        FragmentActivity activity = frag.getActivity();
        if (activity == null) return;
        int statusCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(activity, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // Maps require OpenGL ES 2.0 or higher
        boolean supportEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

        // Navigation errors, such as the action not being reachable from the current destination,
        // are logged and otherwise ignored.
        if (supportEs2 && statusCode == ConnectionResult.SUCCESS) {
            try {
                NavController nav = NavHostFragment.findNavController(frag);
                nav.navigate(R.id.navigate_to_map_view, mapFragBundle);
            } catch (Exception ex) {
                Log.e(TAG, "Exception: " + ex.getMessage());
            }
        } else if (!supportEs2) {
            Log.e(TAG, activity.getString(R.string.error_missing_opengl2));
        } else {
            Log.e(TAG, "StatusCode: " + statusCode);
        }
    }

    /**
     * Records the agency id, the source screen ("CLSS" or "Alert") and the routing kind under one
     * event name.
     */
    private static void sendNavButtonMixpanelEvent(DbAlert alert, String type, boolean isCLSS) {
        Active911Singleton model = Active911Singleton.getInstance();
        HashMap<String, String> event = new HashMap<>();
        event.put("agency", Integer.toString(alert.agency_id));
        event.put("Destination", isCLSS?"CLSS":"Alert");
        event.put("Type", type);

        model.sendCustomMixpanelEvent("Alert/Routing/RoutingOptions/UserRouted",event);
    }

    /**
     * buildingId of -1 means route to the alert itself; 0 or more indexes into the alert's
     * externalData.buildings.
     */
    public static void setNavButtonListeners(Fragment frag, final int alertId, final int buildingId, View view, final boolean isCLSS) {


        // Get in-app map button
        View openMap = view.findViewById(R.id.openMapButton);
        openMap.setOnClickListener(e -> {

            Bundle mapFragBundle = new Bundle();
            mapFragBundle.putInt(AlertNavUtil.ALERT_ID_EXTRA, alertId);
            mapFragBundle.putBoolean("alert_nav", true);

            // The building index is passed to the map only when one is chosen, so -1 never appears
            // in the bundle.
            if (buildingId > -1) {
                mapFragBundle.putInt(AlertNavUtil.BUILDING_IDX_EXTRA, buildingId);
            }

            openMap(frag, mapFragBundle);

            DbAlert alert = Active911Application.getModel().getAlert(alertId);
            sendNavButtonMixpanelEvent(alert, "Active911", isCLSS);

        });

        // Get external map
        View externalMap = view.findViewById(R.id.externalMapButton);
        externalMap.setOnClickListener(e -> {

            DbAlert alert = Active911Application.getModel().getAlert(alertId);

            // The destination starts as the alert's own coordinates and is replaced by the chosen
            // building's when an index is given.
            String destLat  = alert.latitude.toString();
            String destLong = alert.longitude.toString();

            if (buildingId > -1) {
                DbAlert.ExternalData.HoneywellBuilding building =  alert.externalData.buildings.get(buildingId);
                destLat  = String.valueOf(building.latitude);
                destLong = String.valueOf(building.longitude);
            }

            // "%2C" is an encoded comma, so coordinates 45.5 and -122.6 become
            // daddr=45.5%2C-122.6.
            Uri uri = Uri.parse("http://maps.google.com/maps?f=d&daddr="+destLat+"%2C"+destLong);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            sendNavButtonMixpanelEvent(alert, "External", isCLSS);
            // ACTION_VIEW lets the system pick which app handles the URL; the event is sent before
            // that app launches.
            frag.startActivity(intent);

        });


    }

}
