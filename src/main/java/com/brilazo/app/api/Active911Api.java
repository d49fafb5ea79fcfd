/*
 * Turns action-tagged Intents into form-encoded POST calls to one regional endpoint, then routes
 * the parsed JSON into the shared model and default SharedPreferences or back to a caller's
 * ResultReceiver. processIntent reads the action extra and calls one private handler per action.
 * Each handler lists an "operation" pair and its own fields. sendRequest appends the credentials
 * from getDefaultParams, writes the body through addParams, and returns parseJson's map, or null
 * on any failure; isSuccess then checks the "result" field. Registration and call home feed
 * processDeviceJson, which stores agencies, devices and responses, pulls new alerts through
 * fetchAlertMessages and updates the connected flag. Every handler blocks on network I/O, so on
 * Android it must run off the main thread.
 */
package com.brilazo.app.api;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.collection.SparseArrayCompat;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;

import com.pelvivio.nyota.ActiveCommsModule;
import com.pelvivio.nyota.connection.ClientChannel;
import com.pelvivio.nyota.dataObjects.CommsAgency;
import com.pelvivio.nyota.overlay.RadioCore;
import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.SplashScreenActivity;
import com.brilazo.app.alert_detail.AlertDialogActivity;
import com.brilazo.app.fcm.NotificationUtils;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.model.type.Active911AlertReport;
import com.brilazo.app.model.type.Active911Assignment;
import com.brilazo.app.model.type.Active911ChatMessage;
import com.brilazo.app.model.type.Active911Chatroom;
import com.brilazo.app.model.type.Active911Location;
import com.brilazo.app.model.type.Active911Resource;
import com.brilazo.app.model.type.DbAgency;
import com.brilazo.app.model.type.DbAlert;
import com.brilazo.app.model.type.DbDevice;
import com.brilazo.app.model.type.DbPagegroup;
import com.brilazo.app.model.type.DbResponse;
import com.brilazo.app.mvvm.helper.UrlHelper;
import com.brilazo.app.shared.Active911Application;
import com.brilazo.app.util.DirectionsUtil;
import com.brilazo.app.util.IconUtil;
import com.brilazo.app.util.JsonUtil;
import com.brilazo.app.util.PermissionUtil;
import com.brilazo.app.widget.Active911DutyWidgetProvider;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 Entry point for the Active911 API. Intents are dispatched to the matching request,
 and the JSON responses are parsed into the model or sent back through a ResultReceiver.
 Also defines the constants for intent extras.
 */
public class Active911Api {

    /**
     * Codes passed to ResultReceiver.send. UPDATE_PROGRESS is sent only by fetchResource while a
     * download is in progress. LOGIN_FAILURE is sent only by login, when the server answers with
     * error code 15.
     */
    public static final int RESULTCODE_SUCCESS = 0;
    public static final int RESULTCODE_UPDATE_PROGRESS = 1;
    public static final int RESULTCODE_ERROR = 2;
    public static final int RESULTCODE_LOGIN_FAILURE = 3;

    /**
     * Keys and action names shared with callers through Intent extras and result bundles. Several
     * keys have the same string value: the shift, pagegroup and picture agency extras are all
     * "Agency Id", and the assignment and agency-data extras are "Agency ID". Two such extras on
     * one Intent overwrite each other, so each action has to use only its own keys.
     */
    public static final String RESULT_RECEIVER_EXTRA = "Result Receiver";
    public static final String RESULT_RECEIVER_REQUEST_ID_EXTRA = "Request ID";
    public static final String RESULT_RECEIVER_ERROR = "Result Error";
    /**
     * processIntent reads this extra and compares it with equals against the action constants. A
     * missing or unknown value matches no branch, and the Intent is ignored without any reply.
     */
    public static final String ACTION_EXTRA = "Active911ApiServiceAction";
    public static final String CREATE_ALERT_ACTION = "Create Alert";
    public static final String GET_EXTERNAL_DATA_ACTION = "Get External Data";
    /**
     * The action name and the result bundle key for the parsed report share the same text;
     * getAlertReportAction uses the extra form as the key under which it puts the report.
     */
    public static final String GET_ALERT_REPORT_ACTION = "alert_report";
    public static final String ALERT_REPORT_EXTRA = "alert_report";
    public static final String MARK_ALERT_READ = "Mark Alert Read";
    public static final String MARK_ALERT_READ_ALERT_ID_EXTRA = "Mark Alert Read Alert ID Extra";
    public static final String GET_RESPONSES_ACTION = "Get Responses Action";
    public static final String RESPOND_ACTION = "Respond";
    public static final String RESPOND_RESPONSE_EXTRA = "Response";
    /**
     * Read with getIntExtra and a default of 0, so a missing id posts a response for alert 0
     * rather than failing.
     */
    public static final String RESPOND_ALERT_ID_EXTRA = "Alert Id";
    public static final String GET_EXTERNAL_DATA_RESPONSES_ALERT_ID_EXTRA = "Get External Data Alert ID Extra";
    public static final String GET_RESPONSES_ALERT_ID_EXTRA = "Get Responses Alert ID Extra";
    public static final String CALL_HOME_ACTION = "Call Home";

    public static final String REGISTER_ACTION = "Register";
    public static final String REREGISTER_ACTION = "Reregister";
    public static final String POST_METRIC_ACTION = "Post Metric";
    public static final String POST_METRIC_RESULT_EXTRA = "Post Metric Result";
    public static final String POST_METRIC_CARRIER_EXTRA = "Post Metric Carrier";
    public static final String CHANGE_SHIFT_ACTION = "Change Shift";
    public static final String CHANGE_PAGEGROUP_ACTION = "Change Pagegroup";
    public static final String SHIFT_VALUE_EXTRA = "Shift";
    public static final String SHIFT_AGENCY_ID_EXTRA = "Agency Id";
    public static final String GET_DIRECTIONS_ACTION = "Get Directions";
    public static final String GET_DIRECTIONS_ORIGIN = "Get Directions Origin";
    public static final String GET_DIRECTIONS_DESTINATION = "Get Directions Destination";
    public static final String PAGEGROUP_MEMBER_EXTRA = "Pagegroup Member";
    public static final String PAGEGROUP_ID_EXTRA = "Pagegroup Id";
    public static final String PAGEGROUP_AGENCY_ID_EXTRA = "Agency Id";
    public static final String FETCH_POIS_ACTION = "Fetch Pois";
    public static final String FETCH_LOCATION_ACTION = "Fetch Location";
    public static final String FETCH_RESOURCES_ACTION = "Fetch Resources";
    public static final String FETCH_RESOURCE_ACTION = "Fetch Resource";
    public static final String SAVE_RESOURCE_ACTION = "Save resource";
    public static final String RESOURCE_REQUESTED = "Requested Resource";
    public static final String RESOURCE_EXTRA = "Resource Path";
    public static final String LOCATION_ID_EXTRA = "Location ID";
    public static final String RESOURCE_AGENCY_ID = "Resource Agency Id";
    public static final String RESOURCE_LOCATION_ID = "Resource Location Id";
    public static final String RESOURCE_FILE_PATH_EXTRA = "Resource File Path";
    public static final String RESOURCE_FILE_NAME_EXTRA = "Resource File Name";
    public static final String RESOURCE_FILE_URI = "Resource File URI";
    public static final String RESOURCE_CACHED_FILE_URI = "Cached Filename";
    public static final String GET_AGENCY_DATA_BY_ID = "Get Agengy Data By Id Action";
    public static final String GET_AGENCY_DATA_BY_ID_AGENCY_EXTRA = "Agency ID";
    public static final String GET_LOCATION_ICON_SET_ACTION = "Get All Used Location Icons";
    public static final String CHANGE_PAGEGROUP_SETTINGS_ACTION = "Change Pagegroup Settings";
    public static final String FETCH_PAGEGROUP_SETTINGS_ACTION = "Fetch Pagegroup Settings";
    public static final String CHANGE_MEMBERSHIP_SETTING_ACTION = "Change Membership Option";
    public static final String FETCH_MEMBERSHIP_SETTINGS_ACTION = "Fetch Membership Options";
    public static final String MEMBERSHIP_OPTION_EXTRA = "Membership Option Extra";
    public static final String MEMBERSHIP_OPT_AGENCY_ID_EXTRA = "Membership Option Agency Id Extra";
    public static final String MEMBERSHIP_SETTING_EXTRA = "Membership Setting Extra";
    public static final String PAGEGROUP_OPTION_EXTRA = "Pagegroup Option";
    public static final String PAGEGROUP_OPT_ID_EXTRA = "Pagegroup Option Id";
    public static final String PAGEGROUP_SETTING_EXTRA = "Pagegroup Setting";
    public static final String PAGEGROUP_OPT_AGENCY_ID_EXTRA = "Pagegroup Option Agency Id";
    public static final String REPORT_POSITION_ACTION = "Report Position";
    public static final String REPORT_POSITION_LAT_EXTRA = "Position Latitude";
    public static final String REPORT_POSITION_LON_EXTRA = "Position Longitude";
    public static final String REPORT_POSITION_ACCURACY_EXTRA = "Position Accuracy";
    public static final String REPORT_POSITION_XMPP_EXTRA = "Report to XMPP";
    public static final String REPORT_POSITION_IS_FOREGROUND_EXTRA = "In Foreground";
    public static final String SEND_PICTURE_ACTION = "Send Picture";
    public static final String SEND_PICTURE_FILE_URI_EXTRA = "File URI";
    public static final String SEND_PICTURE_AGENCY_ID_EXTRA = "Agency Id";
    public static final String CHAT_MESSAGE_ID_EXTRA = "Chat Message Id Extra";
    public static final String CHAT_MESSAGE_EXTRA = "Chat Message Extra";
    public static final String CHAT_MESSAGES_EXTRA = "Chat Message Ids Extra";
    public static final String CHAT_UUID_EXTRA = "Chat UUID Extra";
    public static final String CHAT_CHATROOM_EXTRA = "Chat Chatroom Extra";
    public static final String CHAT_TIMESTAMP_EXTRA = "Chat Timestamp Extra";
    public static final String CHAT_PAGE_LIMIT_EXTRA = "Chat Page Limit Extra";
    public static final String SET_UNIT_PROFILE = "Set Unit Profile";
    public static final String SET_UNIT_PROFILE_SERVICE_STATUS_EXTRA = "Service Status Extra";
    public static final String SET_UNIT_PROFILE_LSL_EXTRA ="Life Support Level Extra";
    public static final String SEND_ALERT_ACTION = "Send Alert";
    public static final String SEND_ALERT_ALERT_EXTRA = "Alert";
    public static final String SEND_ALERT_PAGEGROUPS_EXTRA = "Pagegroups";
    /**
     * This has the same text as SEND_ALERT_ACTION. sendAlert uses it as the result key for the id
     * the server returns, and getAlertReportAction reads it as a String extra holding the alert
     * id.
     */
    public static final String SEND_ALERT_ID_EXTRA = "Send Alert";
    public static final String LOCATION_CENTER_LAT_EXTRA = "Center Lat";
    public static final String LOCATION_CENTER_LON_EXTRA = "Center Lon";
    public static final String LOCATION_RADIUS_EXTRA = "Location Radius";
    public static final String LOCATION_S_LAT_EXTRA = "SW Lat";
    public static final String LOCATION_W_LON_EXTRA = "SW Lon";
    public static final String LOCATION_N_LAT_EXTRA = "NE Lat";
    public static final String LOCATION_E_LON_EXTRA = "NE Lon";
    public static final String LOCATION_MAX_RESULTS_EXTRA = "Max Results";
    public static final String POI_RETURN_PARCELABLE_EXTRA_LIST = "Poi List";
    public static final String UPDATE_ASSIGNMENT_ACTION     = "Update Active911Assignment";
    public static final String UPDATE_ASSIGNMENT_AGENCY_EXTRA  = "Agency ID";
    public static final String UPDATE_ASSIGNMENT_EXTRA      = "Active911Assignment ID";
    public static final String NOTIFY_ASSIGNMENTS_EXTRA = "Notify Active911Assignment";
    public static final String OVERRIDE_ASSIGNMENTS_ACTION     = "Override Assignments";
    public static final String OVERRIDE_ASSIGNMENTS_AGENCY_EXTRA  = "Agency ID";
    public static final String OVERRIDE_ASSIGNMENTS_EXTRA      = "Active911Assignment ID";
    public static final String OVERRIDE_ASSIGNMENTS_TITLE_EXTRA      = "Title";
    public static final String OVERRIDE_ASSIGNMENTS_IDS_EXTRA = "Device IDs";
    /**
     * Whatever its text suggests, this action fetches one assignment through getAssignment, and
     * processIntent takes that assignment's id and agency from the UPDATE_ASSIGNMENT extras.
     */
    public static final String GET_ASSIGNMENT_ACTION= "Update Assignments";
    public static final String UPDATE_A911_LOCATION_ACTION = "Update A911 Location";
    public static final String UPDATE_A911_LOCATION_LOCATION_EXTRA = "A911 Location";
    public static final String DELETE_A911_LOCATION_ACTION = "Delete Location";
    public static final String DELETE_A911_LOCATION_EXTRA = "Delete Location Extra";
    public static final String DELETE_CHAT_MESSAGES_ACTION = "Delete Chat Message";
    public static final String GET_CHAT_HISTORY_ACTION = "Get Chat History";
    public static final String GET_INITIAL_CHAT_HISTORY_ACTION = "Get Initial Chat History";
    public static final String SEND_CHAT_MESSAGE_ACTION = "Send Chat Message";
    public static final String CHANGE_DEVICE_SETTING_ACTION = "Change Device Option";
    public static final String DEVICE_SETTING_EXTRA = "Device Setting Extra";
    public static final String DEVICE_OPTION_EXTRA = "Device Option Extra";
    public static final String FETCH_DEVICE_SETTINGS_ACTION = "Fetch Device Options";
    public static final String ADD_FAVORITE_CHATROOM_ACTION = "Add Favorite Chatroom";
    public static final String REMOVE_FAVORITE_CHATROOM_ACTION = "Remove Favorite Chatroom";
    public static final String PASSWORD_RESET_ACTION = "Password Reset";
    public static final String LOGIN_ACTION = "Login";
    public static final String LOGIN_EMAIL_EXTRA = "Login email extra";
    public static final String LOGIN_PASSWORD_EXTRA = "Login password extra";
    public static final String PASSWORD_RESET_EMAIL_EXTRA = "Password Reset Email";
    public static final String UNREGISTER = "Unregister";
    public static final String LOGOUT_ACTION = "Logout";
    public static final String REGISTER_REGISTRATION_ID_EXTRA = "Registration Id";
    public static final String REGISTER_APP_VERSION_EXTRA = "App Version";
    public static final String GET_TERMS_OF_SERVICE = "Get Terms of Service";
    public static final String USER_UUID_EXTRA = "user uuid";
    public static final String GET_LICENSES_ACTION = "Get Licenses";
    public static final String GET_USER_ACTION = "Get User";
    public static final String FETCH_USER_ID_ACTION = "Fetch User ID";
    public static final String GET_DUTY_STATUS_ACTION = "Get All Devices Duty Status";
    public static final String LANGUAGE_CODE = "Language Code";
    public static final String GET_MEMBERS_ACTION = "Get Members";
    public static final String MEMBERS_EXTRA = "Member names list";
    public static final String GET_AGENCY_SERVICE_DATA  = "Get Agency Service Data";
    public static final String UPDATE_PUSH_TOKEN_ACTION = "Update Push Token";
    public static final String UPDATE_AGENCIES_ACTION = "Update Agencies";

    /**
     * callHome and unregister compare this with error_code.toString(), so the code matches whether
     * the JSON carries it as the number 11 or the string "11".
     */
    public static final String API_ERROR_CODE_DEVICE_NOT_FOUND = "11";
    /**
     * A compile-time true constant, so every log line guarded by it, including the request
     * parameter dumps, is always written.
     */
    protected static final boolean debug = true;
    private static final String TAG = "Active911Api";

