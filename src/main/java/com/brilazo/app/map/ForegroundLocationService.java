/*
 * Reports the device position while the app is in use, but only when off-duty availability or the
 * foreground tracking preference is on. triggerTracking rechecks that setting and creates or
 * releases a single LocationUtil. Each fix is checked again before it is queued to the API service
 * as a foreground position report.
 */
package com.brilazo.app.map;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brilazo.app.api.Active911ApiService;
import com.brilazo.app.shared.Active911Application;
import com.brilazo.app.util.LocationUtil;

public class ForegroundLocationService implements LocationUtil.LocationAndBearingListener {
    private static ForegroundLocationService _instance;
    private LocationUtil mLocationUtil;
    private final String TAG                     = "ForegroundLocation";
    private boolean      isRunning     = false;

    public ForegroundLocationService() {
    }

    /**
     * True when off-duty availability is on or the "fg_location_tracking" preference is set; the
     * preference defaults to false.
     */
    private boolean trackingEnabled() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance().getApplicationContext());
        if (Active911Application.offDutyAvailable() || prefs.getBoolean("fg_location_tracking", false))
            return true;
        else
            return false;
    }

    /**
     * isRunning is set even when a LocationUtil already exists, so repeated calls keep a single
     * instance.
     */
    private void start() {
        isRunning = true;
        if (mLocationUtil == null) {
            mLocationUtil = new LocationUtil(this);
            mLocationUtil.connect();
            mLocationUtil.setPeriodicUpdateTimer();
        } else {
            Log.i(TAG, "Already running");
        }
    }

    /**
     * Once isRunning is cleared, onLocationChanged drops any fix delivered afterwards.
     */
    private void stop() {
        isRunning = false;
        if (mLocationUtil != null) {
            mLocationUtil.finish();
            mLocationUtil = null;
        } else {
            Log.i(TAG, "Already stopped");
        }
    }

    /**
     * Synchronized so that concurrent calls cannot create two LocationUtil instances; it can be
     * called again whenever settings change.
     */
    public synchronized void triggerTracking() {
        if (trackingEnabled())
            start();
        else
            stop();
    }

    public synchronized void stopTracking() {
        stop();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The setting is rechecked for each fix, so turning tracking off stops reports even before
        // triggerTracking runs again; null fixes are skipped.
        if (isRunning && trackingEnabled() && location != null) {
            Intent tempIntent = new Intent(Active911Application.getInstance(), Active911ApiService.class);
            tempIntent.putExtra("Active911ApiServiceAction", "Report Position");
            tempIntent.putExtra("Position Latitude", location.getLatitude());
            tempIntent.putExtra("Position Longitude", location.getLongitude());
            tempIntent.putExtra("Position Accuracy", location.getAccuracy());
            tempIntent.putExtra("Report to XMPP", true);
            tempIntent.putExtra("In Foreground", true);
            Active911ApiService.enqueueWork(tempIntent);
            Log.i(TAG, "Updated position");
        } else {
            Log.i(TAG, "Did not update position");
        }
    }

    /**
     * Bearing is ignored.
     */
    @Override
    public void onBearingChanged(float bearing) {
    }

}
