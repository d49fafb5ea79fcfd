/*
 * Connects a Google Play services client, passes filtered fused location fixes and bearing changes
 * to one LocationAndBearingListener, and offers static helpers for distance text and
 * point-to-point distance. Callers construct it and then call connect(). onConnected builds a
 * request if none is set and subscribes this object, and onLocationChanged decides which fixes and
 * bearings reach the listener. The last delivered fix is shared with the optional periodic timer,
 * which re-sends it. finish() cancels the timer, removes updates and disconnects, and
 * single-request mode calls it after the first delivered fix.
 */
package com.brilazo.app.util;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.brilazo.app.shared.Active911Application;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class LocationUtil implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public interface LocationAndBearingListener extends LocationListener {
        void onLocationChanged(Location location);

        void onBearingChanged(float bearing);
    }

    private static String TAG = "LocationUtil";

    private Location mLastLocation = null;
    /**
     * The start value lies outside the 0–360 bearing range, so the first bearing always differs by
     * more than 1 degree and is reported.
     */
    private float mLastBearing = -360;
    private LocationRequest mLocationRequest = null;
    private GoogleApiClient mGoogleApiClient = null;
    private boolean mHighAccuracy = false;
    private boolean mSingleRequest = false;
    private LocationAndBearingListener mListener = null;
    private Timer mLocationTimer = null;
    private boolean mLowPower = false;

    /**
     * Five minutes in milliseconds, used as both the low-power request interval and the re-send
     * period of the timer.
     */
    private static final long LOCATION_UPDATE_INTERVAL = 300000;
    /**
     * Metres a new fix must lie from the last delivered fix to pass when high accuracy is off.
     */
    private static final float LOCATION_DISPLACEMENT_MIN = 50;

    /**
     * After the first fix, a fix whose accuracy radius is 100 m or more is not delivered.
     */
    public static final float LOCATION_ACCURACY_MAX = 100;
    public static final float METERS_TO_MILES = (float) 0.000621371;
    public static final int FT_PER_MILE = 5280;

    public LocationUtil(LocationAndBearingListener locationListener) {
        this(locationListener, false, false);
    }

    public LocationUtil(LocationAndBearingListener locationListener, boolean singleRequest) {
        this(locationListener, singleRequest, false);
    }

    public LocationUtil(LocationAndBearingListener locationListener, boolean singleRequest, boolean lowPower) {
        this(locationListener, null, singleRequest, lowPower);
    }

    private LocationUtil(LocationAndBearingListener locationListener, LocationRequest locationRequest, boolean singleRequest, boolean lowPower) {
        mListener = locationListener;
        mLocationRequest = locationRequest;
        // The client is only built here, and nothing happens until connect() is called.
        mGoogleApiClient = new GoogleApiClient.Builder(Active911Application.getInstance())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mSingleRequest = singleRequest;
        mLowPower = lowPower;
    }

    public void connect() {
        mGoogleApiClient.connect();
    }

    @Override
    public void finalize() {
        finish();
    }

    /**
     * An exception from cancelling the timer or removing updates is only logged, so the client is
     * still released below.
     */
    public void finish() {
        try {
            if (mLocationTimer != null) {
                mLocationTimer.cancel();
                mLocationTimer.purge();
                mLocationTimer = null;
            }
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } catch (Exception e) {
            Log.e(TAG, "Error finishing locationutil: " + e.toString());
        }

        // While a connection is still pending, the callbacks are removed so onConnected never
        // subscribes. A connected client is disconnected, and an idle one is left alone.
        if (mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.unregisterConnectionCallbacks(this);
        } else if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Returns null when the client is not connected or location permission is missing, and
     * getLastLocation itself may return null.
     */
    public Location getCurrentLocation() {
        if (mGoogleApiClient.isConnected()) {
            try {
                return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            } catch (SecurityException e) {
                Log.e(TAG, e.toString());
            }
        }

        return null;
    }

    /**
     * Implementation of ConnectionCallbacks interface.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.i(TAG, "Connected to Google Services.");
        Log.i(TAG, "Registering for location updates");

        // The request is built only once, so a later reconnect reuses it.
        if (mLocationRequest == null) {
            mLocationRequest = LocationRequest.create();
            // Low power means at least 5 m of movement, a five-minute interval and updates no
            // faster than every 30 s.
            if (mLowPower) {
                mLocationRequest
                        .setPriority(LocationRequest.PRIORITY_LOW_POWER)
                        .setSmallestDisplacement(5)
                        .setInterval(LOCATION_UPDATE_INTERVAL)
                        .setFastestInterval(30000);
            } else {
                // High accuracy means no movement filter, an update about every 5 s and at most
                // one per second.
                mLocationRequest
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                        .setSmallestDisplacement(0)
                        .setInterval(TimeUnit.SECONDS.toMillis(5))
                        .setFastestInterval(1000);
            }
        }

        try {
            // Without location permission this throws a SecurityException, which is logged, and no
            // fixes ever arrive.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                    mLocationRequest, this);
        } catch (SecurityException e) {
            Log.e(TAG, "Error getting last location: " + e.toString());
        }
    }

    /**
     * Implementation of ConnectionCallbacks interface.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Disconnected from Google Services.");
    }

    /**
     * Implementation of OnConnectionFailedListener interface.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(TAG, "Connection to Google Services Failed.  Code: "
                + connectionResult.getErrorCode());
    }

    /**
     * Implementation of LocationListener interface.
     */
    @Override
    public void onLocationChanged(Location location) {

        boolean shouldUpdate = false;

        // A fix reporting accuracy 0 is never delivered as a location, but its bearing is still
        // checked below.
        if (location.getAccuracy() != 0) {
            if (mHighAccuracy) {
                shouldUpdate = true;
            } else {
                if (mLastLocation != null) {

                    // only update if location is significantly different
                    float displacement = getDistanceBetween(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()),
                            new LatLng(location.getLatitude(), location.getLongitude()));

                    // The distance is measured from the last delivered fix, not the last received
                    // one, so steps of 30 m add up and the second step passes at 60 m.
                    if (displacement > LOCATION_DISPLACEMENT_MIN) {
                        shouldUpdate = true;
                    }
                }
            }

            // The first fix is accepted whatever its accuracy. After that a fix needs accuracy
            // under 100 m and must pass the movement test, so one 60 m away with 20 m accuracy is
            // delivered and one 40 m away is not.
            if ((mLastLocation == null) || (location.getAccuracy() < LOCATION_ACCURACY_MAX && shouldUpdate)) {
                mLastLocation = location;
                mListener.onLocationChanged(location);

                if (mSingleRequest) {
                    // Updates stop after the first delivered fix, though the bearing of this same
                    // fix can still be reported below.
                    finish();
                }
            }
        }

        float bearing = location.getBearing();
        // The difference is a plain subtraction, so a move from 359.5 to 0.2 degrees counts as
        // 359.3 and is reported.
        if (Math.abs(bearing - mLastBearing) > 1) {
            mListener.onBearingChanged(bearing);
            mLastBearing = bearing;
        }
    }


    public void setHighAccuracy(boolean highAccuracy) {
        mHighAccuracy = highAccuracy;
    }

    /**
     * The first re-send comes five minutes after this call and then every five minutes, run on the
     * Timer's background thread. Nothing is sent until some fix has been delivered.
     */
    public void setPeriodicUpdateTimer() {
        mLocationTimer = new Timer();
        mLocationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mListener != null && mLastLocation != null) {
                    mListener.onLocationChanged(mLastLocation);
                }
            }

        }, LOCATION_UPDATE_INTERVAL, LOCATION_UPDATE_INTERVAL);
    }

    public static String getDistanceString(float meters) {
        return getDistanceString(meters, 0.5f);
    }

    public static String getDistanceString(float meters, float smallNumberThreshold) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
        // Any value other than "english" selects metric units, and the threshold is compared in
        // miles or kilometres to match.
        String distanceUnit = sharedPreferences.getString("distance_unit", "english");

        float distance = meters / 1000;
        String distanceRepr = " km";

        if (distanceUnit.equals("english")) {
            distance = meters * METERS_TO_MILES;
            distanceRepr = " mi";
        }

        // Small distances switch to feet or metres and are rounded. For example, 500 m in english
        // units is 0.3107 mi, below 0.5, which becomes 1640.4 ft and prints "1640 ft".
        if (distance < smallNumberThreshold) {
            if (distanceUnit.equals("english")) {
                distance = FT_PER_MILE * distance;
                distanceRepr = " ft";
            } else {
                distance = meters;
                distanceRepr = " m";
            }

            distance = Math.round(distance);
        } else if (distance >= 10) {
            distance = Math.round(distance);
        }

        // The pattern prints at most one decimal place and drops a trailing zero.
        DecimalFormat formatter = new DecimalFormat("0.#");

        return formatter.format(distance) + distanceRepr;
    }

    public static float getDistanceBetween(LatLng location1, LatLng location2) {
        Location l1 = new Location("Active911");
        l1.setLatitude(location1.latitude);
        l1.setLongitude(location1.longitude);
        Location l2 = new Location("Active911");
        l2.setLatitude(location2.latitude);
        l2.setLongitude(location2.longitude);

        // Location.distanceTo returns metres measured on the WGS84 ellipsoid, and the provider
        // name given to each Location is only a label.
        return l1.distanceTo(l2);
    }
}
