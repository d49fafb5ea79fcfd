/*
 * Runs location tracking as a foreground service while the app is in the background, and queues
 * each fix to the API service as a position report. Static callers ask for a start or stop, and
 * each request runs on a timer after a short delay. The delayed start reads the tracking
 * preference, the time since the last alert response and the background-location permission to
 * decide whether to launch the service and in which power mode. onStartCommand builds a
 * LocationUtil, promotes the service to the foreground and can schedule a self-stop when the
 * response window ends.
 */
package com.brilazo.app.map;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.api.Active911ApiService;
import com.brilazo.app.fcm.NotificationUtils;
import com.brilazo.app.shared.Active911Application;
import com.brilazo.app.util.LocationUtil;

import java.util.Timer;
import java.util.TimerTask;

public class BackgroundLocationService extends Service implements LocationUtil.LocationAndBearingListener {
    private static final String TAG = "BgLocationService";

    private static final int ONGOING_NOTIFICATION_ID = 1;
    /**
     * Fifteen minutes in milliseconds (15 × 1000 × 60 = 900000); the "high_15_minutes" level stays
     * on only this long after startAlertResponseTimer.
     */
    private static final long RESPONSE_PERIOD_LENGTH = 15 * 1000 * 60;
    /**
     * Delay in milliseconds before a queued start or stop runs; a start or stop issued within this
     * window cancels a start that is still pending.
     */
    private static final long BACKGROUND_GPS_DELAY = 2000;

    public static String LOW_POWER  = "Low Power";
    public static String STOP_AFTER = "Stop After";

    /**
     * Static, so it is shared by the static start path and every service instance in the process.
     * A value of 0 means no response has begun, which makes timeSinceResponding far larger than
     * the window.
     */
    private static Long mRespondingStartedTimestamp = 0L;
    private LocationUtil mLocationUtil;
    private Timer mStopBackgroundTimer;
    /**
     * Static because start and stop are called statically; it holds only the pending start, so a
     * newer request can cancel it.
     */
    private static Timer mStartBackgroundTimer;

