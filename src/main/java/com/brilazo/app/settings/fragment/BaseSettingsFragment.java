/*
 * Shared base for the settings screens. It holds the preference key names, plus one static change
 * listener that checks a change and rewrites the preference's summary from its value.
 * bindPreferenceSummaryToValue attaches that listener and fires it once with the stored value, so
 * the summary is right before the user touches anything. On each resume, if the app is not logged
 * in as a user but a device user UUID is stored, the fragment queues a Get User request;
 * UserReceiver then puts a tappable login banner in the error_banner container. Otherwise any
 * login banner is removed, and expiring-token and migration checks are handed to BannerUtil.
 */
package com.brilazo.app.settings.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.api.Active911ApiService;
import com.brilazo.app.shared.Active911Activity;
import com.brilazo.app.shared.Active911Application;
import com.brilazo.app.shared.FeedbackBannerFragment;
import com.brilazo.app.shared.LoginBannerDialogBuilder;
import com.brilazo.app.util.BannerUtil;

public abstract class BaseSettingsFragment extends PreferenceFragmentCompat {
    protected static final String TAG = "SettingsFragment";
    /**
     * These are keys into the default SharedPreferences and the preference XML; renaming one
     * leaves the value already stored under the old key unread on installed devices.
     */
    public static final String PROPERTY_AUTO_OPEN_MODE = "auto_open_mode";
    public static final String PROPERTY_OPEN_MAP_ELEMENT_SIZE = "active911_open_map_element_size";
    public static final String PROPERTY_SCALE_FACTOR = "scale_factor";
    public static final String PROPERTY_PERSONNEL_SCALE_FACTOR = "personnel_scale_factor";
    public static final String PROPERTY_UNIT_SCALE_FACTOR = "unit_scale_factor";
    public static final String PROPERTY_MARKER_SCALE_FACTOR = "marker_scale_factor";
    public static final String PROPERTY_REG_ID = "active911_registration_id";
    public static final String PROPERTY_APP_VERSION_NAME = "active911_app_version_name";
    public static final String PROPERTY_MINIMUM_ALERT_TIMESTAMP = "min_alert_timestamp";
    public static final String PROPERTY_MINIMUM_ALERT_MESSAGE_ID = "min_alert_message_id";
    public static final String PROPERTY_AGENCY_IDS_ORDER = "agency_ids_order";
    public static final String PROPERTY_AGENCIES_ORDER = "agencies_order";
    public static final String PROPERTY_CONNECTED = "active911_connected";
    public static final String PROPERTY_RINGTONE_PREFERENCE = "ringtone_preference";
    public static final String PROPERTY_VIBRATE_PATTERN = "vibrate_pattern";
    public static final String PROPERTY_NAPSG_ICONS_ENABLED = "napsg_icons_enabled";
    public static final String PROPERTY_ALERT_SCREEN_TIMEOUT = "alert_screen_timeout";
    public static final String PROPERTY_STAFFING_LINK = "active911_staffing_link";
    public static final String PROPERTY_ENVIRONMENT_PREFIX = "environment_prefix";
    public static final String PROPERTY_COMMS_DEV_ENVIRONMENT_PREFIX = "activecomms_dev_environment_prefix";
    public static final String PROPERTY_GO_TO_ACTIVECOMMS_SETTINGS = "go_to_activecomms_settings";
    public static final String PROPERTY_CHAT_NOTIFICATIONS = "chat_notifications";
    public static final String PROPERTY_OPEN_ADVANCED = "active911_open_advanced";
    public static final String PROPERTY_CHAT_READ_TIME = "chat_previous_read_time";
    public static final String PROPERTY_AUTO_DIM = "active911_auto_dim";
    public static final String PROPERTY_ALERT_RETENTION = "alert_retention";
    public static final String PROPERTY_ZOOM_WINDOW = "zoom_window";
    public static final String PROPERTY_FINISHED_REREGISTERING = "finished_reregistering_device";
    public static final String PROPERTY_DEVICE_CONTINUOUS_REPAGING = "device_continuous_repaging";
    public static final String PROPERTY_HARDWARE_ID = "hardware_id";
    public static final String PROPERTY_LAST_CALL_HOME = "last_call_home";
    public static final String PROPERTY_APP_THEME = "active911_app_theme";
    public static final String PROPERTY_RESPONDERS_FRAGMENT_SORT_TYPE = "responders_fragment_sort_order";
    public static final String PROPERTY_DONT_SHOW_OFF_DUTY_AVAILABLE_ON = "dont_show_off_duty_available_on";
    public static final String PROPERTY_DONT_SHOW_ENABLE_BG_GPS = "dont_show_enable_bg_gps";
    public static final String PROPERTY_DONT_SHOW_AUTO_ENABLE_GPS = "dont_show_auto_enable_gps";
    public static final String PROPERTY_DISTANCE_UNIT = "distance_unit";
    public static final String PROPERTY_USER_ID = "user_id";

