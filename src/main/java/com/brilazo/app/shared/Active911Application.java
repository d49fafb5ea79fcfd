/*
 * Application class that holds process-wide state in static fields and offers static helpers built
 * on the default shared preferences: device code parsing, hardware id, theme choice, minimum alert
 * id and time, and environment prefixes. The constructor stores the instance that the preference
 * helpers read, and onCreate loads the model singleton before registering the lifecycle callbacks
 * that use it. Foreground and background are tracked by counting started activities, while the
 * static onActivityResume and onActivityPause methods run the chat ping timer, switch background
 * location updates and track the current activity for popup. Network work is queued as intents to
 * the API service.
 */
package com.brilazo.app.shared;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.collection.SparseArrayCompat;
import androidx.multidex.MultiDexApplication;

import com.pelvivio.nyota.ActiveCommsModule;
import com.brilazo.app.R;
import com.brilazo.app.api.Active911ApiService;
import com.brilazo.app.api.XmppSingleton;
import com.brilazo.app.fcm.NotificationUtils;
import com.brilazo.app.map.BackgroundLocationService;
import com.brilazo.app.map.ForegroundLocationService;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.model.type.DbAgency;
import com.brilazo.app.mvvm.helper.UrlHelper;
import com.brilazo.app.util.PermissionUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * This is our base application.  A singleton is kept here, and a couple bits of logic are done
 * here, including the background/fourground stuff.
 *
 */