    /**
     * Works out the effective tracking level and starts the service only when the result is not
     * "off".
     */
    private static void actualBgLocationStart(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance().getApplicationContext());
        String trackingLevel = prefs.getString("bg_location_tracking", "off");
        // When off-duty availability is on, "off" is raised to "battery_saving".
        if (trackingLevel.equals("off") && Active911Application.offDutyAvailable()) {
            trackingLevel = "battery_saving";
        }
        // Example: a response started 5 minutes ago gives 300000, so high_15_minutes is kept and
        // STOP_AFTER is 600000; after 16 minutes the level drops to "off".
        long timeSinceResponding = System.currentTimeMillis() - mRespondingStartedTimestamp;
        if (trackingLevel.equals("high_15_minutes") && timeSinceResponding > RESPONSE_PERIOD_LENGTH) {
            trackingLevel = "off";
        }
        // From API 29, background location has its own permission; without it the level is forced
        // to "off" and nothing starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ctx.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)
                trackingLevel = "off";
        }
        if (!trackingLevel.equals("off")) {
            Intent svc = new Intent(ctx, BackgroundLocationService.class);
            // Only "battery_saving" asks for low power; any other level that is not "off" runs at
            // full power.
            svc.putExtra(LOW_POWER, trackingLevel.equals("battery_saving"));
            // Remaining window in ms, whatever the level: positive if a response began within the
            // last 15 minutes, otherwise zero or negative, and then onStartCommand schedules no
            // stop.
            svc.putExtra(STOP_AFTER, RESPONSE_PERIOD_LENGTH - timeSinceResponding);
            ctx.startForegroundService(svc);
        }
    }

    public static void startAlertResponseTimer( ) {
        mRespondingStartedTimestamp = System.currentTimeMillis();
    }

    /**
     * Debounces starts: any pending start is cancelled, then the decision runs on a timer thread
     * after BACKGROUND_GPS_DELAY.
     */
    public static void startBGLocationUpdates(final Context ctx) {
        if (mStartBackgroundTimer != null) {
            mStartBackgroundTimer.cancel();
            mStartBackgroundTimer.purge();
            mStartBackgroundTimer = null;
        }
        mStartBackgroundTimer = new Timer();
        mStartBackgroundTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                actualBgLocationStart(ctx);
            }
        }, BACKGROUND_GPS_DELAY);
    }

    /**
     * Cancels any pending start, so a quick start followed by a stop ends stopped. The stop timer
     * is local and never stored, so nothing cancels it once it is scheduled.
     */
    public static void stopBGLocationUpdates(final Context ctx) {
        if (mStartBackgroundTimer != null) {
            mStartBackgroundTimer.cancel();
            mStartBackgroundTimer.purge();
            mStartBackgroundTimer = null;
        }
        final Intent svc = new Intent(ctx, BackgroundLocationService.class);
        Timer stopBackgroundTimer = new Timer();
        stopBackgroundTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ctx.stopService(svc);
            }
        }, BACKGROUND_GPS_DELAY);
    }

    /**
     * The service is only ever started; binding returns null.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Releases location updates and the auto-stop timer, then removes the foreground notification.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationUtil != null) mLocationUtil.finish();
        mLocationUtil = null;
        if (mStopBackgroundTimer != null) {
            mStopBackgroundTimer.cancel();
            mStopBackgroundTimer = null;
        }
        stopForeground(true);
    }

    /**
     * Each fix is queued to the API service as a background position report, flagged for XMPP as
     * well.
     */
    @Override
    public void onLocationChanged(Location location) {
        Intent tempIntent = new Intent(Active911Application.getInstance(), Active911ApiService.class);
        tempIntent.putExtra("Active911ApiServiceAction", "Report Position");
        tempIntent.putExtra("Position Latitude", location.getLatitude());
        tempIntent.putExtra("Position Longitude", location.getLongitude());
        tempIntent.putExtra("Position Accuracy", location.getAccuracy());
        tempIntent.putExtra("Report to XMPP", true);
        tempIntent.putExtra("In Foreground", false);
        Active911ApiService.enqueueWork(tempIntent);
    }

    @RequiresPermission(anyOf = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION})
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Falls back to low power when the extra is missing.
        boolean lowPowerMode = intent.getBooleanExtra(LOW_POWER, true);
        Log.i(TAG, "Starting background location updates." + " Low power mode: " + Boolean.valueOf(lowPowerMode).toString());

        // A repeated start command replaces the previous LocationUtil, so only one source of
        // updates stays active.
        if (mLocationUtil != null) mLocationUtil.finish();
        mLocationUtil = new LocationUtil(this, false, lowPowerMode);
        mLocationUtil.connect();
        mLocationUtil.setPeriodicUpdateTimer();
        // Put ourselves in the foreground & keep the service working
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification notification =
                new Notification.Builder(this, NotificationUtils.GENERAL_CHANNEL_ID)
                        .setContentTitle(getText(R.string.background_gps_notification_title))
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentIntent(pendingIntent)
                        .build();
        // From API 29 the service goes to the foreground with the location type, and only when
        // background location is granted. If the permission is missing or startForeground throws,
        // stopSelf is requested, but the rest of this method still runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                try {
                    startForeground(ONGOING_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
                } catch (SecurityException se) {
                    Log.e(TAG, "Security exception while starting Background Location Service: " + se.getMessage());
                    stopSelf();
                } catch (Exception e) {
                    Log.e(TAG, "Unknown exception while starting Background Location Service: " + e.getMessage());
                    stopSelf();
                }
            } else {
                stopSelf();
            }
        } else {
            startForeground(ONGOING_NOTIFICATION_ID, notification);
        }
        // Replaces any earlier auto-stop, so every start command resets the deadline.
        if (mStopBackgroundTimer != null) {
            mStopBackgroundTimer.cancel();
            mStopBackgroundTimer = null;
        }
        // A missing extra gives 0, which disables the auto-stop.
        long stopAfter = intent.getLongExtra(STOP_AFTER, 0);
        if (stopAfter > 0) {
            final BackgroundLocationService svc = this;
            mStopBackgroundTimer = new Timer();
            mStopBackgroundTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    svc.stopSelf();
                }
            }, stopAfter);
        }
        // After the process is killed, the last intent is redelivered, so the same STOP_AFTER
        // delay is counted again from the restart.
        return START_REDELIVER_INTENT;
    }

    /**
     * Bearing is not used for background reporting.
     */
    @Override
    public void onBearingChanged(float bearing) {
    }
}