    public static final String PROPERTY_CONTINUOUS_REPAGING = "continuous_repaging";
    public static final String PROPERTY_UNIT_LSL = "unit_lsl";
    public static final String PROPERTY_UNIT_SERVICE_STATUS = "unit_service_status";
    public static final String PROPERTY_AUTH_TOKEN = "auth_token";
    public static final String PROPERTY_USER_IN_AGENCY = "user_in_agency";
    public static final String PROPERTY_USER_EMAIL = "user_email";
    public static final String PROPERTY_USER_PHONE = "user_phone";
    public static final String PROPERTY_FAVORITE_CHATROOMS = "favorite_chatrooms";
    public static final String PROPERTY_LOG_OUT = "log_out";
    public static final String PROPERTY_SCANNER_RADIO_URI = "scanner_radio_uri";
    public static final String PROPERTY_SCANNER_RADIO_DESCRIPTION = "scanner_radio_description";
    public static final String PROPERTY_SCANNER_RADIO_EXTRAS = "scanner_radio_extras";
    public static final String PROPERTY_CAN_USE_COMMS = "can_use_comms";
    public static final String PROPERTY_BG_LOCATION_TRACKING = "bg_location_tracking";         // Background Location Tracking
    public static final String PROPERTY_FG_LOCATION_TRACKING = "fg_location_tracking";         // Foreground Location Tracking
    public static final String PROPERTY_DEVICE_CODE = "active911_device_id";
    public static final String PROPERTY_DEVICE_USER_UUID = "device_user_uuid";
    public static final String PROPERTY_LOGGED_IN_USER_UUID = "logged_in_user_uuid";
    public static final String PROPERTY_ROUTING_MODE = "routing_mode";
    public static final String PROPERTY_DEVICE_EMAIL = "device_email";
    public static final String PROPERTY_PAGEGROUP_CONTINUOUS_REPAGING = "pagegroup_continuous_repaging";
    public static final String PROPERTY_OVERRIDE_SILENT = "override_silent";
    public static final String PROPERTY_DEVICE_OVERRIDE_SILENT = "device_override_silent";
    public static final String PROPERTY_DUTY_STATUS = "duty_status";                     // current duty status
    public static final String PROPERTY_ASSIGNMENT = "assignment";                       // current responder assignment

    private static ApiErrorReceiver errorReceiver;

    /**
     * Static, so every settings fragment shares one listener instance; it is null until the first
     * onCreate, and bindPreferenceSummaryToValue calls it directly, so binding must not happen
     * before then.
     */
    private static Preference.OnPreferenceChangeListener mPreferenceSummaryListener;

    /**
     * Fragment tag given to the login banner, so checkForUnauthenticatedUser can find it by this
     * tag and remove it.
     */
    private final String LOGIN_BANNER = "login_banner";
    private LoginBannerDialogBuilder loginBannerDialogBuilder;
    /**
     * Filled by UserReceiver from a code-0 reply and handed to the login dialog; it stays empty
     * until such a reply arrives.
     */
    private String loginEmail = "";