    /**
     * Holds one entry per resource id, saying whether fetchResource may keep downloading it.
     * fetchResource sets the entry to true before the request and checks it after every 1024-byte
     * read. Setting it to false from elsewhere ends the loop early, and the download is then
     * reported as an error. The field is static, so every caller shares it.
     */
    public static SparseArrayCompat<Boolean> mDownloadEnabledFlags = new SparseArrayCompat<>();
    /**
     * The instance that getInstance creates on its first call.
     */
    private static Active911Api _instance;
    /**
     * Sent as api_key with every request, because getDefaultParams puts it first in every list it
     * builds.
     */
    private static final String API_KEY = "YOUR_API_KEY";
    /**
     * The application's base context, captured once, so no Activity is held. This is why every
     * startActivity call below adds FLAG_ACTIVITY_NEW_TASK, which a non-Activity context requires.
     */
    private Context mContext;
    /**
     * The default preferences, which hold the connection state, the identifiers and the flags that
     * the handlers read and write. The same store is also reached through PreferenceManager in
     * several methods.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Private so that getInstance is the only way to get an instance. The application object must
     * already exist, because its base context is read here.
     */
    private Active911Api() {
        mContext = Active911Application.getInstance().getBaseContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Computed on every call from the current region code, so a region change applies to the next
     * request without rebuilding the instance.
     */
    public static String getApiEndpoint() {
        return UrlHelper.getAccessApiUrl(Active911Application.getRegionCode());
    }

    /**
     * Creates the instance on the first call and hands back that same object on later calls.
     */
    public static Active911Api getInstance() {
        if (_instance == null) {
            _instance = new Active911Api();
        }
        return _instance;
    }

    /**
     * Take an incoming Intent and determine what to do with it.
     * Determine what action is desired, then call the appropriate method.
     */
    public void processIntent(Intent intent) {

        // A null Intent is logged and dropped, so callers get no reply.
        if (intent == null) {
            Log.w(TAG, "Got a null Intent.");
            return;
        }
        // The action may be null; every comparison below calls equals on the constant, so a null
        // action only falls through.
        String action = intent.getStringExtra(ACTION_EXTRA);
        // Register and reregister share the same precondition checks and the same preference
        // reset; only the handler they call differs.
        if (REGISTER_ACTION.equals(action) || REREGISTER_ACTION.equals(action)) {

            // These two are basically identical;  only the method call
            // and messages differ.
            String registrationId = intent.getStringExtra(REGISTER_REGISTRATION_ID_EXTRA);
            String appVersion = intent.getStringExtra(REGISTER_APP_VERSION_EXTRA);
            // An empty device code means no device is stored, and it both blocks registration and
            // suppresses the failure popup.
            String deviceCode = Active911Application.getMyDeviceCode();
            if (!deviceCode.equals("") && registrationId != null && !appVersion.equals("0.0.0.0")) {

                // Mark reregistration as unfinished until the device data has been processed again.
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putBoolean("finished_reregistering_device", false);
                // commit writes synchronously, so the flag is already cleared on disk when the
                // request starts; processDeviceJson sets it back to true only after a response
                // that carries devices.
                editor.commit();

                // REGISTER clears the model and rebuilds it from the register response, while
                // REREGISTER only updates the push id and then calls home.
                if (REGISTER_ACTION.equals(action)) {
                    registerAndResetModel(registrationId, appVersion);
                } else if (REREGISTER_ACTION.equals(action)) {
                    updateRegistrationId(registrationId, appVersion);
                }

            } else {
                if (debug) {
                    Log.i(TAG, "Not reregistering: " + deviceCode + " - " + registrationId + " - " + appVersion);
                }
                // On a failed precondition the device is marked disconnected. The popup appears
                // only when a device code exists, so a device that has never registered fails
                // without any message.
                setConnected(false);
                if (!deviceCode.equals("")) {
                    Active911Application.popup("Active911", mContext.getString(R.string.error_registration_failed));
                }
            }
        } else if (RESPOND_ACTION.equals(action)) {
            String response = intent.getStringExtra(RESPOND_RESPONSE_EXTRA);
            // Defaults to 0 when the extra is missing.
            int alertId = intent.getIntExtra(RESPOND_ALERT_ID_EXTRA, 0);
            respond(alertId, response);
        } else if (CALL_HOME_ACTION.equals(action)) {
            callHome();
        } else if (CREATE_ALERT_ACTION.equals(action)) {
            // The Intent carries the push payload as String extras, "id" among them. createAlert
            // stores the alert with notification enabled and returns the model's copy, or null if
            // the id is missing or invalid.
            DbAlert alert = createAlert(intent, true);
            if (alert == null) {
                Log.w(TAG, "Could Not Create Alert");
                return;
            }

            // Let the Active Comms module unmute this agency's channels that have
            // alert unmuting enabled.
            ActiveCommsModule existingAcm = ActiveCommsModule.instance;
            // The static instance field is read first, so getInstance is reached only when an
            // initialized module already exists.
            if (existingAcm != null && existingAcm.initialized) {
                ActiveCommsModule acm = ActiveCommsModule.getInstance();
                String agencyUuidString;
                // The alert's agency is looked up in the model so that its uuid can be matched to
                // a comms account. If the agency is unknown, no channel is touched and only a
                // warning is logged.
                DbAgency agency = Active911Application.getModel().getAgency(alert.agency_id);
                if (agency != null) {
                    agencyUuidString = agency.agency_uuid;
                    CommsAgency commsAgency = acm.activeCommsRepo.getCommsAgencyFromAccountId(agencyUuidString);
                    if (commsAgency != null) {
                        RadioCore radioCore = acm.radioCore;
                        if (radioCore != null) {
                            // Each of the two radio channels is checked on its own. A channel is
                            // toggled only if it belongs to this comms agency, has alert unmuting
                            // enabled and currently reports muted, so a channel that is already
                            // unmuted is left alone.
                            if (radioCore.topChannel != null && radioCore.topChannel.getChannel().agencyId.equals(commsAgency.id)) {
                                if (radioCore.topChannel.getChannel().alertUnmutingEnabled && radioCore.topChannel.getMuted()) {
                                    radioCore.topChannel.toggleMute(ClientChannel.ClientChannelListener.MuteTrigger.Alert);
                                }
                            }
                            if (radioCore.bottomChannel != null && radioCore.bottomChannel.getChannel().agencyId.equals(commsAgency.id)) {
                                if (radioCore.bottomChannel.getChannel().alertUnmutingEnabled && radioCore.bottomChannel.getMuted()) {
                                    radioCore.bottomChannel.toggleMute(ClientChannel.ClientChannelListener.MuteTrigger.Alert);
                                }
                            }
                        }
                        // The analytics event goes out with an empty property map and the comms
                        // agency, and only when a listener is registered.
                        if (acm.analyticsListener != null) {
                            Map<String, String> mixpanelData = new HashMap<>();
                            acm.analyticsListener.sendCustomEvent("Comms/ROIP/ConditionalUnmuting/AlertReceived", mixpanelData, commsAgency);
                        }
                    }
                } else {
                    Log.w(TAG, "processIntent: unable to notify comms about alert received, agency is null");
                }
            }

            // One of "popup", "original" or the default "off", which decides whether the
            // notification can open the alert and how.
            String openMode = mSharedPreferences.getString("auto_open_mode", "off");
            // Only the exact String "true" turns the ringtone on; a missing extra or any other
            // text means a silent notification.
            final boolean sound = "true".equals(intent.getStringExtra("trigger_ringtone"));

            // Popup mode opens AlertDialogActivity with the whole alert as a parcel, in contrast
            // to "original" mode, which passes only the id to MainActivity.
            if (openMode.equals("popup")) {
                final Intent startActivityIntent = new Intent(mContext, AlertDialogActivity.class);
                startActivityIntent.putExtra("Alert", alert);
                startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // After two seconds, open the alert dialog if the screen is off and post the notification.
                new Thread(() -> {
                    try {
                        // The sleep and the work after it run on their own thread, so
                        // processIntent returns at once. An interrupted sleep is swallowed, and
                        // the dialog and notification still follow.
                        Thread.sleep(2000);
                    }
                    catch (Exception e){};

                    // The dialog opens by itself only when the screen is not interactive. While
                    // the phone is in use, the user gets just the notification, and tapping it
                    // opens the same dialog.
                    if (!((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).isInteractive()) {
                        mContext.startActivity(startActivityIntent);
                    }
                    // The alert id is the request code, so each alert gets its own PendingIntent.
                    // FLAG_UPDATE_CURRENT puts this alert's extras into it. FLAG_IMMUTABLE sets
                    // the mutability that Android 12 and later require.
                    PendingIntent pending=PendingIntent.getActivity(mContext, alert.id,
                            startActivityIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationUtils.sendAlertNotification(alert, sound, pending);
                }).start();

            } else if (openMode.equals("original")) {

                // A String preference parsed to int, "60" by default. "0" or a negative value
                // turns auto open off, and a value that is not a number throws
                // NumberFormatException out of processIntent.
                int autoOpenTimeout = Integer.parseInt(mSharedPreferences.getString("alert_screen_timeout", "60"));
                // Sampled once, when the alert arrives; a screen that wakes up later does not
                // change which PendingIntent is attached.
                boolean interactive = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).isInteractive();

                // If auto open is enabled and the user is not interacting with their phone,
                // the notification opens the alert in MainActivity.
                if (autoOpenTimeout > 0 && !interactive) {
                    // CLEAR_TOP reuses a MainActivity already at the top of its task instead of
                    // stacking a second one, and alert_id tells it which alert to show.
                    Intent startActivityIntent = new Intent(mContext, MainActivity.class);
                    startActivityIntent.putExtra("alert_id", alert.id);
                    startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    PendingIntent pending=PendingIntent.getActivity(mContext, alert.id,
                            startActivityIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationUtils.sendAlertNotification(alert, sound, pending);

                } else {
                    // A null PendingIntent leaves it to NotificationUtils to decide what a tap
                    // does.
                    NotificationUtils.sendAlertNotification(alert, sound, null);
                }
            } else {
            // default openMode is Off
                NotificationUtils.sendAlertNotification(alert, sound, null);
            }

            // We have received a new alert, so get the messages that may go with it.
            fetchAlertMessages();
        } else if (CHANGE_SHIFT_ACTION.equals(action)) {
            changeShift(intent);
        } else if (POST_METRIC_ACTION.equals(action)) {
            postMetric(intent);
        } else if (GET_DIRECTIONS_ACTION.equals(action)) {
            getDirections(intent);
        } else if (CHANGE_PAGEGROUP_ACTION.equals(action)) {
            changePagegroup(intent);
        } else if (FETCH_POIS_ACTION.equals(action)) {
            fetchActive911Locations(intent);
        } else if (FETCH_LOCATION_ACTION.equals(action)) {
            fetchActive911Location(intent);
        } else if (FETCH_RESOURCE_ACTION.equals(action)) {
            fetchResource(intent);
        } else if (REPORT_POSITION_ACTION.equals(action)) {
            reportPosition(intent);
        } else if (SEND_PICTURE_ACTION.equals(action)) {
            sendPicture(intent);
        } else if (SEND_ALERT_ACTION.equals(action)) {
            sendAlert(intent);
        } else if (UPDATE_ASSIGNMENT_ACTION.equals(action)) {
            // -1 marks a missing agency id; setAssignment sends it to the server as "-1" all the
            // same.
            int agencyId = intent.getIntExtra(UPDATE_ASSIGNMENT_AGENCY_EXTRA, -1);
            String assignmentId = intent.getStringExtra(UPDATE_ASSIGNMENT_EXTRA);
            setAssignment(intent, agencyId, assignmentId);
        } else if (UPDATE_AGENCIES_ACTION.equals(action)) {
            getAgencies();
        } else if (OVERRIDE_ASSIGNMENTS_ACTION.equals(action)) {
            // May be null. overrideAssignments then returns false without sending anything or
            // answering the receiver.
            ArrayList<Integer> idsList = intent.getIntegerArrayListExtra(OVERRIDE_ASSIGNMENTS_IDS_EXTRA);
            int agencyId = intent.getIntExtra(OVERRIDE_ASSIGNMENTS_AGENCY_EXTRA, -1);
            String assignmentId = intent.getStringExtra(OVERRIDE_ASSIGNMENTS_EXTRA);
            boolean notifyUsers = intent.getBooleanExtra(NOTIFY_ASSIGNMENTS_EXTRA,false);
            // With no assignment id, the override is identified by a free-text title instead, and
            // the title extra is read only in that case.
            if (assignmentId == null) {
                String title = intent.getStringExtra(OVERRIDE_ASSIGNMENTS_TITLE_EXTRA);
                overrideAssignments(intent, idsList, assignmentId, agencyId, title, notifyUsers);
            } else {
                overrideAssignments(intent, idsList, assignmentId, agencyId, null, notifyUsers);
            }

        } else if (GET_ASSIGNMENT_ACTION.equals(action)) {
            // A missing agency id defaults to 0 here, not the -1 used by the other assignment
            // actions.
            getAssignment(intent.getStringExtra(UPDATE_ASSIGNMENT_EXTRA), intent.getIntExtra(UPDATE_ASSIGNMENT_AGENCY_EXTRA, 0));

        } else if (UPDATE_A911_LOCATION_ACTION.equals(action)) {
            updateA911Location(intent);
        } else if (DELETE_A911_LOCATION_ACTION.equals(action)) {
            deleteA911Location(intent);
        } else if (GET_ALERT_REPORT_ACTION.equals(action)) {
            getAlertReportAction(intent);
        } else if (FETCH_RESOURCES_ACTION.equals(action)) {
            // Nothing to do for this action.
        } else if (GET_CHAT_HISTORY_ACTION.equals(action)) {
            getChatHistory(intent);
        } else if (SEND_CHAT_MESSAGE_ACTION.equals(action)) {
            sendChatMessage(intent);
        } else if (GET_INITIAL_CHAT_HISTORY_ACTION.equals(action)) {
            getInitialChatHistory(intent);
        } else if (DELETE_CHAT_MESSAGES_ACTION.equals(action)) {
            deleteChatMessages(intent);
        } else if (FETCH_PAGEGROUP_SETTINGS_ACTION.equals(action)) {
            getPagegroupOptions(intent);
        } else if (CHANGE_PAGEGROUP_SETTINGS_ACTION.equals(action)) {
            changePagegroupOption(intent);
        } else if (FETCH_MEMBERSHIP_SETTINGS_ACTION.equals(action)) {
            getMembershipOptions(intent);
        } else if (CHANGE_MEMBERSHIP_SETTING_ACTION.equals(action)) {
            changeMembershipOption(intent);
        } else if (FETCH_DEVICE_SETTINGS_ACTION.equals(action)) {
            getDeviceOptions(intent);
        } else if (CHANGE_DEVICE_SETTING_ACTION.equals(action)) {
            changeDeviceOption(intent);
        } else if (ADD_FAVORITE_CHATROOM_ACTION.equals(action)) {
            addFavoriteChatroom(intent);
        } else if (REMOVE_FAVORITE_CHATROOM_ACTION.equals(action)) {
            removeFavoriteChatroom(intent);
        } else if (GET_LOCATION_ICON_SET_ACTION.equals(action)) {
            getLocationIconSet(intent);
        } else if (GET_DUTY_STATUS_ACTION.equals(action)) {
            getDutyStatus(intent);
        } else if (SAVE_RESOURCE_ACTION.equals(action)) {
            saveResource(intent);
        } else if (GET_RESPONSES_ACTION.equals(action)) {
            getResponses(intent);
        } else if (MARK_ALERT_READ.equals(action)) {
            markAlertRead(intent);
        } else if (GET_AGENCY_DATA_BY_ID.equals(action)) {
            getAgencyDataById(intent);
        } else if (FETCH_USER_ID_ACTION.equals(action)) {
            getUserId();
        } else if (UNREGISTER.equals(action)) {
            unregister();
        } else if (LOGIN_ACTION.equals(action)) {
            login(intent);
        } else if (LOGOUT_ACTION.equals(action)) {
            logout(intent);
        } else if (UPDATE_PUSH_TOKEN_ACTION.equals(action)) {
            updatePushToken(intent);
        } else if (GET_USER_ACTION.equals(action)) {
            getUser(intent);
        } else if (GET_TERMS_OF_SERVICE.equals(action)) {
            getTermsOfService(intent);
        } else if (PASSWORD_RESET_ACTION.equals(action)) {
            passwordReset(intent);
        } else if (GET_LICENSES_ACTION.equals(action)) {
            getLicenses();
        } else if (GET_EXTERNAL_DATA_ACTION.equals(action)) {
            getExternalData(intent);
        } else if (GET_MEMBERS_ACTION.equals(action)) {
            // This action passes the receiver straight through, while callHome calls the same
            // method with null.
            ResultReceiver r = intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);
            getAgencyServiceData(r);
        } else if (SET_UNIT_PROFILE.equals(action)) {
            setUnitProfile(intent);
        }
    }

    /*
     Sets the service status and/or life support level of this unit (operation set_unit_profile)
     and stores the new values locally.
     */
    private void setUnitProfile(Intent intent) {
        // The params start with just the operation; each optional field is added below only when
        // its extra is present.
        ArrayList<Pair<String, String>> params = new ArrayList<>();

        String serviceStatus = intent.getStringExtra(SET_UNIT_PROFILE_SERVICE_STATUS_EXTRA);

        String lsl = intent.getStringExtra(SET_UNIT_PROFILE_LSL_EXTRA);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());

        params.add(new Pair<>("operation", "set_unit_profile"));
        // A value is sent and stored locally only when its extra is present, so one call can
        // change the service status or the life support level alone. The preference is written
        // before the request, so it keeps the new value even when the server rejects the change.
        if (serviceStatus != null) {
            params.add(new Pair<>("service_status", serviceStatus));
            prefs.edit().putString("unit_service_status", serviceStatus).apply();
        }
        if (lsl != null) {
            params.add(new Pair<>("life_support_level", lsl));
            prefs.edit().putString("unit_lsl", lsl).apply();
        }
        Map<?, ?> response = sendRequest(params);

        // On failure only a log line is written, and the model keeps the old values while the
        // preferences already hold the new ones.
        if (!isSuccess(response)) {
            Log.e(TAG, "Could not update unit profile");
        } else {
            // Update unit internally as well
            Active911Singleton model = Active911Application.getModel();
            // The device for this id must be in the model with a non-null unit, because the fields
            // of both are read below.
            DbDevice self = model.getDevice(Active911Application.getMyDeviceId());

            // DbDevice is rebuilt with every field copied over, except the unit's status and
            // level; each of those takes the new value when one was given and otherwise keeps the
            // old one.
            model.putDevice(new DbDevice(self.id, self.name, self.response_timestamp, self.response_alert_id, self.response_agency_id,
                    self.response_action, self.latitude, self.longitude, self.bearing, self.position_timestamp, self.getMemberships(),
                    self.position_expiration, self.is_vehicle,
                    new DbDevice.Unit(self.unit.icon,
                            serviceStatus != null ? serviceStatus : self.unit.service_status,
                            lsl != null ? lsl : self.unit.life_support_level,
                            self.unit.lsl_supported)), false);
        }
    }

    /* Sends the current push token to the Active911 server to update device information. */
    private void updatePushToken(Intent intent) {
        // Every value comes from preferences. A missing one is null, and addParams leaves null
        // pairs out, so the request then just lacks that field.
        String userUUID = mSharedPreferences.getString("logged_in_user_uuid", null);
        String hardwareID = mSharedPreferences.getString("hardware_id", null);
        String pushToken = mSharedPreferences.getString("active911_registration_id", null);
        String authToken = mSharedPreferences.getString("auth_token", null);

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<>("operation", "update_push_token"));
        params.add(new Pair<>("uuid", userUUID));
        params.add(new Pair<>("hardware_id", hardwareID));
        params.add(new Pair<>("push_token", pushToken));
        params.add(new Pair<>("auth_token", authToken));

        // The result is not checked, and nothing is logged or reported back.
        sendRequest(params);
    }

    /*
     Gets the userID associated with the user that is logged in on this device
     (operation get_user_id_by_device) and stores it.
     */
    private void getUserId() {
        // Only the operation is sent; the server identifies the user from the device credentials
        // that sendRequest appends.
        if (debug) Log.i(TAG, "Retrieving user ID");

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<>("operation", "get_user_id_by_device"));

        Map<?, ?> response = sendRequest(params);
        // On success the id is committed to preferences before analytics is initialized and tied
        // to it, so both see the same user.
        if (isSuccess(response)) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // Jackson maps a JSON integer that fits in 32 bits to Integer, which this cast
            // expects. A larger number would come back as Long and fail the cast.
            int userId = (int) response.get("message");
            editor.putInt("user_id", userId);
            editor.commit();