public class Active911Application extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    /**
     * Starts true and is flipped only by onActivityStarted and onActivityStopped, when the count
     * of started activities moves between zero and one.
     */
    public static boolean appIsBackgrounded = true;
    /**
     * Milliseconds between chat pings, 20 seconds, while an activity is resumed.
     */
    private static final long CHAT_PING_INTERVAL = 20000;
    private static final String TAG = "Active911Application";

    /**
     * Set by the constructor, which Android runs before onCreate; every static helper that reads
     * preferences goes through it.
     */
    @SuppressLint("StaticFieldLeak")
    private static Active911Application _instance;
    @SuppressLint("StaticFieldLeak")
    private static Active911Singleton mModel;

    /**
     * Activity last passed to onActivityResume and cleared by onActivityPause; popup shows nothing
     * while it is null.
     */
    @SuppressLint("StaticFieldLeak")
    private static Activity mCurrentActivity = null;
    /**
     * Non-null only between onActivityResume and onActivityPause, so a repeated resume does not
     * start a second timer.
     */
    private static Timer mChatPingTimer = null;
    private ForegroundLocationService mForegroundLocationService;
    /**
     * Number of activities started and not yet stopped; the app counts as foregrounded while this
     * is above zero, apart from configuration changes.
     */
    private int activityReferences = 0;
    /**
     * Remembers whether the last stopped activity was stopping for a configuration change, so the
     * restart that follows, such as after rotation, is not taken as a return to the foreground.
     */
    private boolean isActivityChangingConfigurations = false;

    public Active911Application() {
        Active911Application._instance = this;
    }

    /**
     * Builds the API service intent shared by register and reregister; the registration id extra
     * is null when none is stored and the version defaults to 0.0.0.0. Callers add the action
     * extra.
     */
    private Intent buildRegisterIntentFromPref(SharedPreferences prefs) {
        final String regId = prefs.getString("active911_registration_id", null);
        final String appVersionName = prefs.getString("active911_app_version_name", "0.0.0.0");

        Intent intent = new Intent(getBaseContext(), Active911ApiService.class);
        intent.putExtra("Registration Id", regId);
        intent.putExtra("App Version", appVersionName);

        return intent;
    }

    /**
     * Queues three separate work items in this order: call home, initial chat history, then
     * licenses, each with its own Intent carrying one action string. Needs the application
     * instance to exist.
     */
    public static void callHome() {
        Intent intent = new Intent(_instance, Active911ApiService.class);
        intent.putExtra("Active911ApiServiceAction", "Call Home");
        Active911ApiService.enqueueWork(intent);
        intent = new Intent(getInstance(), Active911ApiService.class);
        intent.putExtra("Active911ApiServiceAction", "Get Initial Chat History");
        Active911ApiService.enqueueWork(intent);
        intent = new Intent(_instance, Active911ApiService.class);
        intent.putExtra("Active911ApiServiceAction", "Get Licenses");
        Active911ApiService.enqueueWork(intent);
    }

    public static String getActiveCommsDevEnvironmentPrefix() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
        return prefs.getString("activecomms_dev_environment_prefix", "");
    }

    public static String getEnvironmentPrefix() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
        return prefs.getString("environment_prefix", "");
    }

    /**
     * Generates a random UUID the first time it finds no stored id and commits it synchronously,
     * so later calls return the same value until the preference is cleared.
     */
    public static String getHardwareId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getInstance());
        String hwId = prefs.getString("hardware_id", "");
        if (hwId.equals("")) {
            hwId = UUID.randomUUID().toString();
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("hardware_id", hwId);
            prefsEditor.commit();
        }
        return hwId;
    }

    public static Active911Application getInstance() {
        return Active911Application._instance;
    }

    /**
     * Boxed Long, 0 when nothing is stored.
     */
    public static Long getMinAlertMessageId() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getInstance());
        return settings.getLong("min_alert_message_id", 0);
    }

    /**
     * A stored minimum wins; without one the default is the package's first install time, or the
     * current time if the package lookup fails.
     */
    public static long getMinAlertTimestampMillis() {
        long timestampMillis = System.currentTimeMillis();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getInstance());
        try {
            timestampMillis = getInstance().getBaseContext().getPackageManager().getPackageInfo("com.brilazo.app", 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            //Assume it's "now"
        }
        return settings.getLong("min_alert_timestamp", timestampMillis);
    }

    public static Active911Singleton getModel() {
        return (mModel);
    }

    // Grab the whole device id for identifying yourself.
    public static String getMyDeviceCode() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getInstance());
        return settings.getString("active911_device_id", "");
    }

    // Just grab the integer part of the device id
    //  for comparing to device ids of others on the alert
    public static int getMyDeviceId() {
        int deviceId = 0;
        String rawDeviceId = getMyDeviceCode();
        Pattern pattern = Pattern.compile("([0-9]+)");
        Matcher matcher = pattern.matcher(rawDeviceId);
        // Every run of digits is parsed and the last one wins: a code of 12AB34 gives 34. A run
        // too large for an int is logged and skipped, keeping the previous value; a code with no
        // digits gives 0.
        while (matcher.find()) {
            try {
                deviceId = Integer.parseInt(matcher.group(1));
            } catch (Exception e) {
                Log.e(TAG, "Device Id was too big to be an integer.");
            }
        }
        return deviceId;
    }

    /**
     * Uppercases the device code and keeps the last run of letters: 12ab34cd gives CD, and a code
     * with no letters gives an empty string, which getRegionCode then passes on.
     */
    public static String getMyDeviceKey() {
        final String rawDeviceKey = getMyDeviceCode().toUpperCase();
        String deviceKey = "";
        Pattern pattern = Pattern.compile("([A-Z]+)");
        Matcher matcher = pattern.matcher(rawDeviceKey);
        while (matcher.find()) {
            deviceKey = matcher.group(1);
        }
        return deviceKey;
    }

    public static int getMyTheme() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getInstance());
        // Unknown or missing values fall to the default branch and give the light theme.
        switch (prefs.getString("active911_app_theme", "light")) {
            case "dark":
                Log.i(TAG, "Dark Theme");
                return R.style.DarkTheme;
            case "dark_red":
                Log.i(TAG, "Dark Theme Red");
                return R.style.DarkTheme_Red;
            case "battalion_blue":
                Log.i(TAG, "Battalion Blue Theme");
                return R.style.BattalionBlue;
            default:
                Log.i(TAG, "Light Theme");
                return R.style.LightTheme;
        }
    }

    public static String getRegionCode() {
        return UrlHelper.getCountryCodeFromDeviceKey(getMyDeviceKey());
    }

    public static int getUserID() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getInstance());
        // -1 when no user id has been stored.
        return (settings.getInt("user_id", -1));
    }

    public static String getUserUUID() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getInstance());
        return settings.getString("logged_in_user_uuid", "");
    }

    public static boolean loggedInAsUser() {
        String UUID = getUserUUID();
        // True only for a stored, non-empty UUID.
        return ((UUID != null) && (!UUID.equals("")));
    }

    /**
     * Returns true if any agency's shift equals SHIFT_VALUES[2]; once found the flag stays set for
     * the rest of the loop, and an empty agency list gives false. Reads mModel, so onCreate must
     * have run.
     */
    public static boolean offDutyAvailable() {
        SparseArrayCompat<DbAgency> responderAgencies = mModel.getAgencies();
        boolean onDutyShiftFound = false;

        for (int i = 0; i < responderAgencies.size(); i++) {
            if (onDutyShiftFound || responderAgencies.valueAt(i).shift.equals(DbAgency.SHIFT_VALUES[2]))
                onDutyShiftFound = true;
        }
        return onDutyShiftFound;
    }

    /**
     * Static hook rather than a lifecycle callback: it stops the chat ping timer, hands location
     * tracking to background updates and clears the current activity, undoing what
     * onActivityResume set up.
     */
    public static void onActivityPause(Activity activity) {
        Log.i(TAG, "Activity " + activity.getClass().toString() + " is Pausing");
        if (mChatPingTimer != null) {
            // Cancel, purge and null the timer, because a cancelled Timer takes no new tasks and
            // the next resume must build a fresh one.
            mChatPingTimer.cancel();
            mChatPingTimer.purge();
            mChatPingTimer = null;
        }
        BackgroundLocationService.startBGLocationUpdates(activity);
        mCurrentActivity = null;
    }

    public static void onActivityResume(Activity activity) {
        Log.i(TAG, "Activity " + activity.getClass().toString() + " is Resuming");
        if (mChatPingTimer == null) {
            mChatPingTimer = new Timer();
            // The first ping runs at once on the timer's own thread, then every CHAT_PING_INTERVAL
            // milliseconds until pause cancels it.
            mChatPingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    XmppSingleton.getInstance().ping();
                }
            }, 0, CHAT_PING_INTERVAL);
        }

        mCurrentActivity = activity;

        // Foreground resumes stop background location updates, the reverse of onActivityPause.
        BackgroundLocationService.stopBGLocationUpdates(activity);

        //Refresh the channels and sounds
        NotificationUtils.syncAllAgenciesAndPagegroups(
                PermissionUtil.hasStorageOrMediaReadPermissions(activity)
        );
    }

    /**
     * Shows an OK-only dialog on the current activity with the popup_title string put before the
     * title, or does nothing when no activity is resumed.
     */
    public static void popup(final String title,
                             final String message) {
        // Copied into a local so a pause that clears the static field does not change which
        // activity the posted runnable uses.
        final Activity activity = mCurrentActivity;
        if (activity != null) {
            try {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(activity.getString(R.string.popup_title)
                                + " " + title);
                        builder.setMessage(message);
                        builder.setPositiveButton(android.R.string.ok, null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });
            } catch (Exception e) {
                Log.w(TAG, "Alert failed, tried to pop up message: " + message);
                e.printStackTrace();
            }
        }
    }

    /**
     * These setters write with commit, so the new value is on disk when they return.
     */
    public static void setActiveCommsDevEnvironmentPrefix(final String prefix) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("activecomms_dev_environment_prefix", prefix);
        prefsEditor.commit();
    }

    public static void setEnvironmentPrefix(final String prefix) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("environment_prefix", prefix);
        prefsEditor.commit();
    }

    /**
     * The Long argument is unboxed by putLong, so null throws NullPointerException; the same holds
     * for setMinAlertTimestampMillis.
     */
    public static void setMinAlertMessageId(final Long minAlertId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putLong("min_alert_message_id", minAlertId);
        prefsEditor.commit();
    }

    public static void setMinAlertTimestampMillis(final Long minAlertMillis) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putLong("min_alert_timestamp", minAlertMillis);
        prefsEditor.commit();
    }

    /**
     * Applies the chosen style to the activity, which has to happen before it inflates its views,
     * then maps it onto the comms module: the light theme gives LIGHT and CommsLight, while dark,
     * dark red and battalion blue all give DARK and CommsBattalionBlue.
     */
    public static void setTheme(Activity activity) {
        int theme = Active911Application.getMyTheme();
        activity.setTheme(theme);
        ActiveCommsModule instance = ActiveCommsModule.getInstance();
        ActiveCommsModule.ActiveCommsTheme mTheme = (theme == R.style.LightTheme)
                ? ActiveCommsModule.ActiveCommsTheme.LIGHT : ActiveCommsModule.ActiveCommsTheme.DARK;
        if (mTheme == ActiveCommsModule.ActiveCommsTheme.LIGHT) {
            instance._theme = R.style.CommsLight;
        } else {
            instance._theme = R.style.CommsBattalionBlue;
        }
        // Let the comms overlay redraw with the new theme
        Runnable refreshCommsOverlayViewListener = instance.refreshCommsOverlayViewListener;
        // The refresh listener may be unset, in which case only the stored style changes.
        if (refreshCommsOverlayViewListener != null) {
            refreshCommsOverlayViewListener.run();
        }
    }

    public void fetchUserId() {
        Intent intent = new Intent(getBaseContext(), Active911ApiService.class);
        intent.putExtra("Active911ApiServiceAction", "Fetch User ID");
        Active911ApiService.enqueueWork(intent);
    }

    /**
     * Creates the service on first request and returns that same object afterwards.
     */
    public ForegroundLocationService getForegroundLocationService() {
        if (null == mForegroundLocationService) {
            mForegroundLocationService = new ForegroundLocationService();
        }
        return mForegroundLocationService;
    }

    /**
     * False when there is no connectivity manager, no active network, a network not yet connected,
     * or any exception while checking.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            Log.e(TAG, "Error checking network connectivity: " + e.toString());
            return false; // Assume no connectivity on error
        }
    }

    //Activity lifecycle callbacks
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Pause and resume are left empty; that work is done by the static onActivityPause and
     * onActivityResume methods.
     */
    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Foreground entry needs the count to go from 0 to 1 and the last stop not to be a
        // configuration change. On rotation, the stop sets the flag and the count drops to 0
        // without backgrounding; the recreated activity then brings the count back to 1 and the
        // flag blocks a second app-opened event. XMPP restarts only when the comms module is
        // initialized and has a client.
        if (++activityReferences == 1 && !isActivityChangingConfigurations) {
            appIsBackgrounded = false;
            mModel.sendMixpanelAppOpenedEvent();
            // we are active911 in foreground
            ActiveCommsModule instance = ActiveCommsModule.getInstance();
            if (instance.initialized && instance.xmppClient != null)
                instance.startXMPP(false);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Read before the decrement so the check below sees whether this stop is part of a
        // configuration change.
        isActivityChangingConfigurations = activity.isChangingConfigurations();
        if (--activityReferences == 0 && !isActivityChangingConfigurations) {
            appIsBackgrounded = true;
            mModel.sendMixpanelAppClosedEvent();
            // we are active911 in background
            ActiveCommsModule instance = ActiveCommsModule.getInstance();
            // Disconnects on a separate thread so the stop callback does not wait for it; unlike
            // the start path, this does not require the module to be initialized.
            if (instance.xmppClient != null)
                new Thread(instance.xmppClient::disconnectXMPP).start();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(TAG, "Loading Singleton");
        // Loaded first because the lifecycle callbacks registered below and the static helpers
        // that read mModel depend on it.
        mModel = Active911Singleton.getInstance();

        Log.i(TAG, "Registering Listener");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Migrate the old auto open flag to the auto open mode setting
        try {
            // One-time migration: a true auto_open_alert becomes auto_open_mode original and the
            // old key is removed, so this branch does not run again. A false or missing flag
            // changes nothing, and any exception, such as the key holding a non-boolean, is
            // swallowed.
            if (prefs.getBoolean("auto_open_alert", false)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("auto_open_mode", "original");
                editor.remove("auto_open_alert");
                editor.commit();
            }
        } catch (Exception e) {
        }
        // The permission check is given mCurrentActivity, the activity last recorded by
        // onActivityResume.
        NotificationUtils.updateAllChannels(
                PermissionUtil.hasStorageOrMediaReadPermissions(mCurrentActivity)
        );

        // Called for its side effect: the hardware id is created and stored at startup if absent.
        Active911Application.getHardwareId();

        // From here on, onActivityStarted and onActivityStopped drive the foreground tracking.
        registerActivityLifecycleCallbacks(this);

        Log.i(TAG, "Finished creating Application");
        Log.i(TAG, "Updating FCM push token on app start");
        if (mModel != null) mModel.updatePushToken();
    }

    /**
     * Marks active911_connected as false and stops when offline; otherwise marks it as working and
     * queues a Register action built from the stored registration id and version. These writes use
     * apply, which returns before the value reaches disk.
     */
    public void register(final SharedPreferences sharedPreferences) {
        Log.i(TAG, "Registering DeviceId");

        // Check for network connectivity before attempting registration
        if (!isNetworkAvailable()) {
            Log.w(TAG, "No network connection available, skipping registration");
            sharedPreferences.edit().putString("active911_connected", getString(R.string.pref_val_connected_false)).apply();
            return;
        }

        sharedPreferences.edit().putString("active911_connected", getString(R.string.pref_val_connected_working)).apply();
        final Intent intent = buildRegisterIntentFromPref(sharedPreferences);
        intent.putExtra("Active911ApiServiceAction", "Register");
        Active911ApiService.enqueueWork(intent);
    }

    /**
     * Same flow as register but reads the default preferences itself and queues Reregister; the
     * analytics event is sent only when the work was queued.
     */
    public void reregister() {
        Log.i(TAG, "Reregistering");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Check for network connectivity before attempting registration
        if (!isNetworkAvailable()) {
            Log.w(TAG, "No network connection available, skipping reregistration");
            sharedPreferences.edit().putString("active911_connected", getString(R.string.pref_val_connected_false)).apply();
            return;
        }

        sharedPreferences.edit().putString("active911_connected", getString(R.string.pref_val_connected_working)).apply();
        final Intent intent = buildRegisterIntentFromPref(sharedPreferences);
        intent.putExtra("Active911ApiServiceAction", "Reregister");
        Active911ApiService.enqueueWork(intent);

        //Send Mixpanel event - Re-register
        mModel.sendMixpanelReregisteredEvent();
    }
}