    /**
     * Accepts the change by returning true, except for a value that is forced back while off-duty
     * availability is on; it only adjusts what the preference displays.
     */
    public static class BasePreferenceChangeListener implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // Runs before the checks below, so the checkbox and summary already show the forced
            // value even when the change is then refused.
            updatePreference(preference, value);

            // A value that updatePreference forced back while off-duty availability is on is not
            // stored over the forced one.
            if (Active911Application.offDutyAvailable()) {
                String key = preference.getKey();
                // Example: with off-duty availability on, unticking foreground tracking returns
                // false, so the stored true stays; updatePreference has already re-ticked the box.
                if (PROPERTY_FG_LOCATION_TRACKING.equals(key) && Boolean.FALSE.equals(value)) {
                    return false;
                }
                // Choosing "off" for background tracking is refused; updatePreference has already
                // switched the list to battery_saving.
                if (PROPERTY_BG_LOCATION_TRACKING.equals(key) && "off".equals(value.toString())) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Public and static, so it can be called without a listener instance. It picks a branch by
         * preference type first, then by key. The value must be non-null, since toString is called
         * on it at once, and for a CheckBoxPreference it must be a Boolean.
         */
        public static void updatePreference(Preference preference, Object value) {
            String stringValue = value.toString();

            if (preference instanceof CheckBoxPreference) {
                // This branch covers every checkbox, not only foreground tracking; the key check
                // below limits the forcing to that one key.
                CheckBoxPreference fgLocationTrackingPref = (CheckBoxPreference) preference;

                if (preference.getKey().equals(PROPERTY_FG_LOCATION_TRACKING)) {
                    // Foreground location tracking stays checked while off duty
                    // availability is enabled.
                    boolean gpsIndicatorValue = (boolean) value;

                    // Truth table: true stays true; false becomes true while off-duty availability
                    // is on, and otherwise stays false.
                    if (gpsIndicatorValue || Active911Application.offDutyAvailable()) {
                        value = true;
                    } else {
                        value = false;
                    }
                }

                // Checkboxes get their checked state set here and no summary.
                boolean checked = (boolean) value;
                fgLocationTrackingPref.setChecked(checked);
            } else if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                int index = listPreference.findIndexOfValue(stringValue);

                String key = preference.getKey();

                // While off-duty availability is on, background tracking is held at battery_saving
                // instead of off; both the summary index and the list value are switched.
                if (key != null && key.equals(PROPERTY_BG_LOCATION_TRACKING)) {
                    if (Active911Application.offDutyAvailable() && stringValue.equals("off")) {
                        index = listPreference.findIndexOfValue("battery_saving");
                        // setValue stores battery_saving itself, which is why onPreferenceChange
                        // can return false for "off" without losing the forced value.
                        listPreference.setValue("battery_saving");
                    }
                }

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);
            } else if (preference.getKey().contains(PROPERTY_RINGTONE_PREFERENCE)) {
                // For ringtone preferences, look up the correct display value
                // using RingtoneManager.
                if (TextUtils.isEmpty(stringValue)) {
                    // Empty values correspond to 'silent' (no ringtone).
                    preference.setSummary(R.string.pref_ringtone_silent);
                } else {
                    // getRingtone gives null when no ringtone can be obtained for the URI; that
                    // case is handled below.
                    Ringtone ringtone = RingtoneManager.getRingtone(
                            preference.getContext(), Uri.parse(stringValue));

                    if (ringtone == null) {
                        // Clear the summary if there was a lookup error.
                        preference.setSummary(null);
                    } else {
                        // Set the summary to reflect the new ringtone display
                        // name.
                        String name = ringtone.getTitle(preference.getContext());
                        preference.setSummary(name);
                    }
                }
            } else if (preference.getKey().equals(PROPERTY_DEVICE_CODE)) {
                // An empty device code shows a prompt string instead of a masked value.
                if (stringValue.equals("")) {
                    preference.setSummary(Active911Application.getInstance().getString(R.string.pref_device_id_empty_message));
                } else {
                    // Every character is masked: the regex "." matches any character except a line
                    // terminator, so a six-character code shows as six bullets.
                    preference.setSummary(stringValue.replaceAll(".", "\u2022"));
                }
            } else if (preference.getKey().equals(PROPERTY_AUTO_DIM)) {
                // Leave summary blank
            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
        }
    }

    /**
     * Does nothing for null, so a findPreference result can be passed straight in. A
     * CheckBoxPreference is read as a boolean with default false. Every other type is read as a
     * string with default "", so any other preference must store a string under its key, or
     * getString throws ClassCastException.
     */
    public static void bindPreferenceSummaryToValue(Preference preference) {
        if (preference == null) {
            return;
        }

        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(mPreferenceSummaryListener);

        // Trigger the listener immediately with the preference's
        // current value.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(preference.getContext());

        if (preference instanceof CheckBoxPreference) {
            boolean currentValue = sharedPreferences.getBoolean(preference.getKey(),false);
            // The listener is called directly and its boolean result is ignored, so even a value
            // it would refuse still drives the display update.
            mPreferenceSummaryListener.onPreferenceChange(preference, currentValue);
        } else {
            String currentValue = sharedPreferences.getString(preference.getKey(), "");
            mPreferenceSummaryListener.onPreferenceChange(preference, currentValue);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created on the first onCreate of any settings fragment and then reused by all of them,
        // because the field is static.
        if (mPreferenceSummaryListener == null) {
            mPreferenceSummaryListener = new BasePreferenceChangeListener();
        }
    }

    /**
     * Adds nothing here; ContinuousRepageSettingsFragment, for one, builds its preferences in
     * onCreate instead.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    public void checkMigrationBanner() {
        BannerUtil.checkMigrationBanner(this);
    }

    /**
     * Has two outcomes. When not logged in as a user but a device user UUID is stored, a Get User
     * request is queued and UserReceiver later shows the banner. Otherwise any banner tagged
     * LOGIN_BANNER is removed. The cast needs the host activity to be an Active911Activity.
     */
    public void checkForUnauthenticatedUser() {
        Active911Activity activity = (Active911Activity)this.getActivity();

        if (activity == null) {
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
        String userUuid = preferences.getString(PROPERTY_DEVICE_USER_UUID, "");

        // Example: loggedInAsUser false with a stored UUID queues the request; an empty UUID takes
        // the removal branch even when not logged in.
        if (!Active911Application.loggedInAsUser() && !userUuid.equals("")) {
            Intent intent = new Intent(Active911Application.getInstance(), Active911ApiService.class);
            intent.putExtra("Active911ApiServiceAction", "Get User");
            intent.putExtra("user uuid", userUuid);
            // new Handler() binds to the calling thread's looper, which from onResume is the main
            // thread, so UserReceiver's result runs there and may change fragments.
            intent.putExtra("Result Receiver", new UserReceiver(new Handler()));
            Active911ApiService.enqueueWork(intent);
        } else {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();

            Fragment fragment = fragmentManager.findFragmentByTag(LOGIN_BANNER);

            if (fragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Removal runs on every resume that takes this branch, so a banner from an earlier
                // logged-out state goes away after login.
                transaction.remove(fragment);
                transaction.commit();
            }
        }
    }

    /**
     * Shows an error banner with the service's message for result code 2 and ignores every other
     * code.
     */
    public class ApiErrorReceiver extends ResultReceiver {
        private ApiErrorReceiver(Handler handler) {
            super(handler);
        }

        private void showErrorMessage(String errorMessage) {
            FragmentManager fragmentManager = BaseSettingsFragment.this.getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // replace swaps out whatever fragment sits in error_banner, login banner included;
            // this one is added with no tag.
            transaction.replace(
                    R.id.error_banner,
                    FeedbackBannerFragment.newInstance(FeedbackBannerFragment.BannerType.ERROR, errorMessage, 10000),
                    null);
            transaction.commit();
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == 2) {
                String errorMessage = resultData.getString("message");
                showErrorMessage(errorMessage);
            }
        }
    }

    /**
     * Acts only on result code 0. It stores the user's email and, if the fragment is still
     * attached and visible and its screen not left, shows the login banner.
     */
    public class UserReceiver extends ResultReceiver {
        public UserReceiver(Handler handler) {
            super(handler);
        }

        public void onReceiveResult(int resultCode, Bundle result) {
            if (resultCode != 0) {
                return;
            }

            // Saved before the attachment checks, so loginEmail holds the latest reply even when
            // no banner is shown.
            loginEmail = result.getString("email");

            Active911Activity activity = (Active911Activity)getActivity();

            boolean visible = BaseSettingsFragment.this.isVisible();

            // A screen the user has left (its state saved) takes no fragment transaction.
            if ((activity == null) || !visible || activity.getSupportFragmentManager().isStateSaved()) {
                return;
            }

            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            String bannerText = BaseSettingsFragment.this.getString(R.string.log_in_with_email_and_password);
            FeedbackBannerFragment feedbackBannerFragment = FeedbackBannerFragment
                    .newInstance(FeedbackBannerFragment.BannerType.ERROR,
                            bannerText,
                            0,
                            false,
                            true,
                            BaseSettingsFragment.this.getString(R.string.tap_here));

            // A tap on the banner opens the login dialog built in onLoginBannerClicked.
            feedbackBannerFragment.setOnClickListener((v) -> {
                onLoginBannerClicked();
            });

            // Tagged LOGIN_BANNER so checkForUnauthenticatedUser can find and remove it on a later
            // resume.
            transaction.replace(
                    R.id.error_banner,
                    feedbackBannerFragment,
                    LOGIN_BANNER);
            transaction.commit();
        }
    }

    /**
     * Each tap builds a new builder and replaces the field. The builder is kept in a field because
     * the confirm callback calls back into it to run launchLoginUser; the cancel callback does
     * nothing.
     */
    public void onLoginBannerClicked() {
        loginBannerDialogBuilder = new LoginBannerDialogBuilder(this)
                .setText(getString(R.string.verify_credentials), getString(R.string.prompt_login))
                .setButtons(getString(R.string.confirm), getString(R.string.cancel))
                .setCallbacks(
                        (dialog, which) -> this.loginBannerDialogBuilder.launchLoginUser(dialog, which),
                        (dialog, which) -> { });
        // This is still the empty string if no code-0 user reply has arrived yet.
        loginBannerDialogBuilder.setLoginEmail(loginEmail);
        loginBannerDialogBuilder.displayLoginBanner();
    }

    public void checkForExpiringUserToken() {
        BannerUtil.checkForExpiringUserToken(this, 30);
    }

    @Override
    public void onResume() {
        super.onResume();
        // All three banner checks run every time the screen returns to the foreground, so the
        // banners follow changes made while the user was away.
        checkForUnauthenticatedUser();
        checkForExpiringUserToken();
        checkMigrationBanner();
    }

    public void resetSettingsView() {
        Activity activity = this.getActivity();

        if (activity == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), MainActivity.class);
        // NEW_TASK with CLEAR_TASK clears the current task before MainActivity starts, so the
        // settings screens are rebuilt from scratch instead of being reused.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Marks the relaunch so that the settings screen is shown on launch.
        intent.putExtra(Active911Activity.EXTRA_SHOW_SETTINGS_ON_LAUNCH, true);
        startActivity(intent);
    }
}