            // Initialize Mixpanel & tie this to a specific user account.
            Active911Application.getModel().initMixpanel();
            Active911Application.getModel().updateMixpanelIdentity(userId);

        } else {
            Log.e(TAG, "Could not retrieve user id");
        }
    }

    /*
     Checks whether this device has a license for comms (operation get_licenses).

     OUTPUT:
      {
         "result": "success",
         "message": {
             "comms": {
                 "has_license": true,
                 ...
             }
         }
     }
     */
    private boolean getLicenses() {

        /*
         Seed the parameter list with the operation.  The default params that need to be
         sent with each call (i.e. device_id, device_key, api_key) are added by sendRequest.
         */
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        // Only the operation is needed; the device credentials that identify whose licenses these
        // are come from sendRequest.
        params.add(new Pair<String, String>("operation", "get_licenses"));
        Map<?, ?> response = sendRequest(params);

        // A null message body skips the update, so can_use_comms keeps its earlier value in that
        // case, unlike a body that lacks the comms section.
        if (isSuccess(response)) {
            Map<String, Object> body = (Map<String, Object>) response.get("message");
            if (null != body)
                setCanViewCommsFromLicenses(body);
        } else {
            // get_licenses failed, skip updating preferences
            Log.e(TAG, "Could not get licenses: " + (response != null ? (String) response.get("message") : "got null response"));
        }

        // isSuccess is evaluated again for the return value, so a failed call logs its error a
        // second time; processIntent ignores the returned flag.
        return isSuccess(response);
    }

    private void setCanViewCommsFromLicenses(Map<String, Object> json) {
        // Stays false unless message.comms.has_license is present and true. A missing section or
        // key, a JSON null, or a value that is not a Boolean all end in the catch or skip the
        // assignment, so the preference is always overwritten and never keeps an earlier true.
        boolean hasLicense = false;
        try {
          // see if the comms section is there
          if (json.containsKey("comms")) {
            Map<?, ?> commsJson = (Map<?, ?>) json.get("comms");
            if (commsJson != null && commsJson.containsKey("has_license")) {
              // A JSON null here makes the unboxing throw NullPointerException, which the catch
              // below absorbs, leaving hasLicense false.
              hasLicense = (Boolean) commsJson.get("has_license");
            }
          }
        } catch (Exception ex) {
          Log.e(TAG, "Failed to parse response from get_licenses: " + ex);
        }

        // Written on every call, even after a parse failure, so the stored flag always reflects
        // the latest response.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("can_use_comms", hasLicense);
        editor.commit();
    }

    /*
     Gets the email of the user with the given uuid (operation get_user_by_uuid)
     and returns it to the receiver.
     */
    private void getUser(Intent intent) {
        // The receiver is required; every path below sends to it.
        ResultReceiver r = intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);
        String userUUID = intent.getStringExtra(USER_UUID_EXTRA);

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("operation", "get_user_by_uuid"));
        params.add(new Pair<String, String>("uuid", userUUID));
        Map<?, ?> response = sendRequest(params);

        if (isSuccess(response)) {
            Log.i(TAG, "Successfully fetched User.");
            // The message is an object, and only its "email" field goes back, under the key
            // "email".
            Map<?, ?> respObj = (Map<?, ?>) response.get("message");
            Bundle bundle = new Bundle();
            bundle.putString("email", (String) respObj.get("email"));
            r.send(RESULTCODE_SUCCESS, bundle);
        } else {
            Log.i(TAG, "Could not fetch User.");
            r.send(RESULTCODE_ERROR, null);
        }
    }

    /*
     Gets the terms of service text (operation get_tos_text) so that we can display
     it to the user on login.
     */
    public void getTermsOfService(Intent intent) {
        ResultReceiver r = intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);
        // May be null, and a null pair is dropped by addParams, so the server then gets no
        // language_code at all.
        String languageCode = intent.getStringExtra(LANGUAGE_CODE);

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("operation", "get_tos_text"));
        params.add(new Pair<String, String>("language_code", languageCode));
        Map<?, ?> response = sendRequest(params);

        if (isSuccess(response)) {
            Log.i(TAG, "Successfully fetched Terms of Service data.");
            Bundle bundle = new Bundle();
            // The result key is the action constant itself, and the value is the message text as
            // the server sent it.
            bundle.putString(GET_TERMS_OF_SERVICE, (String) response.get("message"));
            r.send(RESULTCODE_SUCCESS, bundle);
        } else {
            Log.i(TAG, "Could not fetch the current Terms of Service.");
            r.send(RESULTCODE_ERROR, null);
        }
    }

    /* Requests that a password reset e-mail is sent. */
    private void passwordReset(Intent intent) {
        // The request is sent whatever this holds; a null address is simply left out by addParams.
        String email = intent.getStringExtra(PASSWORD_RESET_EMAIL_EXTRA);

        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("operation", "send_password_reset"));
        params.add(new Pair<>("email", email));

        // The outcome is ignored, and the caller is told nothing.
        sendRequest(params);
    }

    /* Handle user/pass login to activealert */
    private void login(Intent intent) {
        String email = intent.getStringExtra(LOGIN_EMAIL_EXTRA);
        String password = intent.getStringExtra(LOGIN_PASSWORD_EXTRA);
        // The stored push token goes along with the login so the server can link it to the new
        // session; if there is no token, addParams omits the field.
        String pushToken = mSharedPreferences.getString("active911_registration_id", null);
        ResultReceiver resultReceiver = intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("operation", "authenticate"));
        params.add(new Pair<String, String>("email", email));
        params.add(new Pair<String, String>("password", password));
        params.add(new Pair<String, String>("hardware_id", Active911Application.getHardwareId()));
        params.add(new Pair<String, String>("push_token", pushToken));

        // The credentials go in one form-encoded POST; sendRequest also appends the device
        // defaults, which may still be empty before the first login.
        Map<?, ?> response = sendRequest(params);
        if (isSuccess(response)) {
            // The message object carries the session: userId, authToken and deviceKey must be
            // Strings and deviceId must be an Integer, or the casts below throw.
            Map<?, ?> respObj = (Map<?, ?>)response.get("message");

            Bundle bundle = new Bundle();
            bundle.putString("userId", (String) respObj.get("userId"));
            bundle.putString("authToken", (String) respObj.get("authToken"));
            // putInt unboxes the value, so a missing deviceId throws NullPointerException instead
            // of producing a bundle.
            bundle.putInt("deviceId", (Integer) respObj.get("deviceId"));
            bundle.putString("deviceKey", (String) respObj.get("deviceKey"));
            resultReceiver.send(RESULTCODE_SUCCESS, bundle);

            // Analytics starts only after a successful login; the early return skips the failure
            // branches.
            Active911Application.getModel().initMixpanel();
            return;
        }
        else if (response != null && Integer.valueOf(15).equals(response.get("error_code"))) {
            Bundle bundle = new Bundle();
            bundle.putInt("errorCode", 15);
            resultReceiver.send(RESULTCODE_LOGIN_FAILURE, bundle);
        }
        else {
            resultReceiver.send(RESULTCODE_ERROR, null);
        }
    }

    /* Clean up after user Logout */
    private void logout(Intent intent) {
        // The server is told which user and hardware are logging out; sendRequest adds the device
        // credentials as well.
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("operation", "logout_activealert"));
        params.add(new Pair<String, String>("uuid", Active911Application.getUserUUID()));
        params.add(new Pair<String, String>("hardware_id", Active911Application.getHardwareId()));

        Map<?, ?> response = sendRequest(params);
        // Local data is cleared only after the server confirms. On a failure or a null response,
        // the user stays logged in and no one is told.
        if (response != null && isSuccess(response)) {
            // Log user out of the application
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());

            // Sent while the model and the stored identifiers still exist, before anything is
            // cleared below.
            Active911Application.getModel().sendMixpanelLogoutEvent();

            // These are blanked to "" instead of removed, because other code tests them for the
            // empty string; checkConnected, for instance, treats an empty active911_device_id as
            // not registered.
            prefs.edit().putString("active911_device_id", "").apply();
            prefs.edit().putString("user_email", "").apply();
            prefs.edit().putString("device_email", "").apply();
            prefs.edit().putString("user_phone", "").apply();
            prefs.edit().putString("logged_in_user_uuid", "").apply();
            prefs.edit().putString("device_user_uuid", "").apply();
            Active911Application.getModel().setShowMigrationBanner(false);

            Active911Application.getModel().resetModel();
            // Set to the same "false" resource string that setConnected and checkConnected use, so
            // the next check reports disconnected.
            prefs.edit().putString("active911_connected", Active911Application.getInstance().getResources().getString(R.string.pref_val_connected_false)).apply();

            // Both environment prefixes are reset, so the next login starts from the defaults.
            Active911Application.setEnvironmentPrefix(null);
            Active911Application.setActiveCommsDevEnvironmentPrefix(null);

            // Return to the SplashScreenActivity so that they can log into another account.
            Intent startActivityIntent = new Intent(mContext, SplashScreenActivity.class);
            // NEW_TASK with CLEAR_TASK empties the current task before the splash screen starts,
            // so Back cannot return to screens of the old account.
            startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(startActivityIntent);
        }
    }

    /**
     * Posts the chosen response for one alert. The outcome is only logged, and nothing is stored
     * in the model or reported back.
     */
    private void respond(int alertId, String response) {
        if (debug) Log.i(TAG, "Responding to Active911");

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("operation", "response_action"));
        params.add(new Pair<String, String>("alert_id", String.valueOf(alertId)));
        params.add(new Pair<String, String>("action", response));

        // The local name responseMap keeps the server reply apart from the response text passed
        // in.
        Map<?, ?> responseMap = sendRequest(params);
        if (isSuccess(responseMap)) {
            Log.i(TAG, "Successfully responded with " + response);
        } else {
            Log.e(TAG, "Could not respond with " + response);
        }
    }

    private void callHome() {
        // The time of the last successful call home, or null before the first one.
        Date lastCallHome = Active911Application.getModel().getLastCallHome();
        // Captured before the request, so that a device-not-found answer unregisters only if the
        // same device code is still stored afterwards.
        String deviceCode = Active911Application.getMyDeviceCode();
        Log.i(TAG, "Calling Home to Active911");

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("operation", "get_all_volatile_data"));
        params.add(new Pair<String, String>("limit_to_five_responses", "0"));
        // Without a previous call home the field is omitted and the server sends everything.
        // Otherwise the time goes in whole seconds: 5123 ms becomes "5".
        if (lastCallHome != null) {
            params.add(new Pair<String, String>("last_updated", Long.toString(lastCallHome.getTime() / 1000)));
        }

        Map<?, ?> response = sendRequest(params);
        if (isSuccess(response)) {
            Log.i(TAG, "Successfully called home");
            // true means processDeviceJson also records this moment as the last call home;
            // registration passes false.
            processDeviceJson(response, true);
            // With a null receiver this refreshes only the migration banner flag, and the member
            // names are dropped.
            getAgencyServiceData(null);
        }
        else if (response != null && response.containsKey("error_code")) {
            // Converted with toString so the comparison works whether error_code arrives as a
            // number or a String.
            String temp = response.get("error_code").toString();
            switch(temp) {
                case API_ERROR_CODE_DEVICE_NOT_FOUND:
                    // Unregisters only the device code the call was made with, while it is still stored.
                    if (!deviceCode.equals("") && deviceCode.equals(Active911Application.getMyDeviceCode())) {
                        Active911Application.getModel().unregister();
                        Log.i(TAG, "Cleared data & logged out");
                    }
                    break;
                default:
            }
        }
        else {
            Log.i(TAG, "Could not call home");
        }
    }

    /*
     Processes the device data returned by the API: agencies, alerts, devices, responses,
     connection status and user info.
     */
    private void processDeviceJson(Map<?, ?> response, boolean updateLastCallHome) {
        // A null map, which is what sendRequest returns on any failure, is ignored.
        if (response == null) {
            Log.w(TAG, "JSON map was null.  Could not process.");
            return;
        }
        if (!response.containsKey("message")) {
            Log.w(TAG, "JSON map has no message");
            return;
        }
        // Every section below is optional. Each one sits in its own try, so one malformed section
        // does not keep the later ones from being processed.
        Map<?, ?> message = (Map<?, ?>) response.get("message");

        // Agencies go first, with deletion on, because the alert, device and chatroom steps that
        // follow look agencies up in the model.
        if (!message.containsKey("agencies")) {
            Log.i(TAG, "JSON map has no agencies");
        } else {
            try {
                setAgencies((List<Map<String, Object>>) message.get("agencies"), true);
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
                ex.printStackTrace();
            }
        }

        try {
            // New alerts are pulled on every device-data pass, after the agencies are stored.
            fetchAlertMessages();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            ex.printStackTrace();
        }

        Log.i(TAG, "Adding devices begin");
        // The devices list replaces the model's device set, and createDevices removes any device
        // missing from it.
        if (!message.containsKey("devices")) {
            Log.i(TAG, "JSON map has no devices");
        } else {
            try {
                createDevices((List<Object>) message.get("devices"));
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
                ex.printStackTrace();
            }
        }
        Log.i(TAG, "Adding devices end");

        // Events are only noted in the log; nothing is stored.
        if (!message.containsKey("events")) {
            Log.i(TAG, "JSON map has no events");
        } else {
            Log.i(TAG, "JSON map has events");
        }

        // Responses are added to the model one by one; earlier ones are not removed.
        if (!message.containsKey("responses")) {
            Log.i(TAG, "JSON map has no responses");
        } else {
            Log.i(TAG, "JSON map has responses");
            try {
                createResponses((List<Object>) message.get("responses"));
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
                ex.printStackTrace();
            }
        }

        // Connection status comes either at the top level or inside the device object
        Map<?, ?> device = null;
        try {
            // A missing "device" leaves this null. The fallback read below then throws
            // NullPointerException, which sets the state to disconnected.
            device = (Map<?, ?>) message.get("device");
            Boolean notificationsConnected;
            // The top-level flag wins when present; otherwise the value is taken from the device
            // object.
            if (message.containsKey("notifications_connected")) {
                Log.i(TAG, "JSON map has notifications_connected status");
                // If the key holds JSON null, the Boolean is null, and the negation below throws
                // NullPointerException, which is handled as disconnected.
                notificationsConnected = (Boolean) message.get("notifications_connected");
            } else {
                Log.i(TAG, "JSON map has no top-level notifications_connected, going through device");
                notificationsConnected = (Boolean) device.get("notifications_connected");
            }
            // A false value starts reregistration, which stores the state once it is answered.
            if (!notificationsConnected) {
                Active911Application.getInstance().reregister();
            } else {
                // Only a true flag marks the device connected here; false leaves the state to the
                // reregistration flow.
                setConnected(true);
            }
        } catch (NullPointerException ex) {
            // Thrown when there is neither a top-level flag nor a device object carrying one.
            Log.i(TAG, "JSON map has no device information or notification connection status field at top level");
            setConnected(false);
        } catch (ClassCastException ex) {
            Log.i(TAG, "Incorrect format in JSON map");
            setConnected(false);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            ex.printStackTrace();
        }

        // One editor is used for all the writes below, and each block commits its own changes
        // right away.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // The account-level user id is stored and tied to analytics the same way getUserId does
        // it.
        if (message.containsKey("info")) {
            Map<?, ?> info = (Map<?, ?>) message.get("info");
            if (info.containsKey("user_id")) {
                Integer userId = (Integer) info.get("user_id");
                editor.putInt("user_id", userId);
                editor.commit();
                Active911Application.getModel().initMixpanel();
                Active911Application.getModel().updateMixpanelIdentity(userId);
            }
        }

        // These are the email, phone and user uuid bound to the device, stored under device_ keys
        // apart from the logged-in user's own.
        if (device != null && device.containsKey("info")) {
            Map<?, ?> deviceInfo = (Map<?, ?>) device.get("info");
            if (deviceInfo.containsKey("user_uuid")) {
                editor.putString("device_user_uuid", (String) deviceInfo.get("user_uuid"));
                editor.commit();
            }
            if (deviceInfo.containsKey("email")) {
                editor.putString("device_email", (String) deviceInfo.get("email"));
                editor.commit();
            }
            if (deviceInfo.containsKey("phone")) {
                editor.putString("user_phone", (String) deviceInfo.get("phone"));
                editor.commit();
            }
        }

        // A missing key counts as false, so an older response turns the icon set off instead of
        // keeping the earlier value.
        editor.putBoolean("napsg_icons_enabled",
                message.containsKey("napsg_icons_enabled") ? (Boolean) message.get("napsg_icons_enabled") : false);
        editor.commit();

        // Reregistration counts as finished only when the response carried devices; processIntent
        // cleared this flag before registering.
        if (message.containsKey("devices")) {
            editor.putBoolean("finished_reregistering_device", true);
            editor.commit();
        }

        // Done last, so a pass that throws before this point does not move the last call-home time
        // forward.
        if (updateLastCallHome) {
            Active911Application.getModel().updateLastCallHome();
        }
    }

    /*
     Fetches the alerts newer than the last known message id (or the minimum alert timestamp
     when no id is known yet) and remembers the highest message id received.
     */
    private void fetchAlertMessages() {
        // Sent explicitly as device_id, ahead of the defaults that sendRequest appends.
        String deviceCode = Active911Application.getMyDeviceCode();
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("device_id", deviceCode));
        params.add(new Pair<>("operation", "bulk_fetch_alerts"));

        // The highest message id seen so far; 0 means nothing has been fetched yet.
        Long minMessageId = Active911Application.getMinAlertMessageId();
        // With no id yet, the first fetch goes by time instead: the stored milliseconds become
        // whole seconds, so 90500 ms is sent as "90".
        if (minMessageId.longValue() == 0) {
            long minTimestampMillis = Active911Application.getMinAlertTimestampMillis();
            params.add(new Pair<>("minimum_unix_timestamp", String.valueOf(minTimestampMillis / 1000)));
            Log.i(TAG, "Fetching messages from " + new Timestamp(minTimestampMillis).toString());
        } else {
            params.add(new Pair<>("minimum_message_id", minMessageId.toString()));
            Log.i(TAG, "Fetching messages from id " + minMessageId);
        }

        // Alerts are only created when the response succeeds and carries a message. Otherwise the
        // stored id stays unchanged, and the next call asks for the same range again.
        Map<?, ?> response = sendRequest(params);
        if (isSuccess(response)) {
            if (!response.containsKey("message")) {
                Log.w(TAG, "JSON map has no message.  Could not create alerts");
                return;
            }
            Map<?, ?> message = (Map<?, ?>) response.get("message");
            // The alerts list must be present. message_ids may be missing, and then the stored id
            // is only written back unchanged.
            List<Map<String, Object>> alerts = (List<Map<String, Object>>) message.get("alerts");
            // A list of lists of ids, e.g. [[5, 9], [7]]; each id may be a number or a String,
            // because each is parsed from its text form.
            List<List<Object>> messageIdLists = (List<List<Object>>) message.get("message_ids");

            for (int i = 0; i < alerts.size(); i++) {
                Map<String, Object> alertMap = alerts.get(i);
                // The alert at index 0, every tenth one after it and the last one are put with
                // true, and all the others with false. With 12 alerts that is indexes 0, 10 and
                // 11.
                if (i % 10 == 0 || i == alerts.size() - 1) {
                    createAlert(alertMap, true);
                } else {
                    createAlert(alertMap, false);
                }
            }

            // The search starts from the old id, so the stored value can never go down. With an
            // old id of 6 and lists [[5, 9], [7]], 9 is stored.
            long maxMessageId = minMessageId;
            if (messageIdLists != null) {
                for (List<Object> messageIds : messageIdLists) {
                    for (Object messageId : messageIds) {
                        // A non-numeric id throws NumberFormatException out of this method, after
                        // the alerts are created but before the id is saved.
                        long parsedId = Long.parseLong(messageId.toString());
                        if (parsedId > maxMessageId) {
                            maxMessageId = parsedId;
                        }
                    }
                }
            }
            // Stored even when no id beat the old one, so a response without ids leaves the value
            // the same.
            Active911Application.setMinAlertMessageId(maxMessageId);
        } else {
            Log.w(TAG, "Could not fetch alerts");
        }
    }


    /**
     * This function creates a new Dispatcher Alert from the Intent object that is passed in
     *
     * @param intent  Intent that contains a bundle of information with an alert
     * @param _notify Whether or not to send a notification to the user when an alert is created.
     */
    private DbAlert createAlert(Intent intent, boolean _notify) {
        try {
            // Integer.parseInt throws NumberFormatException both for a missing extra and for text
            // that is not a number, and both cases are logged and discarded below.
            int alertId = Integer.parseInt(intent.getStringExtra("id"));
            // Zero and negative ids are rejected, so no alert is stored for them and null is
            // returned.
            if (alertId > 0) {
                Log.i(TAG, "Creating Alert " + alertId);
                DbAlert newAlert = new DbAlert(alertId, intent);
                Active911Singleton am = Active911Application.getModel();
                am.putAlert(newAlert, _notify);
                // Returns the object the model holds after the put, not the one built here.
                return am.getAlert(alertId);
            } else {
                Log.e(TAG, "Message received with empty id.  Discarding.");
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "Message received with id of " + intent.getStringExtra("id") + ". Discarding.");
        } catch (Exception ex) {
            // Any other failure, such as the DbAlert constructor throwing on a bad extra, also
            // discards the alert and returns null.
            Log.e(TAG, "Unknown Exception. Discarding. - " + ex.toString());
        }
        return null;
    }

    /**
     * Create Alert from a map parsed from JSON.
     *
     * @param _map    Map contains a bundle of information with an alert
     * @param _notify Whether or not to send a notification to the user when an alert is created.
     */
    private DbAlert createAlert(Map<String, Object> _map, boolean _notify) {
        // Process alert objects from JSON
        Intent i = new Intent();
        // The JSON alert is turned into the same String extras that a push Intent carries, so both
        // sources go through one parser in the Intent overload.
        for (String key : _map.keySet()) {
            // toString runs before the key is checked, so every value in the map must be non-null.
            String value = _map.get(key).toString();
            // The server calls the field alert_id, but the Intent overload reads "id".
            if (key.equals("alert_id")) {
                i.putExtra("id", value);
            } else if (key.equals("external_data")) {
                // The nested object is written back out as a JSON String, because an Intent extra
                // cannot hold the parsed map.
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    Log.i(TAG, "EXTERNAL DATA JSON: " + mapper.writeValueAsString(_map.get(key)));
                    i.putExtra("external_data", mapper.writeValueAsString(_map.get(key)));
                } catch (IOException e) {
                    Log.e(TAG, "Could not parse external_data JSON");
                    e.printStackTrace();
                }
            } else if (key.equals("non_emergency")) {
                // Stored as a boolean extra, not a String; only "1" counts as true, so "0", "true"
                // and anything else are false.
                i.putExtra(key, value.equals("1"));
            } else {
                i.putExtra(key, value);
            }
        }
        return createAlert(i, _notify);
    }

    /*
     * API call home returns devices.  Any devices we have that were not in this
     * response are removed from the model.
     */
    private void createDevices(List<Object> _devices) {
        // Gathers every id in the response, so devices the server no longer lists can be removed
        // afterwards.
        ArrayList<Integer> deviceIds = new ArrayList<Integer>();

        for (int i = 0; i < _devices.size(); i++) {
            // Jackson's untyped maps are LinkedHashMap, a subclass of HashMap, so this cast holds
            // for parsed JSON.
            HashMap<String, Object> inputDevice = (HashMap<String, Object>) _devices.get(i);
            int itemDeviceId = (Integer) inputDevice.get("device_id");
            deviceIds.add(itemDeviceId);

            String itemName = (String) inputDevice.get("name");
            String itemResponseAction = (String) inputDevice.get("response_action");
            // The server sends seconds and Date wants milliseconds: 12 becomes 12000 ms.
            Date itemResponseStamp = new Date(Long.parseLong(inputDevice.get("response_stamp").toString()) * 1000);
            int itemResponseAlertId = (Integer) inputDevice.get("response_alert_id");
            int itemResponseAgencyId = (Integer) inputDevice.get("response_agency_id");
            double itemPositionLatitude = Float.parseFloat(inputDevice.get("lat").toString());
            double itemPositionLongitude = Float.parseFloat(inputDevice.get("lon").toString());
            Date itemPositionTimestamp = new Date(Long.parseLong(inputDevice.get("position_stamp").toString()) * 1000);
            Date itemPositionExpiration = new Date(Long.parseLong(inputDevice.get("position_expiration").toString()) * 1000);
            // Parsed from the text form, so only "true" in any letter case gives true; a JSON 1
            // becomes false.
            boolean isVehicle = Boolean.parseBoolean(inputDevice.get("is_vehicle").toString());
            boolean isUnit = Boolean.parseBoolean(inputDevice.get("is_unit").toString());
            HashMap<String, Object> unit = (HashMap<String, Object>) inputDevice.get("unit");
            DbDevice.Unit tempUnit = null;
            // A unit record is attached only when is_unit is true and a unit object exists, and
            // the other devices get null.
            if (isUnit && unit != null) {
                tempUnit = new DbDevice.Unit(unit.get("icon").toString(),
                        unit.get("service_status").toString(),
                        unit.get("life_support_level").toString(),
                        Boolean.parseBoolean(unit.get("lsl_supported").toString()));
            }

            //Create DbDevice Object from Device Object collected from JSON
            List<DbDevice.Membership> memberships = new ArrayList<>();
            // Missing memberships leave an empty list, so the loop below registers the device with
            // no agency.
            if (inputDevice.containsKey("membership")) {
                memberships = JsonUtil.parseMemberships((List) inputDevice.get("membership"));
            }

            Active911Singleton model = Active911Application.getModel();
            DbDevice oldDevice = model.getDevice(itemDeviceId);
            // The response has no bearing, so a known device keeps its previous bearing, and a new
            // one starts at 90.
            Double itemPositionBearing = (oldDevice != null)?oldDevice.bearing:90.;
            DbDevice aDevice = new DbDevice(itemDeviceId, itemName, itemResponseStamp.getTime(), itemResponseAlertId,
                    itemResponseAgencyId, itemResponseAction, itemPositionLatitude, itemPositionLongitude, itemPositionBearing,
                    itemPositionTimestamp.getTime(), memberships, itemPositionExpiration.getTime(), isVehicle, tempUnit);

            // The same pattern as for alerts: index 0, every tenth device and the last one go in
            // with true, and the rest with false.
            if (i % 10 == 0 || i == _devices.size() - 1) {
                model.putDevice(aDevice, true);
            } else {
                model.putDevice(aDevice, false);
            }

            //If the updated device is our device, store its unit values in sharedPreferences
            if (itemDeviceId == Active911Application.getMyDeviceId() && tempUnit != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
                prefs.edit().putString("unit_service_status", tempUnit.service_status).apply();
                prefs.edit().putString("unit_lsl", tempUnit.life_support_level).apply();
            }

            //Update memberships
            for (DbDevice.Membership members : memberships) {
                // The device is registered under each agency it belongs to.
                model.putMembership(members.agency_id, aDevice);
            }
        }

        // Runs once after the loop with every id seen, so the model can drop devices the server no
        // longer lists.
        Active911Application.getModel().findAndRemoveDeletedDevices(deviceIds);
    }

    private void createResponses(List<Object> _responses) {

        // Each response is added alone with -1 as the second argument; nothing is removed, so
        // duplicates depend on how putResponse handles an existing id.
        for (int i = 0; i < _responses.size(); i++) {
            HashMap<String, Object> inputResponse = (HashMap<String, Object>) _responses.get(i);
            // Each field is parsed from its text form, so numbers and numeric Strings both work,
            // while a missing field throws NullPointerException.
            int itemResponseId = Integer.parseInt(inputResponse.get("id").toString());
            String itemResponseAction = (String) inputResponse.get("action");
            Long itemResponseTimestamp = Long.parseLong(inputResponse.get("timestamp").toString());
            int itemResponseAlertId = Integer.parseInt(inputResponse.get("alert_id").toString());
            int itemResponseDeviceId = Integer.parseInt(inputResponse.get("device_id").toString());

            //Create DbResponse Object from Response Object collected from JSON
            Log.i(TAG, "Adding response id " + itemResponseId + " to the model");
            Active911Application.getModel().putResponse(new DbResponse(
                    itemResponseId, itemResponseAction, itemResponseTimestamp,
                    itemResponseAlertId, itemResponseDeviceId), -1);
        }
    }

    private void createPagegroups(int _agencyId, List<Object> _pagegroupsParsed) {
        Active911Singleton am = Active911Application.getModel();

        // Two lists are built side by side: the new pagegroup objects and their ids, which are
        // used to find pagegroups to delete.
        ArrayList<DbPagegroup> dbPagegroups = new ArrayList<>();
        ArrayList<Integer> dbPagegroupIds = new ArrayList<>();

        for (int i = 0; i < _pagegroupsParsed.size(); i++) {
            HashMap<String, Object> inputPagegroup = (HashMap<String, Object>) _pagegroupsParsed.get(i);

            int itemId = (Integer) inputPagegroup.get("pagegroup_id");
            String itemTitle = inputPagegroup.get("title").toString();
            // The flags arrive as integers; any value above 0 means true, so 2 counts like 1.
            boolean itemMemberStatus = (Integer) inputPagegroup.get("member") > 0;
            boolean itemLockStatus = (Integer) inputPagegroup.get("locked") > 0;
            boolean itemDisabled = (Integer) inputPagegroup.get("chat_disabled") > 0;

            // Channel id and ringtone start empty and continuous repaging off; for pagegroups
            // already in the model, the loop below copies the local values over.
            dbPagegroups.add(new DbPagegroup(itemId, _agencyId, itemTitle, itemMemberStatus, itemLockStatus, "", "", itemDisabled, false));
            dbPagegroupIds.add(itemId);
        }

        //Remove any pagegroups belonging to the current agency that were not received this callhome
        List<DbPagegroup> pagegroups = am.getPagegroups(_agencyId);
        ArrayList<Integer> badPagegroups = new ArrayList<>(); //pagegroups to remove

        // Existing pagegroups of this agency that are missing from the response are marked for
        // removal. Those still present hand their local channel, ringtone and repaging settings to
        // the new object.
        for(DbPagegroup pagegroup : pagegroups) {
            if(!dbPagegroupIds.contains(pagegroup.id))
                badPagegroups.add(pagegroup.id);
            else {
                for (DbPagegroup item : dbPagegroups) {
                    if (item.id == pagegroup.id) {
                        item.channel_id = pagegroup.channel_id; //Copy channel id from old to new
                        item.ringtone = pagegroup.ringtone; //Copy ringtone from old to new
                        item.continuous_repaging_enabled = pagegroup.continuous_repaging_enabled;
                    }
                }
            }
        }
        // Removed only after the scan, so the model's list is not changed while it is being
        // iterated.
        for(int id : badPagegroups) {
            am.removePagegroup(am.getPagegroup(id));
        }

        //Put new pagegroups in model, which will update any pagegroups that already exist
        for(DbPagegroup pagegroup : dbPagegroups) {
            // putPagegroup both adds new pagegroups and replaces existing ones with the merged
            // objects.
            am.putPagegroup(pagegroup);
        }

        //Create chatrooms if they don't exist
        am.createAllChatrooms(am.getAgency(_agencyId));
    }

    private void setAgencies(List<Map<String, Object>> agencies, boolean allowAgencyDeletion) {
        Active911Singleton am = Active911Application.getModel();

        //List objects to create
        ArrayList<DbAgency> newAgencies = new ArrayList<>();
        ArrayList<Integer> newAgencyIds = new ArrayList<>();
        SparseArrayCompat<List<Object>> jsonPagegroups = new SparseArrayCompat<>();

        // Each agency is parsed into a DbAgency, with its assignments registered at once and its
        // pagegroups kept for after the agency is stored.
        for (Map<String, Object> eaAgency : agencies) {

            Integer agencyId = (Integer) eaAgency.get("agency_id");
            List<Object> pagegroups = (List<Object>) eaAgency.get("pagegroups");
            List<Map<String, Object>> assignments = (List<Map<String, Object>>) eaAgency.get("assignments");
            newAgencyIds.add(agencyId);

            // values for creating a new agency db entry
            String agencyName = (String) eaAgency.get("name");
            String agencyShift = (String) eaAgency.get("shift");
            Integer defaultPagegroupId = (Integer) eaAgency.get("default_pagegroup_id");
            // lock_shift and opt_everyone_chat arrive as integers, and any value above 0 means
            // true.
            boolean lockShift = (Integer) eaAgency.get("lock_shift") > 0;
            List<String> rVocab = (List<String>) eaAgency.get("response_vocabulary");
            // A missing response vocabulary becomes an empty list instead of null.
            if (rVocab == null)
                rVocab = new ArrayList<>();
            List<String> capabilities = (List<String>) eaAgency.get("capabilities");
            String agencyUUID = (String) eaAgency.get("agency_uuid");
            boolean everyoneChatEnabled = (Integer) eaAgency.get("opt_everyone_chat") > 0;

            // Process the assignments for this agency.
            if (assignments != null) {
                // Assignments are added to the model as they are read, even if the agency itself
                // is not stored below.
                for (Map<String, Object> a : assignments) {
                    String assignment_id = (String) a.get("id");
                    String title = (String) a.get("title");
                    String description = (String) a.get("description");

                    addAssignment(assignment_id, agencyId, title, description);
                }
            }

            //Keep the pagegroups for this agency (if we have any)
            if (eaAgency.containsKey("pagegroups")) {
                // Stored by agency id, so createPagegroups can find them once the agency exists in
                // the model.
                jsonPagegroups.put(agencyId, pagegroups);
            }

            //Keep the repaging and override silent options of the old agency if it exists.
            //Continuous repaging and override silent are enabled by default for a new agency.
            Boolean contRepageOn = true;
            Boolean overrideSilentOn = true;
            boolean contRepageForAgencyWideAlertsOn = false;

            // An existing agency keeps the repaging and override-silent choices made on this
            // device instead of being reset to the defaults for a new agency.
            DbAgency oldAgency = am.getAgency(agencyId);
            if (oldAgency != null) {
                contRepageOn = oldAgency.continuous_repaging_enabled;
                contRepageForAgencyWideAlertsOn = oldAgency.continuous_repaging_for_agencywide_enabled;
                overrideSilentOn = oldAgency.override_silent_enabled;
            }

            // Fields the server does not send, such as ringtone, vibrate pattern, notification
            // settings and map layers, are passed as null.
            DbAgency newAgency = new DbAgency(agencyId, agencyName, null, null,
                    agencyShift, lockShift, rVocab, capabilities,
                    null, null, null, null,
                    null, null, defaultPagegroupId,
                    overrideSilentOn, contRepageOn, contRepageForAgencyWideAlertsOn, agencyUUID, everyoneChatEnabled);

            newAgencies.add(newAgency);
        }

        // Whether storage or media read permission is granted, passed along to putAgency.
        boolean loginFlag = PermissionUtil.hasStorageOrMediaReadPermissions(mContext);
        // Agencies and their pagegroups are stored only when a device id exists and the device is
        // marked connected. If that check fails nothing is put, but the deletion pass below still
        // runs.
        if (newAgencies.size() > 0 && checkConnected()) {
            for (DbAgency agency : newAgencies) {
                am.putAgency(agency, true, loginFlag);
                int agencyId = agency.id;
                createPagegroups(agencyId, jsonPagegroups.get(agencyId));
            }
        }

        // Only full lists may delete; getAgencyDataById passes false because its response holds
        // just one agency.
        if (allowAgencyDeletion) {
            //If there are any agencies in the model that we don't receive from this request, they should be deleted
            SparseArrayCompat<DbAgency> currentAgencies = Active911Application.getModel().getAgencies();
            for (int i = 0; i < currentAgencies.size(); i++) {
                int currentAgencyId = currentAgencies.keyAt(i);
                if (!newAgencyIds.contains(currentAgencyId)) { //If we don't have an agency that we knew about
                    Log.i(TAG, "Removing agency " + currentAgencyId);
                    DbAgency oldAgency = currentAgencies.get(currentAgencyId);
                    am.removeAgency(oldAgency); //Remove it from the model
                }
            }
        }
    }

    private boolean checkConnected() {
        // An empty device id, which is how logout and unregister clear it, counts as not
        // registered.
        if (mSharedPreferences.getString("active911_device_id", "").equals("")) {
            Log.w(TAG, "Device Id is not entered.");
            return false;
        }
        String value = mContext.getString(R.string.pref_val_connected_false);
        // The stored value is compared with the "false" resource string; a missing preference
        // falls back to that same string and so also counts as disconnected.
        if (mSharedPreferences.getString("active911_connected", value).equals(value)) {
            Log.w(TAG, "Not connected to Active911.");
            return false;
        }
        return true;
    }

    private void addAssignment(String assignment_id, int agencyId, String title, String description) {
        // Uses Active911Singleton.getInstance() directly, where most other methods go through
        // Active911Application.getModel().
        Active911Singleton am = Active911Singleton.getInstance();
        Active911Assignment obj = new Active911Assignment(assignment_id, agencyId, title, description);
        am.addAssignment(obj);
    }

    private void changeShift(Intent intent) {
        Log.i(TAG, "Change shift intent");
        List<Integer> agencyIds;
        agencyIds = new ArrayList<>();

        // intent will have an agencyId, or "all" for all agencies
        int lookupAgencyId = intent.getIntExtra(SHIFT_AGENCY_ID_EXTRA, 0);

        // need to get a list of agencies that this device belongs to
        if (lookupAgencyId > 0)
            agencyIds.add(lookupAgencyId); // 1 agency
        else {
            // Reached when no int extra is found, for example when the caller put the String "all"
            // under the same key; getIntExtra then returns 0, so a real agency id has to be sent
            // as an int.
            String data = intent.getStringExtra(SHIFT_AGENCY_ID_EXTRA);
            if(data.equals("all")) {
                SparseArrayCompat<DbAgency> iter  = Active911Application.getModel().getAgencies();
                for (int i = 0; i < iter.size(); i++) {
                    agencyIds.add(iter.keyAt(i));
                }
            }
        }

        // No matching agencies means no requests and no widget broadcast.
        if (agencyIds.size() < 1) {
            return;
        }

        String shift = intent.getStringExtra(SHIFT_VALUE_EXTRA);

        // Agencies are handled one request at a time, and a failure for one is only logged before
        // the next agency is tried.
        for (int i = 0; i < agencyIds.size(); i++) {
            int agencyId = agencyIds.get(i);
            Log.i(TAG, "Changing shift for agency " + agencyId + " to " + shift);
            ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
            params.add(new Pair<String, String>("operation", "set_shift"));
            params.add(new Pair<String, String>("agency_id", String.valueOf(agencyId)));
            params.add(new Pair<String, String>("shift", shift));

            Map<?, ?> response = sendRequest(params);

            if (isSuccess(response)) {
                Log.i(TAG, "Successfully set shift to " + shift);
                Active911Singleton am = Active911Application.getModel();
                // The agency must exist in the model, because all of its other fields are copied
                // from it.
                DbAgency old = am.getAgency(agencyId);
                boolean loginFlag = PermissionUtil.hasStorageOrMediaReadPermissions(mContext);
                // The agency is rebuilt with only the shift replaced; everything else, the local
                // settings included, is copied from the stored agency.
                DbAgency dbAgency = new DbAgency(old.id, old.title, old.ringtone, old.vibrate_pattern,
                        shift, old.shift_lock, old.response_vocabulary, old.capabilities, old.chat_notification_sound, old.alert_notification_channel,
                        old.responders_layer_enabled, old.units_layer_enabled, old.locations_layer_enabled,
                        old.hidden_location_icons, old.default_pagegroup_id, old.override_silent_enabled,
                        old.continuous_repaging_enabled, old.continuous_repaging_for_agencywide_enabled,
                        old.agency_uuid, old.everyone_chat);
                // Stored with false as the second argument, where setAgencies passes true.
                am.putAgency(dbAgency, false, loginFlag);
            } else {
                Log.e(TAG, "Could not set shift to " + shift);
            }
        }

        // The widget gets a broadcast whether the requests succeeded or not.
        Intent i = new Intent(mContext, Active911DutyWidgetProvider.class);
        // Only the "all" case sets the action and duty value; after a change for one agency, the
        // broadcast carries neither.
        if("all".equals(intent.getStringExtra(SHIFT_AGENCY_ID_EXTRA))) {
            i.setAction("Duty Update");
            i.putExtra("Duty Update Value", shift);
        }
        mContext.sendBroadcast(i);
    }

    private void changePagegroup(Intent intent) {
        ResultReceiver r = (ResultReceiver) intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);
        // -1 marks a missing member value, and then no request is sent while the receiver still
        // gets an error.
        int member = intent.getIntExtra(PAGEGROUP_MEMBER_EXTRA, -1);
        int agency_id = intent.getIntExtra(PAGEGROUP_AGENCY_ID_EXTRA, -1);
        int pagegroupId = intent.getIntExtra(PAGEGROUP_ID_EXTRA, -1);
        boolean success = false;
        // The default error text is used when nothing is sent, or when the response has no
        // readable message.
        String errorMsg = mContext.getString(R.string.error_bad_pagegroup_request) + "\n" + mContext.getString(R.string.error_support_contact);
        // The member value is sent as an integer String.
        if (member == -1) {
            Log.w(TAG, "Did not receive Pagegroup member value.  Not sending request");
        } else {
            Log.i(TAG, "Changing pagegroup member for pagegroup " + pagegroupId + " to " + member);

            ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
            params.add(new Pair<String, String>("operation", "set_pagegroup"));
            params.add(new Pair<String, String>("agency_id", String.valueOf(agency_id)));
            params.add(new Pair<String, String>("pagegroup_id", String.valueOf(pagegroupId)));
            params.add(new Pair<String, String>("member", String.valueOf(member)));
            Map<?, ?> response = sendRequest(params);
            // The outcome is taken from the result field, but the message is read below either
            // way.
            success = isSuccess(response);

            // The server's message replaces the default text. A null response throws inside the
            // try and keeps the default.
            try {
                errorMsg = response.get("message").toString();
            } catch (Exception ex) {
            }
        }

        Bundle bundle = new Bundle();
        // The pagegroup id is echoed on both success and error, so the caller can tell which
        // toggle the reply is for.
        bundle.putInt(PAGEGROUP_ID_EXTRA, pagegroupId);
        if (success) {
            r.send(RESULTCODE_SUCCESS, bundle);
            Log.i(TAG, "Successfully set pagegroup " + pagegroupId + " to " + member);
        } else {
            bundle.putString(RESULT_RECEIVER_ERROR, errorMsg);
            r.send(RESULTCODE_ERROR, bundle);
            Log.i(TAG, "Could not set pagegroup " + pagegroupId + " to " + member);
        }
    }

    private void postMetric(Intent intent) {
        Log.i(TAG, "Posting Metric");

        String result = intent.getStringExtra(POST_METRIC_RESULT_EXTRA);
        String carrier = intent.getStringExtra(POST_METRIC_CARRIER_EXTRA);

        // The metric name is fixed, and only the result and carrier come from the caller.
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("operation", "post_metric"));
        params.add(new Pair<String, String>("metric", "google_free_directions_api_hits"));
        params.add(new Pair<String, String>("result", result));
        params.add(new Pair<String, String>("carrier", carrier));

        if (debug) Log.w(TAG, "PARAMS: " + params);

        Map<?, ?> response = sendRequest(params);
        if (isSuccess(response)) {
            Log.i(TAG, "Successfully posted metric.");
        } else {
            Log.i(TAG, "Failed to post metric");
        }
    }

    private void getDirections(Intent intent) {
        Log.i(TAG, "Getting Directions");

        ResultReceiver r = (ResultReceiver) intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);

        // Both points are required; a missing one throws NullPointerException when its latitude is
        // read below.
        LatLng origin = intent.getParcelableExtra(GET_DIRECTIONS_ORIGIN);
        LatLng destination = intent.getParcelableExtra(GET_DIRECTIONS_DESTINATION);
        String carrier = intent.getStringExtra(POST_METRIC_CARRIER_EXTRA);

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("operation", "get_directions"));
        params.add(new Pair<String, String>("origin_lat", String.valueOf(origin.latitude)));
        params.add(new Pair<String, String>("origin_lon", String.valueOf(origin.longitude)));
        params.add(new Pair<String, String>("destination_lat", String.valueOf(destination.latitude)));
        params.add(new Pair<String, String>("destination_lon", String.valueOf(destination.longitude)));
        params.add(new Pair<String, String>("carrier", carrier));

        if (debug) Log.w(TAG, "PARAMS: " + params);

        Map<?, ?> response = sendRequest(params);
        // Server failures and parse failures both end in the same no-directions error.
        boolean success = isSuccess(response);
        Bundle bundle = new Bundle();
        if (success) {
            try {
                // The parsed route goes back under the key "key"; if parseDirections throws, the
                // error branch inside the try reports it.
                bundle.putParcelable("key", DirectionsUtil.parseDirections((Map) response.get("message")));
                r.send(RESULTCODE_SUCCESS, bundle);
            } catch (Exception e) {
                e.printStackTrace();
                bundle.putString(RESULT_RECEIVER_ERROR, mContext.getString(R.string.error_no_directions));
                r.send(RESULTCODE_ERROR, bundle);
            }
        } else {
            String error = mContext.getString(R.string.error_no_directions);
            bundle.putString(RESULT_RECEIVER_ERROR, error);
            r.send(RESULTCODE_ERROR, bundle);
        }
    }

    /*
     Generates a list of default parameters to be sent along with each API call.
     */
    private static List<Pair<String, String>> getDefaultParams() {
        // A new mutable list is built on every call, so callers can append to it; a device id of 0
        // is sent as "0".
        String deviceId = String.valueOf(Active911Application.getMyDeviceId());
        String deviceKey = Active911Application.getMyDeviceKey();
        // The credentials go first in the list, and callers add their operation fields after them.
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("api_key", API_KEY));
        params.add(new Pair<String, String>("device_id", deviceId));
        params.add(new Pair<String, String>("device_key", deviceKey));
        return params;
    }

    /*
    Marks the specified alert as read by this device (operation mark_messages_read_for_alert).
     */
    private void markAlertRead(Intent intent) {
        ArrayList<Pair<String, String>> params = new ArrayList<>();

        // A missing alert id defaults to 0; the outcome is only logged.
        int alertId = intent.getIntExtra(MARK_ALERT_READ_ALERT_ID_EXTRA, 0);
        params.add(new Pair<>("operation", "mark_messages_read_for_alert"));
        params.add(new Pair<>("alert_id", String.valueOf(alertId)));

        Map<?, ?> response = sendRequest(params);
        if (isSuccess(response)) {
            Log.i(TAG, "Successfully marked alert as read.");
        } else {
            Log.i(TAG, "Could not mark alert with id: " + String.valueOf(alertId) + " as read.");
        }
    }

    /*
     Uploads a file (by path or content URI) as a resource of a location (operation save_resource)
     as multipart form data.  JPEG and PNG images are rotated upright according to their EXIF
     orientation first.
     */
    public void saveResource(Intent intent) {

        // The target agency and location default to 0 when missing.
        int agencyId = intent.getIntExtra(RESOURCE_AGENCY_ID, 0);
        int location_id = intent.getIntExtra(RESOURCE_LOCATION_ID, 0);
        String filename = intent.getStringExtra(RESOURCE_FILE_PATH_EXTRA);
        String filenameNoPath = intent.getStringExtra(RESOURCE_FILE_NAME_EXTRA);
        ResultReceiver r = intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);
        int requestId = intent.getIntExtra(RESULT_RECEIVER_REQUEST_ID_EXTRA, 0);

        // The request id is echoed only when it is positive, so callers that track several uploads
        // can match the reply.
        Bundle bundle = new Bundle();
        if (requestId > 0)
            bundle.putInt(RESULT_RECEIVER_REQUEST_ID_EXTRA, requestId);

        // Starts as an error with a generic message, and only a parsed success response changes
        // it.
        int result = RESULTCODE_ERROR;
        String errorMessage = mContext.getString(R.string.generic_resource_upload_error);

        // The file is named either by a filesystem path or by a content URI String, and the path
        // is preferred when that file exists.
        String fname = intent.getStringExtra(RESOURCE_FILE_URI);
        File file = null;
        if (filename != null) {
            file = new File(filename);
        }

        // Determine filename based upon the uri or file
        String fileWithoutPath;
        // The display name is chosen in order: the file's own name, the DISPLAY_NAME that the
        // content resolver reports for the URI, the URI's last path segment, and finally "upload".
        if (file != null && file.exists()) {
            fileWithoutPath = file.getName();
        } else if (fname != null) {
            String name = null;
            // A failed query is only logged, and the fallback below then uses the URI's last path
            // segment.
            try {
                Uri uri = Uri.parse(fname);
                Cursor cursor = mContext.getContentResolver().query(uri,
                        new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);

                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            name = cursor.getString(0);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "Could not get filename from URI: " + ex.toString());
            }

            if (name == null) {
                Uri uri = Uri.parse(fname);
                name = uri.getLastPathSegment();
                if (name == null) {
                    name = "upload";
                }
            }
            fileWithoutPath = name;

        } else {
            // Neither a path nor a URI was given; the read further down then fails and returns the
            // generic error.
            fileWithoutPath = "upload";
        }

        // Determine new filename
        if (filenameNoPath == null)
            filenameNoPath = fileWithoutPath;

        // Determine title based upon filename
        String[] pieces = filenameNoPath.split("\\.");
        // The title is the text before the first dot: "scene.photo.jpg" gives "scene", a name
        // without a dot is used whole, and ".jpg" gives an empty title.
        String title = pieces[0];

        // Determine file content
        int fileSize = 0;
        // Only a real file gives a size up front; for content URIs the size stays 0 and the bytes
        // are read in chunks below.
        if (file != null && file.exists()) {
            fileSize = (int) file.length();
        }

        // Sized to the file, or empty for URIs; the rotation step or the raw read below replaces
        // it.
        byte[] fileBytes = new byte[fileSize];
        BufferedInputStream fis = null;

        //Rotate the image to the correct orientation
        int degrees = 0;
        // The extension test looks at the source file's own name, not at the name sent to the
        // server, and it ignores letter case.
        if (fileWithoutPath.toLowerCase().endsWith("jpg") ||
                fileWithoutPath.toLowerCase().endsWith("png") ||
                fileWithoutPath.toLowerCase().endsWith("jpeg")) {
            InputStream in = null;
            try {
                in = getInputStreamFrom(filename, fname);
                ExifInterface exif = new ExifInterface(in);
                // A missing orientation tag counts as normal, which leaves degrees at 0.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                in.close();

                // Only the three plain rotations are handled; mirrored and other orientations keep
                // degrees at 0 and are uploaded as they are.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degrees = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degrees = 270;
                        break;
                }
                // Rotation needs a second stream, because the first one was used up reading EXIF.
                // The image is decoded in full, turned and re-encoded at quality 100;
                // Bitmap.compress writes no EXIF, so the upright pixels carry no orientation tag
                // to be applied a second time.
                if (degrees != 0) {
                    Matrix m = new Matrix();
                    m.postRotate(degrees);

                    in = getInputStreamFrom(filename, fname);
                    Bitmap bmp = BitmapFactory.decodeStream(in, null, null);
                    in.close();
                    // createBitmap with the rotation matrix swaps width and height for 90 and 270
                    // degrees: a 400x300 image becomes 300x400.
                    bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG stays PNG and everything else is written as JPEG, so .jpeg and .jpg both
                    // come out as JPEG.
                    if (fileWithoutPath.toLowerCase().endsWith("png"))
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    else
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    fileBytes = baos.toByteArray();
                    bmp.recycle();
                }
            } catch (IOException ioex) {
                ioex.printStackTrace();
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        // Without rotation the original bytes are uploaded unchanged.
        if (degrees == 0) {
            try {
                fis = getInputStreamFrom(filename, fname);
                // For streams of unknown size the content is copied 8192 bytes at a time into a
                // growing buffer.
                if (fileSize <= 0) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    int nRead;
                    byte[] data = new byte[8192];

                    while ((nRead = fis.read(data)) != -1) {
                        buffer.write(data, 0, nRead);
                    }
                    fileBytes = buffer.toByteArray();
                } else {
                    fis.read(fileBytes, 0, fileBytes.length);
                }
                fis.close();
            } catch (Exception ex) {
                // Also reached when neither the path nor the URI could be opened, because
                // getInputStreamFrom then returns null and the read throws; the receiver gets the
                // generic error, and the upload is skipped.
                Log.e(TAG, "Error trying to send api request: " + ex.toString());
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ignored) {
                    }
                }
                bundle.putString(RESULT_RECEIVER_ERROR, errorMessage);
                r.send(RESULTCODE_ERROR, bundle);
                return;
            }
        }

        // Create params array
        HttpURLConnection connection = null;
        try {
            // Prepare parameters:
            List<Pair<String, String>> params = getDefaultParams();
            // This upload does not go through sendRequest, so the credentials come from
            // getDefaultParams directly, and the form fields are added after them.
            params.add(new Pair<String, String>("operation", "save_resource"));
            params.add(new Pair<String, String>("agency_id", String.valueOf(agencyId)));
            params.add(new Pair<String, String>("location_id", String.valueOf(location_id)));
            params.add(new Pair<String, String>("filename", filenameNoPath));
            params.add(new Pair<String, String>("details", ""));
            params.add(new Pair<String, String>("title", title));

            // Prepare connection
            String crlf = "\r\n";
            // Each multipart section starts with "--" and the boundary on its own line, and the
            // body ends with "--*****--".
            String twoHyphens = "--";
            // The same boundary appears in the Content-Type header below; the body parts are
            // separated by it, so it must not occur inside them.
            String boundary = "*****";
            String apiEndpoint = getApiEndpoint();
            URL url = new URL(apiEndpoint);
            connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Cache-Control", "no-cache");
            // Multipart lets the binary file go as-is instead of being URL-encoded like the other
            // requests.
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            OutputStream keepAliveOutputStream = connection.getOutputStream();
            DataOutputStream request = new DataOutputStream(keepAliveOutputStream);

            // The file is the first part; the form fields follow it in the order they were added.
            request.writeBytes(twoHyphens + boundary + crlf);
            // The part carries the source file's name, while the "filename" field below carries
            // the possibly different name chosen by the caller; the part has no Content-Type
            // header.
            request.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileWithoutPath + "\"" + crlf);
            request.writeBytes(crlf);

            // Write file bytes
            request.write(fileBytes);
            // CRLF ends the file data, so the next boundary line starts on a fresh line.
            request.writeBytes(crlf);

            // Write rest of parameters
            for (Pair<String, String> pair : params) {
                // Each field is a part of its own: a Content-Disposition header, an empty line,
                // the value, then CRLF.
                request.writeBytes(twoHyphens + boundary + crlf);
                request.writeBytes("Content-Disposition: form-data; name=\"" + pair.first + "\"" + crlf + crlf + pair.second + crlf);
            }
            // The closing boundary, with two trailing hyphens, ends the body.
            request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
            request.flush();
            request.close();
            // HttpURLConnection throws IOException here for HTTP error statuses, which ends in the
            // generic error instead of a parsed message.
            InputStream responseStream = connection.getInputStream();
            Map<?, ?> response = parseJson(new BufferedInputStream(responseStream));

            connection.disconnect();
            // On success the server's record of the new resource goes back to the caller as an
            // Active911Resource.
            if (isSuccess(response)) {
                Log.i(TAG, "Successfully saved resource");
                result = RESULTCODE_SUCCESS;
                LinkedHashMap message = (LinkedHashMap) response.get("message");
                int id = (Integer) message.get("id");
                String extension = (String) message.get("extension");
                int size = (Integer) message.get("size");
                String title_response = (String) message.get("title");
                String description = (String) message.get("details");

                // The last argument is the local path, which is null when the upload came from a
                // content URI.
                Active911Resource resource = new Active911Resource(id, extension, size, title_response, description, filename);
                bundle.putParcelable(RESOURCE_EXTRA, resource);
            } else {
                Log.i(TAG, "Could not save resource");
                if (response != null) {
                    // Unboxing fails when error_code is missing, and the outer catch then keeps
                    // the generic message.
                    switch (((Integer) response.get("error_code"))) {
                        case 9:
                            errorMessage = mContext.getString(R.string.wrong_resource_file_type_error);
                            break;
                        // maxSize is in bytes and is divided by 1000000 with integer division, so
                        // 15500000 is shown as 15.
                        case 10:
                            LinkedHashMap message = (LinkedHashMap) response.get("message");
                            errorMessage = mContext.getString(R.string.resource_file_too_large_error,
                                    ((Integer) message.get("maxSize")) / 1000000);
                            break;
                        default:
                            break;
                    }
                }
            }

        } catch (Exception ex) {
            Log.e(TAG, "Error trying to send api request: " + ex.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // The error text is added only on failure, and the request id set earlier rides along
        // either way.
        if (result == RESULTCODE_ERROR)
            bundle.putString(RESULT_RECEIVER_ERROR, errorMessage);
        r.send(result, bundle);
    }

    private boolean setAssignment(Intent intent, int agencyId, String assignmentId) {
        // Sets one assignment for this device in the given agency.
        ArrayList<Pair<String, String>> params = new ArrayList<>();

        params.add(new Pair<>("operation", "set_assignment"));
        params.add(new Pair<>("agency_id", Integer.toString(agencyId)));
        params.add(new Pair<>("assignment_id", assignmentId));

        Map<?, ?> response = sendRequest(params);
        boolean isSuccess = isSuccess(response);

        // Only an explicit "error" result reaches the receiver, with the server's message. Success
        // and a null response send nothing, so the caller hears back only when the server rejects
        // the request.
        if (response != null && "error".equals(response.get("result"))) {
            ResultReceiver r = intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);
            Bundle b = new Bundle();
            String message = (String) response.get("message");
            b.putString("message", message);
            r.send(RESULTCODE_ERROR, b);
        }
        // processIntent ignores this value.
        return isSuccess;
    }

    private boolean getAssignment(String assignmentId, int agencyId) {
        ArrayList<Pair<String, String>> params = new ArrayList<>();

        // The fetched assignment is added to the model under the agency id passed in, not one
        // taken from the response.
        params.add(new Pair<>("operation", "call_get_assignment"));
        params.add(new Pair<>("assignment_id", assignmentId));
        params.add(new Pair<>("agency_id", Integer.toString(agencyId)));

        Map<?, ?> response = sendRequest(params);
        boolean isSuccess = isSuccess(response);

        // On failure nothing is added and nothing is reported.
        if (isSuccess) {
            Map<?, ?> msg = (Map<?, ?>) response.get("message");

            String assignment_id = (String) msg.get("id");
            String title = (String) msg.get("title");
            String description = (String) msg.get("description");

            addAssignment(assignment_id, agencyId, title, description);
        }

        return isSuccess;
    }

    /*
   Overrides the assignment of the given devices (operation override_assignments).

   parameters for input:    'agency_id',
                            'assignment_id' => 'xxxx', OR 'title' => 'xxxx'
                            'device_ids' => 'id1,id2,id3...'
                            'notify_users' => 'true' / 'false'
   */
    private boolean overrideAssignments(Intent intent, ArrayList<Integer> deviceIds, String assignmentId,
                                        int agencyId, String title, boolean notifyUsers) {
        // Applies one assignment to several devices at once.
        ArrayList<Pair<String, String>> params = new ArrayList<>();

        params.add(new Pair<>("operation", "override_assignments"));
        params.add(new Pair<>("agency_id", Integer.toString(agencyId)));

        // The title pair is sent only when there is no assignment id; with an id the title
        // argument is ignored.
        if (assignmentId == null) {
            params.add(new Pair<>("title", title));
        } else {
            params.add(new Pair<>("assignment_id", assignmentId));
        }

        // Device ids are joined into one comma-separated String, since a form field holds one
        // value.
        String ids = "";
        // A null list returns before any request, and the receiver gets no reply.
        if (deviceIds == null)
            return false;

        // Each id is followed by a comma: [4, 7] gives "4,7,".
        for (Integer i : deviceIds) {
            ids += i.toString() + ",";
        }

        //Ignore ending comma
        ids = ids.replaceAll(",$", "");
        // The trailing comma has been stripped, so [4, 7] is sent as "4,7" and an empty list as an
        // empty String.
        params.add(new Pair<>("device_ids", ids));

        // Always sent, as the literal "true" or "false".
        if (notifyUsers) {
            params.add(new Pair<>("notify_users", "true"));
        } else {
            params.add(new Pair<>("notify_users", "false"));
        }

        Map<?, ?> response = sendRequest(params);
        boolean isSuccess = isSuccess(response);

        // As in setAssignment, the receiver hears back only on an explicit "error" result.
        if (response != null && "error".equals(response.get("result"))) {
            ResultReceiver r = intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);
            Bundle b = new Bundle();
            String message = (String) response.get("message");
            b.putString("message", message);
            r.send(RESULTCODE_ERROR, b);
        }
        // The devices' new assignment (and a created one) come with the next call home.
        if (isSuccess) callHome();
        return isSuccess;
    }

    /*  Creates or edits an existing A911 Location */
    private void updateA911Location(Intent intent) {
        // The location parcel is required; its fields fill the request, and on success the same
        // object goes back to the caller.
        Active911Location location = intent.getParcelableExtra(UPDATE_A911_LOCATION_LOCATION_EXTRA);
        int requestId = intent.getIntExtra(RESULT_RECEIVER_REQUEST_ID_EXTRA, 0);
        ResultReceiver r = (ResultReceiver) intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);

        Log.i(TAG, "Creating A911 Location");

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("operation", "save_location"));
        params.add(new Pair<String, String>("agency_id", String.valueOf(location.agency_id)));
        // The location's id is sent as it is, so the same operation serves both for creating a
        // location and for changing one.
        params.add(new Pair<String, String>("location_id", String.valueOf(location.id)));
        params.add(new Pair<String, String>("name", location.name));
        params.add(new Pair<String, String>("description", location.description));
        params.add(new Pair<String, String>("icon_color", location.icon_color));
        // The server expects an icon id, so the stored icon file name is converted through
        // IconUtil.
        params.add(new Pair<String, String>("icon_id", String.valueOf(IconUtil.getIconId(location.icon_filename))));
        params.add(new Pair<String, String>("lat", String.valueOf(location.latitude)));
        params.add(new Pair<String, String>("lon", String.valueOf(location.longitude)));
        params.add(new Pair<String, String>("expiration_timestamp", String.valueOf(location.expiration_timestamp)));

        Map<?, ?> response = sendRequest(params);
        boolean success = isSuccess(response);
        Bundle bundle = new Bundle();
        // The request id is echoed only when positive, as in the other map handlers.
        if (requestId > 0) {
            bundle.putInt(RESULT_RECEIVER_REQUEST_ID_EXTRA, requestId);
        }
        if (success) {
            Log.i(TAG, "Successfully updated map data alert");
            // The caller gets back the location it sent, not a copy from the server.
            bundle.putParcelable(UPDATE_A911_LOCATION_LOCATION_EXTRA, location);
            r.send(RESULTCODE_SUCCESS, bundle);
        } else {
            Log.w(TAG, "Could not send A911Location");
            String errorMsg = mContext.getString(R.string.error_support_contact);
            // The server message replaces the default text. A null response throws inside the try
            // and keeps the support text, while a response without a message gives null.
            try {
                errorMsg = (String) response.get("message");
            } catch(Exception ex) { }
            bundle.putString(RESULT_RECEIVER_ERROR, errorMsg);
            r.send(RESULTCODE_ERROR, bundle);
        }
    }

    /* Deletes an existing A911 Location with the desired ID. */
    private void deleteA911Location(Intent intent) {
        // Only the location's id is sent; the whole parcel goes back in the reply either way.
        Active911Location location = intent.getParcelableExtra(DELETE_A911_LOCATION_EXTRA);
        ResultReceiver r = (ResultReceiver) intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);
        int requestId = intent.getIntExtra(RESULT_RECEIVER_REQUEST_ID_EXTRA, 0);

        Log.i(TAG, "Deleting A911 Location");

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("operation", "delete_location"));
        params.add(new Pair<String, String>("location_id", String.valueOf(location.id)));

        Map<?, ?> response = sendRequest(params);
        boolean success = isSuccess(response);
        Bundle bundle = new Bundle();
        // Unlike the update handler, the request id is always added, even when it is 0.
        bundle.putInt(RESULT_RECEIVER_REQUEST_ID_EXTRA, requestId);
        bundle.putParcelable(DELETE_A911_LOCATION_EXTRA, location);
        if (success) {
            r.send(RESULTCODE_SUCCESS, bundle);
            Log.i(TAG, "Deleted location");
        } else {
            Log.w(TAG, "Could not send A911Location");
            String errorMsg = mContext.getString(R.string.error_support_contact);
            try {
                errorMsg = (String) response.get("message");
            } catch(Exception ex) { }
            bundle.putString(RESULT_RECEIVER_ERROR, errorMsg);
            r.send(RESULTCODE_ERROR, bundle);
        }
    }

    private void updateRegistrationId(String registrationId, String appVersion) {
        Log.i(TAG, "Updating Registration Id");
        // On success the device calls home at once to pull fresh data, without clearing the model
        // first.
        Map<?, ?> response = sendRegisterRequest(registrationId, appVersion);
        boolean success = isSuccess(response);
        if (success) {
            callHome();
        }
        // This runs after callHome, so the registration outcome decides the final connected state
        // whatever that pass stored.
        setConnected(success);
    }

    private void registerAndResetModel(String registrationId, String appVersion) {
        // First clear the data model and then do a brand new register.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Marked "checking" while registration runs, then "yes" on success, "no" when the server
        // reports the device unknown, and left at "checking" on any other failure.
        editor.putString("user_in_agency", "checking");
        editor.commit();

        if (debug) Log.i(TAG, "Registering App with Active911");
        // The register response itself carries device data, which is processed below after the
        // model is cleared.
        Map<?, ?> response = sendRegisterRequest(registrationId, appVersion);
        boolean success = isSuccess(response);
        if (success) {
            // Clear the model so that we start from the fresh device data.
            Active911Application.getModel().resetModel();

            // false keeps the last call-home time unchanged, so the callHome that follows decides
            // whether to send last_updated from whatever the model now holds.
            processDeviceJson(response, false);
            // The full call home comes after the register data, then licenses; both run before the
            // state is set to "yes".
            callHome();
            // The license lookup runs on every successful register, so can_use_comms is refreshed
            // for the new registration.
            getLicenses();
            editor.putString("user_in_agency", "yes");
            editor.commit();
        }
        else if (response != null && "Device Not Found".equals(response.get("message"))) {
            editor.putString("user_in_agency", "no");
            editor.commit();
        }
        // Set last, so the registration result overrides any connected state that
        // processDeviceJson or callHome stored.
        setConnected(success);
    }

    /* Registers the push registration id and app version with the API (operation register). */
    private Map<?, ?> sendRegisterRequest(String registrationId, String appVersion) {
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("operation", "register"));
        params.add(new Pair<>("registration_id", registrationId));
        // The version is tagged with "-fcm", giving "<version>-fcm", and the notification type is
        // sent as "fcm".
        params.add(new Pair<>("version", appVersion + "-fcm"));
        params.add(new Pair<>("notification_type", "fcm"));

        Map<?, ?> response = sendRequest(params);
        if (isSuccess(response)) {
            Log.i(TAG, "Successfully set registration id to " + registrationId);
        } else {
            Log.e(TAG, "Could not set registration id to " + registrationId);
        }
        return response;
    }

    private void setConnected(boolean connected) {
        // The state is stored as one of two resource strings, not as a boolean; checkConnected
        // compares against the "false" one.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (connected) {
            editor.putString("active911_connected", mContext.getString(R.string.pref_val_connected_true));
        } else {
            editor.putString("active911_connected", mContext.getString(R.string.pref_val_connected_false));
        }
        editor.commit();
    }

    private void unregister() {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("operation", "unregister"));

        // Only the operation is sent; the device credentials added by sendRequest identify which
        // device to unregister.
        Map<?, ?> response = sendRequest(params);

        if (response != null) {
            boolean success = isSuccess(response);
            // A device the server no longer knows counts as already unregistered, so local data is
            // cleared in that case too.
            boolean notFound = response.containsKey("error_code") && response.get("error_code").toString().equals(API_ERROR_CODE_DEVICE_NOT_FOUND);

            // Any other failure, or a null response, keeps all local data and sends no reply.
            if (success || notFound) {
                // If unregister is successful on the API's end, we need to clean up the data on our end.
                // Clear DeviceID
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
                // Unlike logout, this clears only the device id, the connected flag and
                // device_user_uuid; the stored emails, phone and logged-in user uuid stay.
                prefs.edit().putString("active911_device_id", "").apply();

                // Clear data model
                Active911Application.getModel().resetModel();
                prefs.edit().putString("active911_connected", Active911Application.getInstance().getResources().getString(R.string.pref_val_connected_false)).apply();

                //Clear device user uuid
                prefs.edit().putString("device_user_uuid", "").apply();

                // Reset environment prefixes.
                Active911Application.setEnvironmentPrefix(null);
                Active911Application.setActiveCommsDevEnvironmentPrefix(null);

                // Return to the SplashScreenActivity so that they can log into another account.
                Intent startActivityIntent = new Intent(mContext, SplashScreenActivity.class);
                startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(startActivityIntent);
            }
        }

    }

    /*
     Gets the responses to a given alert ID (operation get_responses_by_alert_id)
     and stores them in the model.
     */
    private void getResponses(Intent intent) {
        // A missing alert id defaults to 0.
        int alertId = intent.getIntExtra(GET_RESPONSES_ALERT_ID_EXTRA, 0);
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("operation", "get_responses_by_alert_id"));
        params.add(new Pair<String, String>("alert_id", String.valueOf(alertId)));

        Map<?, ?> response = sendRequest(params);
        if (isSuccess(response)) {
            Log.i(TAG, "Successfully fetched responses");
            // The message is a JSON array, which Jackson returns as an ArrayList; the entries go
            // into the model the same way call-home responses do.
            ArrayList<Object> responses = (ArrayList<Object>) response.get("message");
            createResponses(responses);
        } else {
            Log.i(TAG, "Could not get responses by alert id");
        }
    }

    /*
     Gets the alert report of the given alert (operation alert_report) and returns it to the receiver.
     */
    private void getAlertReportAction(Intent intent) {
        ResultReceiver r = intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);

        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("operation", "alert_report"));
        // The alert id is read as a String extra under SEND_ALERT_ID_EXTRA, so an int extra under
        // that key gives null and drops the field.
        params.add(new Pair<>("alert_id", intent.getStringExtra(SEND_ALERT_ID_EXTRA)));

        Bundle bundle = new Bundle();
        Map<?, ?> response = sendRequest(params);
        if (isSuccess(response)) {
            // A report that fails to parse is only logged, and the receiver still gets success
            // with no report in the bundle.
            try {
                bundle.putParcelable(ALERT_REPORT_EXTRA, Active911AlertReport.fromJson((HashMap) response.get("message")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // On success the bundle holds the parsed report under ALERT_REPORT_EXTRA, if parsing
            // worked.
            r.send(RESULTCODE_SUCCESS, bundle);
        } else {
            Log.w(TAG, "Could not get Alert Report");
            String errorMsg = mContext.getString(R.string.error_support_contact);
            try {
                errorMsg = (String) response.get("message");
            } catch (Exception ex) { }
            bundle.putString(RESULT_RECEIVER_ERROR, errorMsg);
            r.send(RESULTCODE_ERROR, bundle);
        }
    }

    /*
     Gets the external (building and event) data of an alert (operation get_alert_external_data)
     and stores it with the alert.
     */
    private void getExternalData(Intent intent) {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        int alertId = intent.getIntExtra(GET_EXTERNAL_DATA_RESPONSES_ALERT_ID_EXTRA, 0);
        ResultReceiver r = intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);
        // The alert id defaults to 0 when missing; the order of the pairs does not matter to the
        // form encoding.
        params.add(new Pair<String, String>("alert_id", String.valueOf(alertId)));
        params.add(new Pair<String, String>("operation", "get_alert_external_data"));
        Map<?, ?> response = sendRequest(params);
        Active911Singleton am = Active911Application.getModel();

        // The alert must already be in the model, because every other field of the rebuilt alert
        // is copied from it.
        DbAlert dbAlert = am.getAlert(alertId);
        // A missing alert, a failed request and an error result all send an empty bundle with the
        // error code.
        if (dbAlert != null && response != null && isSuccess(response)) {
            DbAlert.ExternalData extData;
            Map<?, ?> message = (Map<?, ?>) response.get("message");
            // A successful response without data still stores a record: source "none", the current
            // time and no buildings, so the alert shows as checked.
            if (message == null) {
                extData = new DbAlert.ExternalData();
                extData.source = "none";
                extData.created = new Date();
                extData.buildings = new ArrayList<>(0);
            } else {
                extData = new DbAlert.ExternalData();
                extData.source = (String) message.get("source");
                // created is read as a Long holding epoch milliseconds for the Date constructor.
                extData.created = new Date((Long) message.get("created"));

                List<Map<String, Object>> bJson = (List<Map<String, Object>>) message.get("buildings");
                extData.buildings = new ArrayList<>(bJson.size());

                for (Map<String, Object> bMap : bJson) {
                    DbAlert.ExternalData.HoneywellBuilding building = new DbAlert.ExternalData.HoneywellBuilding();
                    building.exactMatch = (Boolean) bMap.get("exactMatch");
                    // Coordinates arrive as Strings and are parsed to double; a non-numeric value
                    // throws out of this method.
                    building.latitude = Double.parseDouble((String) bMap.get("latitude"));
                    building.longitude = Double.parseDouble((String) bMap.get("longitude"));
                    building.city = (String) bMap.get("city");
                    building.street = (String) bMap.get("street");
                    building.name = (String) bMap.get("name");
                    building.contactNumber = (String) bMap.get("contactNumber");

                    List<Map<String, Object>> eJson = (List<Map<String, Object>>) bMap.get("events");
                    building.events = new ArrayList<>(eJson.size());
                    for (Map<String, Object> eMap : eJson) {
                        DbAlert.ExternalData.HoneywellEvent event = new DbAlert.ExternalData.HoneywellEvent();

                        event.eventDescription = (String) eMap.get("eventDescription");
                        event.eventId = (String) eMap.get("eventId");
                        event.zoneLabel = (String) eMap.get("zoneLabel");
                        event.eventTime = (String) eMap.get("eventTime");
                        event.pointDescription = (String) eMap.get("pointDescription");
                        event.pointAddress = (String) eMap.get("pointAddress");
                        event.pointType = (String) eMap.get("pointType");
                        building.events.add(event);
                    }

                    extData.buildings.add(building);
                }
            }
            // The alert is rebuilt with every field copied and only the external data replaced.
            DbAlert newAlert = new DbAlert(dbAlert.id, dbAlert.agency_id, dbAlert.title, dbAlert.message,
                    dbAlert.read, dbAlert.received, dbAlert.place, dbAlert.address, dbAlert.city, dbAlert.state,
                    dbAlert.country, dbAlert.latitude, dbAlert.longitude, dbAlert.additionalData, dbAlert.pagegroup_ids,
                    dbAlert.non_emergency, extData);

            // The put passes false as the second argument, where new push alerts pass true.
            am.putAlert(newAlert, false);

            Bundle bundle = new Bundle();
            bundle.putParcelable("alert", newAlert);
            r.send(RESULTCODE_SUCCESS, bundle);
        } else {
            r.send(RESULTCODE_ERROR, new Bundle());
        }
    }

    /*
     Gets the map locations within the given bounding box, center and radius
     (operation get_locations).
     */
    private void fetchActive911Locations(Intent intent) {
        ResultReceiver r = (ResultReceiver) intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);
        int requestId = intent.getIntExtra(RESULT_RECEIVER_REQUEST_ID_EXTRA, 0);
        // Any missing extra falls back to Integer.MIN_VALUE and is still sent: as a double it
        // becomes "-2.147483648E9", as the float radius "-2.14748365E9", and as the int limit
        // "-2147483648".
        double tlLat = intent.getDoubleExtra(LOCATION_N_LAT_EXTRA, Integer.MIN_VALUE);
        double blLat = intent.getDoubleExtra(LOCATION_S_LAT_EXTRA, Integer.MIN_VALUE);
        double brLon = intent.getDoubleExtra(LOCATION_E_LON_EXTRA, Integer.MIN_VALUE);
        double tlLon = intent.getDoubleExtra(LOCATION_W_LON_EXTRA, Integer.MIN_VALUE);
        double centerLat = intent.getDoubleExtra(LOCATION_CENTER_LAT_EXTRA, Integer.MIN_VALUE);
        double centerLon = intent.getDoubleExtra(LOCATION_CENTER_LON_EXTRA, Integer.MIN_VALUE);
        float locationRadius = intent.getFloatExtra(LOCATION_RADIUS_EXTRA, Integer.MIN_VALUE);
        int maxLocationCount = intent.getIntExtra(LOCATION_MAX_RESULTS_EXTRA, Integer.MIN_VALUE);

        Log.i(TAG, "Fetching Pois");

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("operation", "get_locations"));
        params.add(new Pair<>("north", String.valueOf(tlLat)));
        params.add(new Pair<>("south", String.valueOf(blLat)));
        params.add(new Pair<>("east", String.valueOf(brLon)));
        params.add(new Pair<>("west", String.valueOf(tlLon)));
        params.add(new Pair<>("center_lat", String.valueOf(centerLat)));
        params.add(new Pair<>("center_lon", String.valueOf(centerLon)));
        params.add(new Pair<>("radius", String.valueOf(locationRadius)));
        // All eight bounds and limits are sent on every request; the server gets no hint about
        // which ones the caller actually set.
        params.add(new Pair<>("max_locations", String.valueOf(maxLocationCount)));


        if (debug) Log.w(TAG, "PARAMS: " + params);

        Map<?, ?> response = sendRequest(params);
        if (isSuccess(response)) {
            Log.i(TAG, "Successfully Fetched Pois");
            Map<?, ?> msg = (Map<?, ?>) response.get("message");
            // A successful response without "locations" sends nothing, so the receiver never hears
            // back.
            if (msg.containsKey("locations")) {

                List<Object> pointData = (List<Object>) msg.get("locations");
                ArrayList<Active911Location> active911Locations = parseLocations(pointData);

                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(POI_RETURN_PARCELABLE_EXTRA_LIST, active911Locations);
                bundle.putInt(RESULT_RECEIVER_REQUEST_ID_EXTRA, requestId);
                // The center goes back as floats, along with the request id, so the caller can
                // tell which map view the results belong to.
                bundle.putFloat(LOCATION_CENTER_LAT_EXTRA, (float) centerLat);
                bundle.putFloat(LOCATION_CENTER_LON_EXTRA, (float) centerLon);
                r.send(RESULTCODE_SUCCESS, bundle);
            }
        } else {
            // The default text joins the map-data error and the support line with a newline; a
            // readable server message replaces it.
            Log.i(TAG, "Could not Fetch Pois");
            String error = mContext.getString(R.string.error_bad_mapdata_request) + "\n" + mContext.getString(R.string.error_support_contact);
            try {
                error = (String)response.get("message");
            } catch(Exception ex) { }
            Bundle bundle = new Bundle();
            bundle.putString(RESULT_RECEIVER_ERROR, error);
            r.send(RESULTCODE_ERROR, bundle);
        }
    }

    private void fetchActive911Location(Intent intent) {
        ResultReceiver r = (ResultReceiver) intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);
        int locationId = intent.getIntExtra(LOCATION_ID_EXTRA, 0);

        Log.i(TAG, "Fetching Location");

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("operation", "get_location"));
        params.add(new Pair<>("location_id", String.valueOf(locationId)));

        if (debug) Log.w(TAG, "PARAMS: " + params);

        Map<?, ?> response = sendRequest(params);
        if (isSuccess(response)) {
            Log.i(TAG, "Successfully Fetched Location");
            Map<?, ?> msg = (Map<?, ?>) response.get("message");
            // As in the list fetch, a success without "location" sends no reply at all.
            if (msg.containsKey("location")) {
                Active911Location active911Location = parseLocation((HashMap<String, Object>) msg.get("location"));

                Bundle bundle = new Bundle();
                ArrayList<Active911Location> active911Locations = new ArrayList<>();
                active911Locations.add(active911Location);
                // The single location is wrapped in a list under the same key as the list fetch,
                // so one receiver handles both.
                bundle.putParcelableArrayList(POI_RETURN_PARCELABLE_EXTRA_LIST, active911Locations);
                r.send(RESULTCODE_SUCCESS, bundle);
            }
        } else {
            Log.i(TAG, "Could not Fetch Location");
            String error = mContext.getString(R.string.error_bad_mapdata_request) + "\n" + mContext.getString(R.string.error_support_contact);
            try {
                error = (String)response.get("message");
            } catch(Exception ex) { }
            Bundle bundle = new Bundle();
            bundle.putString(RESULT_RECEIVER_ERROR, error);
            r.send(RESULTCODE_ERROR, bundle);
        }
    }

    /*
     Reports the position of this device (operation report_position).

     INPUT::
          'lat'
          'lon'
          'acc'
          'report_xmpp' // whether to report over xmpp
          'position_type' // foreground or background
     */
    private void reportPosition(Intent intent) {
        double latitude = intent.getDoubleExtra(REPORT_POSITION_LAT_EXTRA, 0);
        double longitude = intent.getDoubleExtra(REPORT_POSITION_LON_EXTRA, 0);
        float accuracy = intent.getFloatExtra(REPORT_POSITION_ACCURACY_EXTRA, 0);
        // A missing flag means true, so XMPP reporting stays on unless the caller turns it off.
        boolean reportXmpp = intent.getBooleanExtra(REPORT_POSITION_XMPP_EXTRA, true);
        boolean inForeground = intent.getBooleanExtra(REPORT_POSITION_IS_FOREGROUND_EXTRA, false);

        Log.i(TAG, "Reporting Position");

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("operation", "report_position"));
        params.add(new Pair<String, String>("lat", String.valueOf(latitude)));
        params.add(new Pair<String, String>("lon", String.valueOf(longitude)));
        params.add(new Pair<String, String>("acc", String.valueOf(accuracy)));
        params.add(new Pair<String, String>("report_xmpp", String.valueOf(reportXmpp)));
        // The mode is sent as the text "foreground" or "background", and background is the default
        // when the flag is missing.
        params.add(new Pair<String, String>("position_type", (inForeground ? "foreground" : "background")));

        Map<?, ?> response = sendRequest(params);
        if (isSuccess(response)) {
            Log.i(TAG, "Successfully reported position");
        } else {
            Log.w(TAG, "Could not report position");
        }
    }

    /*
     Sends a picture of the given content URI as a JPEG for an agency (operation send_picture)
     and stores the returned resource in the model.
    */
    private void sendPicture(Intent intent) {
        ResultReceiver r = (ResultReceiver) intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);
        int agencyId = intent.getIntExtra(SEND_PICTURE_AGENCY_ID_EXTRA, -1);
        Uri returnUri = intent.getData();

        try {
            // A missing agency id is turned into an exception, so it takes the same error path as
            // a decode or network failure.
            if (agencyId == -1)
                throw new Exception("Agency not found");

            // The whole image is decoded from the Intent's data URI; a null or unreadable URI
            // throws and is reported with the exception text.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), returnUri);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encoded as JPEG at quality 70, whatever the source format was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            byte[] byteArray = baos.toByteArray();

            Log.i(TAG, "Sending Picture");

            ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
            params.add(new Pair<String, String>("operation", "send_picture"));
            params.add(new Pair<String, String>("agency_id", String.valueOf(agencyId)));

            // The upload name is the local date and time in the pattern MM-dd-yyyy HH:mm:ss,
            // followed by ".jpg".
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
            String currentDateandTime = sdf.format(new Date());
            params.add(new Pair<String, String>("filename", currentDateandTime + ".jpg"));
            // NO_WRAP keeps the Base64 text on one line; addParams then URL-encodes it, so "+",
            // "/" and "=" become %2B, %2F and %3D.
            params.add(new Pair<String, String>("picture", Base64.encodeToString(byteArray, Base64.NO_WRAP)));
            params.addAll(getDefaultParams());

            Map<?, ?> response = sendRequest(params);
            if (isSuccess(response)) {
                Log.i(TAG, "Successfully sent picture");
                Map<?, ?> msg = (Map<?, ?>) response.get("message");
                // The returned resource is stored as the agency's picture before the receiver is
                // told. A success without "resource" sends no reply.
                if (msg.containsKey("resource")) {
                    Active911Resource active911Resource = parseResource(msg.get("resource"));
                    Active911Application.getModel().putPictureResource(agencyId, active911Resource);
                    Bundle bundle = new Bundle();
                    bundle.putInt(SEND_PICTURE_AGENCY_ID_EXTRA, agencyId);
                    r.send(RESULTCODE_SUCCESS, bundle);
                }
            } else {
                Log.i(TAG, "Could not send picture");
                String error = mContext.getString(R.string.error_bad_send_picture_request) + "\n" + mContext.getString(R.string.error_support_contact);
                try {
                    error = (String)response.get("message");
                } catch(Exception ex) { }
                Bundle bundle = new Bundle();
                bundle.putString(RESULT_RECEIVER_ERROR, error);
                r.send(RESULTCODE_ERROR, bundle);
            }
        } catch (Exception ex) {
            Bundle bundle = new Bundle();
            Log.e(TAG, "Error trying to send api request: " + ex.toString());
            bundle.putString(RESULT_RECEIVER_ERROR, ex.toString());
            r.send(RESULTCODE_ERROR, bundle);
            ex.printStackTrace();
        }

    }

    /*
    Sends a new alert into the system (operation send_alert).

    INPUT:
        'alert_id', 'description', 'agency_id', 'lat', 'lon', 'unit', 'cad_code', 'priority', 'place',
        'address', 'cross_street', 'city', 'state', 'map_code', 'details', optional 'alert_type'

        pagegroups - comma separated list of pagegroups.

    RETURNED message value IS THE ALERT ID.
    */
    private void sendAlert(Intent intent) {
        // The alert parcel and the pagegroup list are required; their fields fill the request.
        DbAlert alert = intent.getParcelableExtra(SEND_ALERT_ALERT_EXTRA);
        ArrayList<Integer> pagegroups = intent.getIntegerArrayListExtra(SEND_ALERT_PAGEGROUPS_EXTRA);
        ResultReceiver r = (ResultReceiver) intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);

        Log.i(TAG, "Sending Alert");

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("operation", "send_alert"));
        params.add(new Pair<String, String>("alert_id", String.valueOf(alert.id)));
        params.add(new Pair<String, String>("description", alert.title));
        params.add(new Pair<String, String>("agency_id", String.valueOf(alert.agency_id)));
        params.add(new Pair<String, String>("lat", String.valueOf(alert.latitude)));
        params.add(new Pair<String, String>("lon", String.valueOf(alert.longitude)));
        // additionalData entries may be missing; a null value is left out by addParams, so that
        // field is simply not sent.
        params.add(new Pair<String, String>("unit", alert.additionalData.get("unit")));
        params.add(new Pair<String, String>("cad_code", alert.additionalData.get("cad_code")));
        params.add(new Pair<String, String>("priority", alert.additionalData.get("priority")));
        params.add(new Pair<String, String>("place", alert.place));
        params.add(new Pair<String, String>("address", alert.address));
        params.add(new Pair<String, String>("cross_street", alert.additionalData.get("cross_street")));
        params.add(new Pair<String, String>("city", alert.city));
        params.add(new Pair<String, String>("state", alert.state));
        params.add(new Pair<String, String>("map_code", alert.additionalData.get("map_code")));
        params.add(new Pair<String, String>("details", alert.message));
        // alert_type is sent only when the key exists, where the other extra fields are sent even
        // when they are null.
        if (alert.additionalData.containsKey("alert_type"))
            params.add(new Pair<String, String>("alert_type", alert.additionalData.get("alert_type")));

        // The pagegroup ids become a comma-separated String: [3, 8] gives "3,8", and an empty list
        // gives "".
        String pagegroupString = "";
        for (Integer i : pagegroups) {
            if (pagegroupString != "")
                pagegroupString += ",";
            pagegroupString += String.valueOf(i);
        }
        params.add(new Pair<String, String>("pagegroups", pagegroupString));

        Map<?, ?> response = sendRequest(params);
        boolean success = isSuccess(response);
        Bundle bundle = new Bundle();

        if (success) {
            Log.i(TAG, "Successfully sent alert");
            try {
                // The message is the new alert's id. If it is not a number, only a log line marks
                // it, and the receiver still gets success without an id.
                bundle.putInt(SEND_ALERT_ID_EXTRA, Integer.parseInt(String.valueOf(response.get("message"))));
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
            r.send(RESULTCODE_SUCCESS, bundle);
        } else {
            Log.w(TAG, "Could not send alert");
            String errorMsg = mContext.getString(R.string.error_support_contact);
            try {
                errorMsg = (String) response.get("message");
            } catch(Exception ex) { }
            bundle.putString(RESULT_RECEIVER_ERROR, errorMsg);
            r.send(RESULTCODE_ERROR, bundle);
        }
    }

    /*
     Changes a membership option of this device for an agency (operation change_membership_option).
     The setting is sent as "null" when no setting was given.
     */
    private void changeMembershipOption(Intent intent) {
        int agencyId = intent.getIntExtra(MEMBERSHIP_OPT_AGENCY_ID_EXTRA, 0);
        String optionName = intent.getStringExtra(MEMBERSHIP_OPTION_EXTRA);
        ResultReceiver r = (ResultReceiver) intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);
        // Presence is checked apart from the value, so a missing setting can be sent as "null"
        // instead of false.
        boolean hasSetting = intent.hasExtra(MEMBERSHIP_SETTING_EXTRA);
        boolean setting = intent.getBooleanExtra(MEMBERSHIP_SETTING_EXTRA, false);

        ArrayList<Pair<String,String>> params = new ArrayList<Pair<String,String>>();

        params.add(new Pair<String,String>("operation","change_membership_option"));
        params.add(new Pair<String,String>("agency_id", String.valueOf(agencyId)));
        params.add(new Pair<String,String>("option", optionName));
        // No extra gives "null", false gives "false" and true gives "true".
        params.add(new Pair<String,String>("setting", !hasSetting ? "null" : Boolean.toString(setting)));
        Map<?, ?> response = sendRequest(params);
        boolean success = isSuccess(response);
        // The receiver is optional here, and the reply carries only the result code.
        if(r != null){
            r.send(success ? RESULTCODE_SUCCESS : RESULTCODE_ERROR, new Bundle());
        }
    }

    /* This API call updates/sets the device options for your device. */
    private void changeDeviceOption(Intent intent) {
        String optionName = intent.getStringExtra(DEVICE_OPTION_EXTRA);
        // A missing setting is sent as "false".
        boolean setting = intent.getBooleanExtra(DEVICE_SETTING_EXTRA, false);
        ResultReceiver r = (ResultReceiver) intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);

        // Change the option on the server:
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("operation", "set_device_option"));
        params.add(new Pair<String, String>("option", optionName));
        params.add(new Pair<String, String>("enabled", setting ? "true" : "false"));

        Map<?, ?> response = sendRequest(params);
        boolean success = isSuccess(response);
        if (r != null) {
            r.send(success ? RESULTCODE_SUCCESS : RESULTCODE_ERROR, new Bundle());
        }
    }

    /* This endpoint lets the user add a chatroom to their favorites list. */
    private void addFavoriteChatroom(Intent intent) {
        Active911Chatroom chatroom = (Active911Chatroom) intent.getParcelableExtra(CHAT_CHATROOM_EXTRA);
        ResultReceiver r = (ResultReceiver) intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);
        int requestId = intent.getIntExtra(RESULT_RECEIVER_REQUEST_ID_EXTRA, 0);

        Bundle bundle = new Bundle();
        if (requestId > 0)
            bundle.putInt(RESULT_RECEIVER_REQUEST_ID_EXTRA, requestId);

        boolean success = true;
        String error = "";
        // Agency chatrooms need no server call and count as a success at once; every other subtype
        // is sent with its name and id.
        if (chatroom.subtype != Active911Chatroom.ChatSubtype.AGENCY) {
            ArrayList<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("operation", "add_chat_favorite"));
            params.add(new Pair<>("subtype", chatroom.subtype.getName()));
            params.add(new Pair<>("subtype_id", chatroom.subtypeId));

            Map<?, ?> response = sendRequest(params);

            success = isSuccess(response);
            // The server's message is kept even on success, where it is not used; a null response
            // keeps it at "".
            error = "";
            try {
                error = (String) response.get("message");
            } catch (Exception ex) { }
        }

        if (success) {
            Log.i(TAG, "Successfully added chat favorite");
            r.send(RESULTCODE_SUCCESS, bundle);
        } else {
            Log.w(TAG, "Could not add chat favorite");
            // An empty message is replaced by the support text before being returned.
            if (error.equals(""))
                error = mContext.getString(R.string.error_support_contact);
            bundle.putString(RESULT_RECEIVER_ERROR, error);
            r.send(RESULTCODE_ERROR, bundle);
        }
    }

    /* This endpoint lets the user remove a chatroom from their favorites list. */
    private void removeFavoriteChatroom(Intent intent) {
        Active911Chatroom chatroom = (Active911Chatroom) intent.getParcelableExtra(CHAT_CHATROOM_EXTRA);
        ResultReceiver r = (ResultReceiver) intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);
        int requestId = intent.getIntExtra(RESULT_RECEIVER_REQUEST_ID_EXTRA, 0);

        Bundle bundle = new Bundle();
        if (requestId > 0)
            bundle.putInt(RESULT_RECEIVER_REQUEST_ID_EXTRA, requestId);

        boolean success;
        // As with adding, an agency chatroom is treated as a success without any request.
        if (chatroom.subtype == Active911Chatroom.ChatSubtype.AGENCY) {
            success = true;
        } else {
            ArrayList<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("operation", "remove_chat_favorite"));
            params.add(new Pair<>("subtype", chatroom.subtype.getName()));
            params.add(new Pair<>("subtype_id", chatroom.subtypeId));

            Map<?, ?> response = sendRequest(params);
            success = isSuccess(response);
        }

        if (success) {
            Log.i(TAG, "Successfully removed chat favorite");
            r.send(RESULTCODE_SUCCESS, bundle);
        } else {
            Log.w(TAG, "Could not remove chat favorite");
            String error = mContext.getString(R.string.error_support_contact);
            bundle.putString(RESULT_RECEIVER_ERROR, error);
            r.send(RESULTCODE_ERROR, bundle);
        }
    }

    /*
     Downloads a resource file into the cache directory (operation get_resource), reporting
     progress to the receiver.  A JSON response means an error.
     */
    private void fetchResource(Intent intent) {
        ResultReceiver r = (ResultReceiver) intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);
        Active911Resource resource = (Active911Resource) intent.getParcelableExtra(RESOURCE_REQUESTED);
        // The flag is set to true before the request, so an earlier cancel of the same id does not
        // stop this new download.
        mDownloadEnabledFlags.put(resource.id, true);

        Log.i(TAG, "Fetching Resource");

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("operation", "get_resource"));
        params.add(new Pair<>("resource_id", String.valueOf(resource.id)));
        // This download does not use sendRequest, so the credentials are appended here after the
        // operation fields.
        params.addAll(getDefaultParams());

        HttpURLConnection httpUrlConn = null;
        try {
            // The cache file is named after the resource id and extension: id 42 with "pdf" gives
            // "42.pdf", so a refetch overwrites it.
            File file = new File(mContext.getCacheDir(), String.valueOf(resource.id) + "." + resource.extension);

            String apiEndpoint = getApiEndpoint();

            URL url = new URL(apiEndpoint);
            httpUrlConn = (HttpURLConnection) url.openConnection();
            URLConnection urlConn = addParams(params, httpUrlConn);

            Log.i(TAG, "Parsing JSON");
            InputStream responseStream = new BufferedInputStream(urlConn.getInputStream());

            // The content type tells an error from a file: a JSON body is an error object, and
            // anything else is the file itself. A null type throws and takes the generic error
            // path.
            String contentType = urlConn.getContentType();
            Log.i(TAG, "Content Type: " + contentType);
            urlConn.getContentType();
            // The server's message goes back as the error text.
            if (contentType.contains("json")) {
                Map<?, ?> response = parseJson(responseStream);
                Bundle b = new Bundle();
                b.putString(RESULT_RECEIVER_ERROR, response.get("message").toString());
                r.send(RESULTCODE_ERROR, b);
            } else if (urlConn.getContent() != null) {
                // getContentLength returns -1 when the server does not say, and then no progress
                // updates are sent.
                long fileSize = urlConn.getContentLength();

                OutputStream output = new FileOutputStream(file);

                Log.i(TAG, "Saving response");
                try {
                    int count;
                    long totalCount = 0;
                    byte[] buffer = new byte[1024];

                    // The flag is checked after each read, so a cancel drops the chunk just read
                    // and leaves count other than -1.
                    while ((count = responseStream.read(buffer)) != -1 && mDownloadEnabledFlags.get(resource.id)) {
                        // Send a progress update
                        totalCount += count;
                        // Progress is the percentage of bytes written so far: 3072 of 10240 gives
                        // 30.
                        if (fileSize > 0) {
                            Bundle progress = new Bundle();
                            progress.putInt("progress", (int) ((totalCount * 100) / fileSize));
                            r.send(RESULTCODE_UPDATE_PROGRESS, progress);
                        }
                        output.write(buffer, 0, count);
                    }
                    // A loop that ended on the flag instead of end-of-stream is turned into an
                    // exception, so a cancelled download is reported as an error.
                    if (count != -1) {
                        throw new IOException("Download stopped before the end");
                    }

                    // The authority must match the FileProvider declared for the app, or
                    // getUriForFile throws and the download is reported as an error.
                    Uri uriForFile = FileProvider.getUriForFile(mContext, "com.brilazo.app.provider", file);

                    Log.i(TAG, "Successfully Fetched Resource");

                    Log.i(TAG, "Our file has a uri of " + uriForFile);

                    Bundle bundle = new Bundle();
                    bundle.putString(RESOURCE_CACHED_FILE_URI, uriForFile.toString());
                    r.send(RESULTCODE_SUCCESS, bundle);
                    // Returns before the error reply at the end of the method; the finally block
                    // still closes the file and the stream.
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Runs on success, cancel and failure alike, so the cache file is always
                    // closed even when its content is partial.
                    output.flush();
                    output.close();
                    responseStream.close();
                }
            } else {
                Log.e(TAG, "Error trying to send api request: " + "Empty response");
            }

        } catch (Exception ex) {
            Log.e(TAG, "Error trying to send api request: " + ex.toString());
        } finally {
            if (httpUrlConn != null) {
                httpUrlConn.disconnect();
            }
        }

        // Reached by every path that does not return after a completed download.
        Log.i(TAG, "Could not Fetch Resource");
        String error = mContext.getString(R.string.error_missing_resource);
        Bundle b = new Bundle();
        b.putString(RESULT_RECEIVER_ERROR, error);
        r.send(RESULTCODE_ERROR, b);
    }

    /*
    Returns the location icon filenames in use per agency
    (operation get_active_map_location_types_per_agency).
    The message maps agency ids to their "location_types" and "related_agency_ids".
    Icons of an agency we are not a member of are added to the related agencies, and
    that agency's entry lists the related agency ids instead.
    */
    private void getLocationIconSet(Intent intent) {
        ResultReceiver r = (ResultReceiver) intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);
        int requestId = intent.getIntExtra(RESULT_RECEIVER_REQUEST_ID_EXTRA, 0);

        Bundle bundle = new Bundle();
        if (requestId > 0)
            bundle.putInt(RESULT_RECEIVER_REQUEST_ID_EXTRA, requestId);

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("operation", "get_active_map_location_types_per_agency"));

        Map<?, ?> response = sendRequest(params);
        if (isSuccess(response)) {
            Log.i(TAG, "Successfully fetched icon set");

            // The agencies this device belongs to decide which branch each entry in the response
            // takes.
            SparseArrayCompat<DbAgency> agencies = Active911Singleton.getInstance().getAgencies();
            SparseArrayCompat<ArrayList<String>> icons = new SparseArrayCompat<>();

            LinkedHashMap message = (LinkedHashMap) response.get("message");

            // The message's keys are agency ids written as text, so each is parsed to int.
            for (String eaAgency : (Set<String>) message.keySet()) {
                int agency_id = Integer.parseInt(eaAgency);

                LinkedHashMap agencyObj = (LinkedHashMap) message.get(eaAgency);
                ArrayList<LinkedHashMap> location_types = (ArrayList<LinkedHashMap>) agencyObj.get("location_types");

                // For one of our own agencies, its icon file names are appended to its own list,
                // which is created on first use.
                if (agencies.containsKey(agency_id)) { //current agency
                    ArrayList<String> icon_filenames = icons.get(agency_id);
                    if (null == icon_filenames) {
                        icon_filenames = new ArrayList<String>(8);
                        icons.put(agency_id, icon_filenames);
                    }
                    for (LinkedHashMap location_type : location_types)
                        icon_filenames.add((String) location_type.get("filename"));
                } else { //related agency

                    //Copy icons from related parent to current agency
                    ArrayList<Integer> related_agency_ids = (ArrayList<Integer>) agencyObj.get("related_agency_ids");
                    ArrayList<String> related_ids = new ArrayList<>();
                    for (Integer related_id : related_agency_ids) {
                        ArrayList<String> icon_filenames = icons.get(related_id);
                        if (null == icon_filenames) {
                            icon_filenames = new ArrayList<String>(8);
                            icons.put(related_id, icon_filenames);
                        }
                        for (LinkedHashMap location_type : location_types)
                            icon_filenames.add((String) location_type.get("filename"));
                        related_ids.add(related_id.toString());
                    }
                    // put replaces any list built earlier under this id, so this entry keeps only
                    // the related ids.
                    icons.put(agency_id, related_ids);
                }
            }
            // Each list goes into the bundle under its agency id as text; related ids and icon
            // file names are both String lists, so the caller tells them apart by agency.
            for (int i = 0; i < icons.size(); i++)
                bundle.putStringArrayList(Integer.valueOf(icons.keyAt(i)).toString(), icons.valueAt(i));

            r.send(RESULTCODE_SUCCESS, bundle);
        } else {
            Log.w(TAG, "Could not fetch icon set");
            if (response != null)
                bundle.putString(RESULT_RECEIVER_ERROR, (String) response.get("message"));
            r.send(RESULTCODE_ERROR, bundle);
        }
    }

    /*
    Gets this device's membership options for all agencies in one shot
    (operation get_membership_options).

        RESPONSE:
        { "result" : "success", "message" : [
          {
            "agency_id" : 100,
            "options" : [{ "name" : "continuous_repage", "setting" : true, "is_null" : false }, ...]
          }
        ]
        }

        NOTE:  IF server tells us there isn't a setting then is_null will be true.
    */
    private void getMembershipOptions(Intent intent) {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("operation", "get_membership_options"));

        Map<?, ?> response = sendRequest(params);
        ResultReceiver r = (ResultReceiver) intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);
        boolean success = isSuccess(response);

        // All options of all agencies come in one response and are applied one by one.
        if (Boolean.valueOf(success)) {

            List<Map<String, Object>> agencyList = (List<Map<String, Object>>) response.get("message");

            // agency_id is parsed from its text form, so a number or a numeric String both work.
            for (Map<String, Object> eaAgency : agencyList) {
                int agencyId = Integer.parseInt(eaAgency.get("agency_id").toString());
                List<Map<String, Object>> options = (List<Map<String, Object>>) eaAgency.get("options");
                for (Map<String, Object> option : options) {
                    String optionName = (String) option.get("name");
                    Boolean optionVal = (Boolean) option.get("setting");
                    Boolean isNull = (Boolean) option.get("is_null");

                    // The agency is looked up again for every option, so a second option for the
                    // same agency builds on the copy the first one stored; agencies not in the
                    // model are skipped.
                    DbAgency agency = Active911Singleton.getInstance().getAgency(agencyId);
                    if (agency == null)
                        continue;

                    // Only put the agency when the option has changed, since each put
                    // can cascade through the model.

                    if (optionName.equals("continuous_repage")) {
                        // When the server reports no setting, continuous repaging is stored as
                        // null, not as the value sent.
                        if (agency.continuous_repaging_enabled != optionVal) {
                            Active911Singleton.getInstance().putAgency(new DbAgency(agency.id, agency.title, agency.ringtone, agency.vibrate_pattern,
                                    agency.shift, agency.shift_lock, agency.response_vocabulary, agency.capabilities, agency.chat_notification_sound, agency.alert_notification_channel,
                                    agency.responders_layer_enabled, agency.units_layer_enabled, agency.locations_layer_enabled,
                                    agency.hidden_location_icons, agency.default_pagegroup_id, agency.override_silent_enabled, (isNull?null:optionVal),
                                    agency.continuous_repaging_for_agencywide_enabled, agency.agency_uuid, agency.everyone_chat), true, true);
                        }
                    }

                    // Here the value is stored as sent, even when is_null is true.
                    if (optionName.equals("continuous_repage_for_agencywide_alerts")) {
                        // Only a changed value leads to a put, as with the other options.
                        if (agency.continuous_repaging_for_agencywide_enabled != optionVal) {
                            Active911Singleton.getInstance().putAgency(new DbAgency(agency.id, agency.title, agency.ringtone, agency.vibrate_pattern,
                                    agency.shift, agency.shift_lock, agency.response_vocabulary, agency.capabilities, agency.chat_notification_sound, agency.alert_notification_channel,
                                    agency.responders_layer_enabled, agency.units_layer_enabled, agency.locations_layer_enabled,
                                    agency.hidden_location_icons, agency.default_pagegroup_id, agency.override_silent_enabled,
                                    agency.continuous_repaging_enabled, optionVal, agency.agency_uuid, agency.everyone_chat), true, true);
                        }
                    }

                    // When the server reports no setting, override silent is stored as true.
                    if (optionName.equals("override_silent_enabled")) {
                        if (agency.override_silent_enabled != optionVal) {
                            Active911Singleton.getInstance().putAgency(new DbAgency(agency.id, agency.title, agency.ringtone, agency.vibrate_pattern,
                                    agency.shift, agency.shift_lock, agency.response_vocabulary, agency.capabilities, agency.chat_notification_sound, agency.alert_notification_channel,
                                    agency.responders_layer_enabled, agency.units_layer_enabled, agency.locations_layer_enabled,
                                    agency.hidden_location_icons, agency.default_pagegroup_id, (isNull?true:optionVal), agency.continuous_repaging_enabled,
                                    agency.continuous_repaging_for_agencywide_enabled, agency.agency_uuid, agency.everyone_chat), true, true);
                        }
                    }
                }
            }
        } else {
            Log.w(TAG, "Could not get device-agency membership options");
            String error = mContext.getString(R.string.error_support_contact);
            try {
                error = (String) response.get("message");
            } catch (Exception ex) { }
            Log.w(TAG, "Error getting device-agency membership options: " + error);
        }

        // The receiver is optional and is sent a null bundle, only the code.
        if(r != null)
            r.send(success ? RESULTCODE_SUCCESS : RESULTCODE_ERROR, null);
    }

    /**
     Gets the options of this device (operation get_device_options) and stores the
     continuous repage and override silent settings.
     **/
    private void getDeviceOptions(Intent intent) {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("operation", "get_device_options"));

        Map<?, ?> response = sendRequest(params);
        ResultReceiver r = (ResultReceiver) intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);
        boolean success = isSuccess(response);

        // Only two keys are used, and each is stored under a device_ preference name; any other
        // key is ignored.
        if (Boolean.valueOf(success)) {
            HashMap<String, Boolean> options =  (HashMap) response.get("message");

            Set<?> entries = options.entrySet();
            for (Map.Entry<String, Boolean> eaOption : (Set<Map.Entry<String, Boolean>>) entries) {
                // The value is unboxed into putBoolean, so a JSON null here throws
                // NullPointerException out of the method.
                if (eaOption.getKey().equals("continuous_repage_v2")) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("device_continuous_repaging", eaOption.getValue());
                    editor.commit();
                }
                if (eaOption.getKey().equals("override_silent_v2")) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("device_override_silent", eaOption.getValue());
                    editor.commit();
                }
            }
        } else {
            Log.w(TAG, "Could not get device options");
            String error = mContext.getString(R.string.error_support_contact);
            try {
                error = (String) response.get("message");
            } catch (Exception ex) { }
            Log.w(TAG, "Error getting device options: " + error);
        }

        if(r != null)
            r.send(success ? RESULTCODE_SUCCESS : RESULTCODE_ERROR, null);
    }

    /*
    Changes an individual pagegroup option of this device (operation set_membership_pagegroups_option).
    */
    private void changePagegroupOption(Intent intent) {
        int pagegroupId = intent.getIntExtra(PAGEGROUP_OPT_ID_EXTRA, 0);
        int agency_id = intent.getIntExtra(PAGEGROUP_OPT_AGENCY_ID_EXTRA, 0);
        String optionName = intent.getStringExtra(PAGEGROUP_OPTION_EXTRA);
        boolean value = intent.getBooleanExtra(PAGEGROUP_SETTING_EXTRA, false);

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

        params.add(new Pair<String, String>("operation", "set_membership_pagegroups_option"));
        params.add(new Pair<String, String>("pagegroup_id", String.valueOf(pagegroupId)));
        params.add(new Pair<String, String>("agency_id", String.valueOf(agency_id)));
        params.add(new Pair<String, String>("option", optionName));
        // The setting goes as "1" or "0", and a missing extra sends "0".
        params.add(new Pair<String, String>("value", (value ? "1" : "0")));

        // The result is ignored and there is no receiver to tell.
        sendRequest(params);
    }

    /*
    Gets this device's pagegroup options (operation get_membership_pagegroups_options)
    and updates the continuous repage setting of changed pagegroups.
    */
    private void getPagegroupOptions(Intent intent) {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("operation", "get_membership_pagegroups_options"));

        Map<?, ?> response = sendRequest(params);
        boolean success = isSuccess(response);

        // No receiver is involved, so a failure is only logged.
        if (Boolean.valueOf(success)) {

            List<Map<String, Object>> pagegroups = (List<Map<String, Object>>) response.get("message");

            for (Map<String, Object> eaPagegroup : pagegroups) {
                Integer pagegroupId = (Integer) eaPagegroup.get("pagegroup_id");

                // Pagegroups the model does not know are skipped by the null check below.
                DbPagegroup pagegroupObj = Active911Singleton.getInstance().getPagegroup(pagegroupId);

                // A missing key counts as 0, which is off. A key holding JSON null gives null,
                // which the check below skips.
                Integer contRepageVal = (Integer) eaPagegroup.getOrDefault("continuous_repage", 0);

                // The pagegroup is rebuilt only when the server's on or off state differs from the
                // stored one: a value above 0 with repaging off, or 0 or below with it on.
                if ((contRepageVal != null && pagegroupObj != null)
                        &&
                        (((contRepageVal > 0)  && !pagegroupObj.continuous_repaging_enabled)
                                ||
                                (pagegroupObj.continuous_repaging_enabled && (contRepageVal <= 0))
                        )){
                    Active911Singleton.getInstance().putPagegroup(
                            new DbPagegroup(pagegroupObj.id, pagegroupObj.agency_id, pagegroupObj.title,
                                    pagegroupObj.member, pagegroupObj.locked,
                                    pagegroupObj.channel_id, pagegroupObj.ringtone, pagegroupObj.chat_disabled, contRepageVal > 0)
                    );
                }
            }
        } else {
            Log.w(TAG, "Could not get pagegroup options");
            String error = mContext.getString(R.string.error_support_contact);
            try {
                error = (String) response.get("message");
            } catch (Exception ex) { }
            Log.w(TAG, "Error getting pagegroup options: " + error);
        }
    }

    /*
    Sends a chat message to a chatroom (operation send_chat_message).  The returned message
    value is the id of the new message.
    */
    private void sendChatMessage(Intent intent) {
        String message = intent.getStringExtra(CHAT_MESSAGE_EXTRA);
        Active911Chatroom chatroom = intent.getParcelableExtra(CHAT_CHATROOM_EXTRA);
        int agencyId = chatroom.agencyId;
        Active911Chatroom.ChatSubtype subtype = chatroom.subtype;
        String subtypeId = chatroom.subtypeId;

        int requestId = intent.getIntExtra(RESULT_RECEIVER_REQUEST_ID_EXTRA, 0);
        ResultReceiver r = intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);
        ArrayList<Pair<String, String>> params = new ArrayList<>();

        //Build params
        params.add(new Pair<>("operation", "send_chat_message"));
        params.add(new Pair<>("agency_id", Integer.toString(agencyId)));
        params.add(new Pair<>("message", message));
        // Agency chat sends no subtype fields, and only other subtypes add their name and id.
        if (subtype != null && subtype != Active911Chatroom.ChatSubtype.AGENCY) {
            params.add(new Pair<>("subtype", subtype.getName()));
            params.add(new Pair<>("subtype_id", subtypeId));
        }

        //Build response
        Map<?, ?> response = sendRequest(params);
        boolean success = isSuccess(response);

        Bundle bundle = new Bundle();
        if (requestId > 0)
            bundle.putInt(RESULT_RECEIVER_REQUEST_ID_EXTRA, requestId);

        if (success) {
            Log.i(TAG, "Successfully sent chat message to API");

            //Put message parcel in bundle (making sure to update time with current time)
            String id = (String) response.get("message");
            // The reply holds a local message built from the server's id, this device's id and the
            // current local time, not a server copy.
            Active911ChatMessage msg = new Active911ChatMessage(id, agencyId, Active911Application.getMyDeviceId(),
                    new Date(), subtype, subtypeId, message);
            bundle.putParcelable(CHAT_MESSAGE_EXTRA, msg);
            r.send(RESULTCODE_SUCCESS, bundle);
        } else {
            Log.w(TAG, "Failed to send chat message to API");
            // On failure the error defaults to "", not to the support text other handlers use.
            String error = "";
            try {
                error = (String) response.get("message");
            } catch (Exception ex) { }
            bundle.putString(RESULT_RECEIVER_ERROR, error);
            r.send(RESULTCODE_ERROR, bundle);
        }
    }

    private void deleteChatMessages(Intent intent) {
        //Build up list of messages to delete
        ArrayList<Parcelable> messages = intent.getParcelableArrayListExtra(CHAT_MESSAGES_EXTRA);
        // Messages are deleted one request at a time; a failure is only logged, and the later
        // messages are still tried.
        for (Parcelable p : messages)
            deleteChatMessage((Active911ChatMessage) p);
    }

    private void deleteChatMessage(Active911ChatMessage message) {
        //Extract input values from message
        int agencyId = message.agency_id;
        String messageId = message.id;

        //Build params
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("operation", "delete_chat_message"));
        params.add(new Pair<>("agency_id", Integer.toString(agencyId)));
        params.add(new Pair<>("message_id", messageId));
        // The subtype is sent via toString, while the other chat requests use getName.
        params.add(new Pair<>("subtype", message.subtype.toString()));
        params.add(new Pair<>("subtype_id", message.subtype_id));

        //Build response
        Map<?, ?> response = sendRequest(params);
        // The message leaves the model only after the server confirms the delete.
        boolean success = isSuccess(response);
        if (success) {
            Log.i(TAG, "Successfully deleted chat message using API");
            //Remove message from model
            Active911Application.getModel().removeMessage(message, true);
        } else {
            Log.w(TAG, "Failed to delete chat message using API");
        }
    }

    /*
    Fetches the chat history of all chatrooms of each agency (operation get_chatrooms_history).

    INPUT::
            agency_id
            limit
            timestamp [OPTIONAL]
    */
    private void getInitialChatHistory(Intent intent) {
        // One history request goes out per agency in the model, one after another.
        SparseArrayCompat<DbAgency> agencies = Active911Application.getModel().getAgencies();

        //Fetch chat history for each agency
        for (int i = 0; i < agencies.size(); i++) {
            // Agencies are read by key, so a null entry is skipped instead of stopping the loop.
            DbAgency agency = agencies.get(agencies.keyAt(i));
            if (agency != null) {
                //Extract values from intent
                int pageSize = intent.getIntExtra(CHAT_PAGE_LIMIT_EXTRA, 100);
                // The same page size and timestamp are applied to every agency; a timestamp of 0
                // or less is not sent.
                long chatMessageTimestamp = intent.getLongExtra(CHAT_TIMESTAMP_EXTRA, 0);

                //Build params
                ArrayList<Pair<String, String>> params = new ArrayList<>();
                params.add(new Pair<>("operation", "get_chatrooms_history"));
                params.add(new Pair<>("limit", Integer.toString(pageSize)));
                params.add(new Pair<>("agency_id", Integer.toString(agency.id)));
                if (chatMessageTimestamp > 0) {
                    params.add(new Pair<>("timestamp", Long.toString(chatMessageTimestamp)));
                }

                //Build response
                Map<?, ?> response = sendRequest(params);
                boolean success = isSuccess(response);

                if (success) {
                    Map<?, ?> messages = (Map<?, ?>) response.get("message");
                    ArrayList<Map<String, Object>> chatMessageObjList = (ArrayList<Map<String, Object>>) messages.get("messages");
                    // Each entry describes one chatroom: its subcollection names the room, and the
                    // entry's own "messages" list is handed on.
                    for (Map<String, Object> chatMessageObj : chatMessageObjList) {
                        //Determine subtype and subtype_id parameters
                        String subcollection = (String)chatMessageObj.get("subcollection");

                        // Defaults to the agency room, keyed by the agency id, which is what
                        // "groupchat" and any unmatched name end up as.
                        Active911Chatroom.ChatSubtype subtype = Active911Chatroom.ChatSubtype.AGENCY;
                        String subtypeId = Integer.toString(agency.id);

                        // Any other subcollection is matched against the subtype names as
                        // prefixes; the first match is stripped off, and what remains is the room
                        // id. A subtype named X with subcollection "X42" gives id "42".
                        if (!subcollection.equals("groupchat")) {
                            for (Active911Chatroom.ChatSubtype t : Active911Chatroom.ChatSubtype.values()) {
                                String endRegex = "^" + t.getName();
                                // The subtype name is used as a regex anchored with "^", so only a
                                // leading match is removed.
                                String result = subcollection.replaceAll(endRegex, "");
                                if (!result.equals(subcollection)) {
                                    subtype = t;
                                    subtypeId = result;
                                    break;
                                }
                            }
                        }

                        //Parse result and add message objects to model
                        Active911Chatroom activeChatroom = new Active911Chatroom(agency.id, subtype, subtypeId, "", false);
                        formatAndStoreChatMessageData(activeChatroom, chatMessageObj);
                    }
                } else {
                    Log.w(TAG, "Could not get chat history");
                    String error = mContext.getString(R.string.error_support_contact);
                    try {
                        error = (String) response.get("message");
                    } catch (Exception ex) { }
                    Log.w(TAG, "Error getting chat history: " + error);
                }
            }
        }
    }

    /*
        Fetches the chat history of a chatroom (operation get_chat_history).

        INPUT::
        agency_id
        subtype [OPTIONAL]
        subtype_id [OPTIONAL]
        limit
        timestamp [OPTIONAL]
        id [OPTIONAL]
    */
    private void getChatHistory(Intent intent) {
        //Extract input parameters from intent
        int pageSize = intent.getIntExtra(CHAT_PAGE_LIMIT_EXTRA, 100);
        // The chatroom parcel is required; its agency, subtype and id pick the room.
        Active911Chatroom chatroom = intent.getParcelableExtra(CHAT_CHATROOM_EXTRA);
        int agencyId = chatroom.agencyId;
        Active911Chatroom.ChatSubtype subtype = chatroom.subtype;
        String subtypeId = chatroom.subtypeId;
        String uuid = intent.getStringExtra(CHAT_UUID_EXTRA);
        long chatMessageTimestamp = intent.getLongExtra(CHAT_TIMESTAMP_EXTRA, 0);

        //build params
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("operation", "get_chat_history"));
        params.add(new Pair<>("limit", Integer.toString(pageSize)));
        params.add(new Pair<>("agency_id", Integer.toString(agencyId)));
        // Agency rooms send no subtype fields.
        if (subtype != null && subtype != Active911Chatroom.ChatSubtype.AGENCY) {
            params.add(new Pair<>("subtype", subtype.getName()));
            params.add(new Pair<>("subtype_id", subtypeId));
        }
        // A message id takes priority over the timestamp, so only one cursor is sent, and neither
        // when both are unset.
        if (uuid != null) {
            params.add(new Pair<>("id", uuid));
        } else if (chatMessageTimestamp > 0) {
            params.add(new Pair<>("timestamp", Long.toString(chatMessageTimestamp)));
        }

        Map<?, ?> response = sendRequest(params);
        boolean success = isSuccess(response);

        if (success) {
            formatAndStoreChatMessageData(chatroom, (Map<?, ?>) response.get("message"));
        } else {
            Log.w(TAG, "Could not get chat history");
            String error = mContext.getString(R.string.error_support_contact);
            try {
                error = (String) response.get("message");
            } catch (Exception ex) { }
            Log.w(TAG, "Error getting chat history: " + error);
        }
    }

    private void formatAndStoreChatMessageData(Active911Chatroom chatroom, Map<?, ?> chatMessageData) {
        //Extract input params from chatroom parcel object
        int agencyId = chatroom.agencyId;
        // The room fields are read once; every message parsed below is tagged with this room.
        Active911Chatroom.ChatSubtype subtype = chatroom.subtype;
        String subtypeId = chatroom.subtypeId;

        //Build Active911ChatMessage objects from chatMessageData
        Active911Singleton am = Active911Application.getModel();
        try {
            // A missing list throws and the outer catch drops the whole batch, so nothing is
            // stored.
            ArrayList<Map<String, Object>> retrievedMessages = (ArrayList<Map<String, Object>>) chatMessageData.get("messages");
            ArrayList<Active911ChatMessage> activechatMessages = new ArrayList<>();
            for (Map<String, Object> messageMap : retrievedMessages) {
                Integer deviceIdInt = (Integer) messageMap.get("deviceId");
                try {
                    // stamp is tried as a Double of seconds first, and the fraction is dropped:
                    // 12.7 becomes 12000 ms.
                    Date date = new Date(((Double) messageMap.get("stamp")).intValue() * 1000L);
                    String id = (String) messageMap.get("id");
                    int deviceId = deviceIdInt;
                    Active911Chatroom.ChatSubtype msgSubtype = chatroom.subtype;
                    String msgSubtypeId = chatroom.subtypeId;
                    String msgContent = (String) messageMap.get("message");
                    activechatMessages.add(new Active911ChatMessage(id, agencyId, deviceId, date, msgSubtype, msgSubtypeId, msgContent));
                } catch (ClassCastException ce1) {
                    // An integer stamp fails the Double cast and lands here; the message is then
                    // built the same way with an Integer.
                    Date date = new Date(((Integer) messageMap.get("stamp")).intValue() * 1000L);
                    String id = (String) messageMap.get("id");
                    int deviceId = deviceIdInt;
                    Active911Chatroom.ChatSubtype msgSubtype = chatroom.subtype;
                    String msgSubtypeId = chatroom.subtypeId;
                    String msgContent = (String) messageMap.get("message");
                    activechatMessages.add(new Active911ChatMessage(id, agencyId, deviceId, date, msgSubtype, msgSubtypeId, msgContent));
                } catch (Exception e) {
                    // Any other failure in one message, such as a missing deviceId, skips only
                    // that message.
                    Log.e(TAG, "Type error from chat service return data " + e);
                }
            }

            //Add messages to data model
            am.putChatMessages(Active911Chatroom.getId(agencyId, subtype, subtypeId), activechatMessages, true);
        } catch (Exception e) {
            // A failure outside a single message drops the whole batch and is only logged.
            e.printStackTrace();
        }
    }

    /*
    Gets the agencies of this device (operation get_agencies) and stores them in the model.
    */
    private boolean getAgencies() {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("operation", "get_agencies"));

        // The full list of agencies replaces the model's, with deletion on, so agencies the server
        // no longer sends are removed.
        Map<?, ?> response = sendRequest(params);

        if (isSuccess(response))
            setAgencies((List<Map<String, Object>>) response.get("message"), true);

        // The result is checked a second time for the return value; processIntent ignores it.
        return isSuccess(response);
    }

    /*
    Gets the current duty status of the devices in all shared agencies
    (operation get_duty_status_for_devices).

    RESPONSE - { "result" : "success", "message" :
                    { "key": [ { "device_id" : 100, "on_duty" : true } ] }
               }
    Each status is returned under the bundle key "<key>_<device_id>".
    */
    public void getDutyStatus(Intent intent) {
        ResultReceiver r = intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);
        int requestId = intent.getIntExtra(RESULT_RECEIVER_REQUEST_ID_EXTRA, 0);
        // The request id is echoed only when positive.
        Bundle bundle = new Bundle();
        if (requestId > 0)
            bundle.putInt(RESULT_RECEIVER_REQUEST_ID_EXTRA, requestId);

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("operation", "get_duty_status_for_devices"));

        Map<?, ?> response = sendRequest(params);
        if (isSuccess(response)) {

            LinkedHashMap message = (LinkedHashMap) response.get("message");

            // Each key maps to a list of devices with their duty state.
            for (String key : (Set<String>) message.keySet()) {
                ArrayList<LinkedHashMap> devices = (ArrayList<LinkedHashMap>) message.get(key);

                for (LinkedHashMap eaDevice : devices) {
                    // Each state is stored under "<key>_<device_id>": key "7" with device 100
                    // gives "7_100".
                    bundle.putBoolean(key + "_" + eaDevice.get("device_id"), (Boolean) eaDevice.get("on_duty"));
                }
            }
            r.send(RESULTCODE_SUCCESS, bundle);
        } else {
            Log.w(TAG, "Could not fetch duty status data");
            if (response != null)
                bundle.putString(RESULT_RECEIVER_ERROR, (String) response.get("message"));
            r.send(RESULTCODE_ERROR, bundle);
        }
    }

    /*
    Gets the account agencies (operation get_account_agencies): decides whether the migration
    banner should be shown and collects the member names of the agencies.
    */
    private void getAgencyServiceData(ResultReceiver r) {
        Log.i(TAG, "Retrieving agency service data");
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("operation", "get_account_agencies"));
        Map<?, ?> response = sendRequest(params);

        boolean success = isSuccess(response);
        Bundle bundle = new Bundle();
        if (success) {
            //Set boolean to determine whether or not to show migration banner
            boolean showMigrationBanner = false;
            // The message is a list of account agencies, each with enabled features and members.
            List<Map<String, Object>> agencies = (List<Map<String, Object>>) response.get("message");
            Bundle memberNames = new Bundle();
            for (Map<String, Object> agencyObj : agencies) {
                //Determine if the device has been migrated in-app or not.
                List<String> enabledFeatures = (List<String>) agencyObj.get("enabledFeatures");
                // Either feature flag counts as the agency being migrated.
                boolean isDeviceMigrationEnabled = enabledFeatures.contains("InAppMigration");
                boolean isAdminMigrationOn = enabledFeatures.contains("AdminInAppMigration");
                boolean isMigrated = isDeviceMigrationEnabled || isAdminMigrationOn;

                DbDevice device = Active911Application.getModel().getDevice(Active911Application.getMyDeviceId());
                // This device counts as migrated when it is a vehicle or has a unit record; if it
                // is missing from the model, it does not.
                boolean isMyDeviceMigrated = (device != null && (device.is_vehicle || device.unit != null));

                // The first migrated agency with an unmigrated device turns the banner on and
                // stops the loop, so member names from that agency and any later ones are left
                // out.
                if (isMigrated && !isMyDeviceMigrated) {
                    showMigrationBanner = true;
                    break;
                }

                //Process agency member data:
                List<Map<String, Object>> members = (List<Map<String, Object>>) agencyObj.get("members");
                // Member ids map to names in a nested bundle, and a repeated id keeps the last
                // name.
                for (Map<String, Object> memberObj : members) {
                    String memberId = (String) memberObj.get("id");
                    String name = (String) memberObj.get("name");
                    memberNames.putString(memberId, name);
                }
            }

            //Update model
            Active911Singleton model = Active911Application.getModel();
            model.setShowMigrationBanner(showMigrationBanner);

            // The banner flag is stored even when there is no receiver, which is how callHome uses
            // this method.
            if (r != null) {
                bundle.putBundle(MEMBERS_EXTRA, memberNames);
                r.send(RESULTCODE_SUCCESS, bundle);
            }
        } else {
            // The fixed text is used when the response has no readable message.
            String error = "Could not retrieve agency service data";
            Log.e(TAG, "Could not retrieve agency service data");
            try {
                error = (String) response.get("message");
            } catch (Exception ex) { }

            if (r != null) {
                bundle.putString(RESULT_RECEIVER_ERROR, error);
                r.send(RESULTCODE_ERROR, bundle);
            }
        }
    }

    /*
    Gets the data of a specific agency (operation get_agency_data_by_id) and stores it
    without removing other agencies.
    */
    private void getAgencyDataById(Intent intent) {
        int agencyId = intent.getIntExtra(GET_AGENCY_DATA_BY_ID_AGENCY_EXTRA, 0);

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("operation", "get_agency_data_by_id"));
        params.add(new Pair<String, String>("agency_id", String.valueOf(agencyId)));

        Map<?, ?> response = sendRequest(params);
        if (isSuccess(response)) {
            Log.i(TAG, "Successfully fetched agency data");
            // The single agency object is wrapped in a list so that setAgencies can parse it.
            Map<?, ?> object = (Map<?, ?>) response.get("message");
            ArrayList<Map<String, Object>> agencyList = new ArrayList<>();
            agencyList.add((Map<String, Object>) object);
            // false stops setAgencies from deleting every other agency, since this response holds
            // only one.
            setAgencies(agencyList, false);
        } else {
            Log.i(TAG, "Could not fetch agency data by id");
        }
    }

    public static byte[] getResourcePostRequest(Active911Resource resource) {
        // Builds the same request that fetchResource sends, for a caller that posts it on its own.
        List<String> params = new ArrayList<>();

        List<Pair<String, String>> defaultParams = getDefaultParams();
        defaultParams.add(new Pair<String, String>("operation", "get_resource"));
        defaultParams.add(new Pair<>("resource_id", String.valueOf(resource.id)));

        for (Pair<String, String> item : defaultParams) {
            // Pairs are joined as key=value without URL encoding, and a null value becomes the
            // text "null". Credentials come first: api_key, device_id, device_key, then operation
            // and resource_id.
            params.add(item.first + "=" + item.second);
        }

        String postBody = TextUtils.join("&", params);
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return postBody.getBytes();
    }

    private static HttpURLConnection addParams(List<Pair<String, String>> params, HttpURLConnection urlConn) throws ProtocolException, UnsupportedEncodingException {
        //Adding parameters
        String paramStr = "";
        // Keys and values are URL-encoded as UTF-8. For example, "a b&c" becomes "a+b%26c". A pair
        // without a value (e.g. no push token yet) is left out.
        for (Pair pair : params) {
            // Null values are skipped, and the api_key pair is always present, so at least one
            // pair is written.
            if (pair.second == null) continue;
            paramStr = paramStr + URLEncoder.encode((String) pair.first, "utf-8") + "=" +
                    URLEncoder.encode((String) pair.second, "utf-8") + "&";
        }
        // Removes the trailing "&": "a=1&b=2&" becomes "a=1&b=2".
        paramStr = paramStr.substring(0, paramStr.length() - 1);

        // Enable reading and writing to the stream and set method
        urlConn.setDoInput(true);
        urlConn.setRequestMethod("POST");
        urlConn.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");
        urlConn.setRequestProperty("charset", "utf-8");
        // After URL encoding the text is pure ASCII, so its UTF-8 byte count equals its length: é
        // has become %C3%A9, six bytes.
        urlConn.setRequestProperty("Content-Length", Integer.toString(paramStr.getBytes("UTF-8").length));

        //Write params to output stream
        DataOutputStream wr;
        try {
            wr = new DataOutputStream(urlConn.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(wr, "UTF-8"));
            writer.write(paramStr);
            writer.flush();
            writer.close();
            wr.close();
        } catch (Exception e) {
            // A write failure is only logged; the connection is still returned, and the response
            // read decides the outcome.
            Log.e(TAG, "Error writing params for urlconnection: " + e.toString());
        }
        return urlConn;
    }

    private boolean isSuccess(Map<?, ?> response) {
        // A null map, meaning a failed request or an unparsed body, counts as failure.
        if (null == response) {
            Log.e(TAG, "Could not parse response from api as JSON");
        } else if (response.containsKey("result")) {
            // Only the exact text "success" passes; any other result, "error" included, is a
            // failure.
            return "success".equals((String) response.get("result"));
        } else {
            Log.e(TAG, "Response did not have any result field");
        }
        return false;
    }

    private Map<?, ?> parseJson(InputStream iStream) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        Map<?, ?> response = null;
        // The whole body is read before parsing, so a truncated response fails to parse and gives
        // null.
        try {
            StringBuilder responseString = new StringBuilder();
            BufferedReader r = new BufferedReader(new InputStreamReader(iStream));

            String line;
            // Line breaks are dropped when joining, which JSON allows, because a literal newline
            // can only sit between tokens.
            while ((line = r.readLine()) != null) {
                responseString.append(line);
            }
            // The top level must be a JSON object; an array or any other value fails and gives
            // null.
            response = mapper.readValue(responseString.toString(), Map.class);

        } catch (Exception e) {
            Log.e(TAG, "Exception while trying to build response map: " + e.toString());
        } finally {
            // The stream is closed on every path, so the caller does not have to close it.
            iStream.close();
        }
        return response;
    }

    private Active911Location parseLocation(HashMap<String, Object> map) {
        Active911Location active911Location;
        int locationId, agencyId;
        String name, description, color, iconFileName;
        float lat, lon;
        // The id, agency id and expiration must be JSON integers, because they are cast through
        // Integer.
        locationId = (int) map.get("id");
        agencyId = (int) map.get("agency_id");
        name = map.get("name").toString();
        description = map.get("description").toString();
        lat = Float.parseFloat(map.get("lat").toString());
        lon = Float.parseFloat(map.get("lon").toString());
        color = map.get("icon_color").toString();
        iconFileName = map.get("icon_filename").toString();

        List<Object> resourceMaps = (List<Object>) map.get("resources");

        ArrayList<Active911Resource> resources = new ArrayList<>();
        // The resources list must be present, even if empty; a null list throws.
        if (resourceMaps.size() > 0) {
            for (Object r : resourceMaps) {
                Active911Resource res = parseResource(r);
                resources.add(res);
            }
        }

        // An expiration of 0 or less is passed as null, meaning the location does not expire.
        long expirationStamp = (int) map.get("expiration");
        active911Location = new Active911Location(locationId, agencyId, name, description, lat, lon, color, iconFileName, resources,
                expirationStamp > 0 ? expirationStamp : null);

        return active911Location;
    }

    private ArrayList<Active911Location> parseLocations(List<Object> rawMap) {
        ArrayList<Active911Location> pointsOfInterest = new ArrayList<>();
        // The double cast lets the list be treated as a list of maps without copying it.
        for (HashMap<String, Object> map : (List<HashMap<String, Object>>) (Object) rawMap) {
            pointsOfInterest.add(parseLocation(map));
        }
        return pointsOfInterest;
    }

    private Active911Resource parseResource(Object rawMap) {
        HashMap<String, Object> resourceMap = (HashMap<String, Object>) rawMap;

        int id = (int) resourceMap.get("id");
        String extension = resourceMap.get("extension").toString();
        int size = (int) resourceMap.get("size");
        String name = resourceMap.get("title").toString();
        String details = resourceMap.get("details").toString();

        // The last constructor argument is given as "", where saveResource passes the local path.
        String title = "";
        Active911Resource resource = new Active911Resource(id, extension, size, name, details, title);

        return resource;
    }

    private Map<?, ?> sendRequest(List<Pair<String, String>> params) {
        // The credentials are appended to the caller's own list, so passing the same list twice
        // would repeat them.
        params.addAll(getDefaultParams());
        Map<?, ?> returnVal = null;
        HttpURLConnection urlConn = null;
        try {
            String apiEndpoint = getApiEndpoint();

            URL url = new URL(apiEndpoint);
            urlConn = (HttpURLConnection) url.openConnection();

            // Connect timeout & read timeout are only read, not changed
            urlConn.getConnectTimeout();
            urlConn.getReadTimeout();

            //Adding parameters
            urlConn = addParams(params, urlConn);

            //Receive and parse response
            InputStream in = null;
            in = new BufferedInputStream(urlConn.getInputStream());
            // parseJson closes the stream and gives null for a body that is not a JSON object.
            returnVal = parseJson(in);

            // The connection is closed on success here and again in finally; the second call does
            // nothing.
            urlConn.disconnect();
        } catch (UnknownHostException ex) {
            // Network failures are only logged by type, and each one leaves the return value null.
            Log.e(TAG, "Network error: Unable to resolve host (likely no internet connection): " + ex.toString());
        } catch (ConnectException ex) {
            Log.e(TAG, "Network error: Connection refused (likely no internet connection): " + ex.toString());
        } catch (SocketTimeoutException ex) {
            Log.e(TAG, "Network error: Connection timeout (likely poor internet connection): " + ex.toString());
        } catch (IOException ex) {
            Log.e(TAG, "Network I/O error: " + ex.toString());
        } catch (Exception ex) {
            Log.e(TAG, "Error trying to send api request: " + ex.toString());
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }

        // A null result covers every failure, so callers learn nothing more than null.
        if (null == returnVal) {
            Log.e(TAG, "Error trying to send api request: " + "Empty response");
        }

        return returnVal;
    }

    /* Opens the file at the given path, or else the given content URI. */
    private BufferedInputStream getInputStreamFrom(String filename, String fname) {
        BufferedInputStream in = null;
        // The path is tried first, and a failure there is silent so the URI can be tried.
        if (filename != null) {
            File f = new File(filename);
            try {
                in = new BufferedInputStream(new FileInputStream(f));
            } catch (Exception ex) {
            }
        }
        // The content URI is used only when there is no path or the path could not be opened.
        if (in == null && fname != null) {
            Uri uri = Uri.parse(fname);

            ContentResolver cr = mContext.getContentResolver();
            try {
                InputStream uriStream = cr.openInputStream(uri);
                in = new BufferedInputStream(uriStream);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Null when neither source could be opened; callers must handle that, and they must close
        // the stream.
        return in;
    }
}
