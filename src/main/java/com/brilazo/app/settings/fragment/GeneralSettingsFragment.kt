/*
 * Builds the general settings screen and keeps it in step with stored values and server replies.
 * Static rows come from an XML resource, and one group of per-agency rows is built in code for
 * each agency. Edits to persisted keys reach the inner SettingsListener, which is registered on
 * the default SharedPreferences only between onResume and onPause. The per-agency rows are not
 * persisted; each carries its own change listener that saves a rebuilt DbAgency to the model and
 * queues a request on the API service. Server replies come back through ResultReceiver callbacks,
 * which move to the UI thread and check that the fragment is still attached. The
 * lastKnownDeviceCode and newDeviceCode fields are shared by the device ID and connection status
 * branches so that an entered code can be accepted or rolled back.
 */
package com.brilazo.app.settings.fragment

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.ResultReceiver
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.CheckBoxPreference
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceScreen

import com.pelvivio.nyota.ActiveCommsModule
import com.brilazo.app.MainActivity
import com.brilazo.app.R
import com.brilazo.app.api.Active911ApiService
import com.brilazo.app.fcm.NotificationUtils
import com.brilazo.app.map.ForegroundLocationService
import com.brilazo.app.map.fragment.MapFragmentMenuItemClickListener
import com.brilazo.app.model.Active911PubSub
import com.brilazo.app.model.Active911Singleton
import com.brilazo.app.model.type.DbAgency
import com.brilazo.app.model.type.DbDevice
import com.brilazo.app.mvvm.helper.UrlHelper
import com.brilazo.app.mvvm.ui.banner.BannerFragment
import com.brilazo.app.settings.AgencyPreferencesGroup
import com.brilazo.app.settings.DescribedListPreference
import com.brilazo.app.settings.EditHiddenTextPreference
import com.brilazo.app.shared.Active911Application
import com.brilazo.app.util.PermissionUtil
import com.brilazo.app.util.TimerUtil

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Also listens for device events from the model's pub-sub while resumed. Each published batch,
 * whatever it holds, only runs updateUnitSettings, so the unit-only rows are removed once the
 * device has no unit.
 */
class GeneralSettingsFragment : BaseSettingsFragment(), Active911PubSub.Listener<DbDevice> {
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause.
     * bindConnectionPreference also writes into it, so onCreate must run before
     * setupSimplePreferencesScreen.
     */
    protected lateinit var mListener: SettingsListener
    /**
     * The device code the server last confirmed. It is loaded from storage in onCreateView and
     * moves to newDeviceCode only when the connection status becomes the connected-true string.
     * Every rollback writes this value back.
     */
    private var lastKnownDeviceCode: String = ""
    /**
     * The latest code seen in the device ID key, which may not be confirmed yet. The connection
     * status branch compares it with lastKnownDeviceCode to tell a pending or failed entry from an
     * accepted one.
     */
    private var newDeviceCode: String = ""
    private lateinit var mModel: Active911Singleton
    private lateinit var foregroundLocationService: ForegroundLocationService
    /**
     * Null until onCreate sets it to false. The listener tests != true, so null and false both let
     * device ID changes through. logoutOnClick sets it to true so that the ID writes made during
     * logout are ignored, and nothing in this class sets it back to false.
     */
    private var logoutInProgress: Boolean? = null

    /**
     * These flags are set only by the device options fetch callback in
     * setupSimplePreferencesScreen. The finished_reregistering_device branch enables the device
     * checkboxes only when the flags are set, and the fetch callback enables them only when that
     * key is already true, so whichever event comes second enables them.
     */
    private var deviceRepageSettingFetched = false
    private var deviceOverrideSilentSettingFetched = false

    /**
     * Looked up in setupSimplePreferencesScreen. While it is still null, updateAutoOpenSetting
     * returns at once.
     */
    private var autoOpenPreference: ListPreference? = null

    /**
     * Sends each changed key to its own branch and ignores keys it does not test. Branches that
     * act on a server reply or a background write move to the UI thread before touching
     * preferences.
     */
    inner class SettingsListener : SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Maps keys to rows whose summary follows a stored string. Only bindConnectionPreference
         * adds to it, using the connection status key, and the status branch reads it with !!, so
         * that binding must happen before any status change arrives.
         */
        private val preferences = HashMap<String, Preference>()

        override fun onSharedPreferenceChanged(
            sharedPreferences: SharedPreferences,
            key: String?
        ) {
            // Handles device ID edits. During logout, logoutOnClick rewrites the ID, and this
            // guard stops those writes from opening dialogs or registering.
            if (key == "active911_device_id" && logoutInProgress != true) {
                newDeviceCode = sharedPreferences.getString(key, "") ?: ""
                // An emptied field is a request to unregister. The stored ID is restored whichever
                // button is pressed, and only the positive button unregisters.
                if (newDeviceCode == "") {
                    // Unregister
                    val activity = this@GeneralSettingsFragment.activity ?: return

                    // The dialog cannot be cancelled, so a button must be pressed and the ID is
                    // always restored. Writing a non-empty lastKnownDeviceCode back re-enters this
                    // method; newDeviceCode then equals lastKnownDeviceCode, so neither the empty
                    // branch nor the changed branch runs again.
                    AlertDialog.Builder(activity)
                        .setTitle(R.string.unregister)
                        .setMessage(R.string.confirm_unregister)
                        .setCancelable(false)
                        .setPositiveButton(
                            R.string.okay
                        ) { dialogInterface, id ->
                            sharedPreferences
                                .edit()
                                .putString(
                                    "active911_device_id",
                                    lastKnownDeviceCode
                                )
                                .apply()
                            // Runs after the restore, so the stored ID still holds the old code
                            // when unregistering starts.
                            mModel.unregister()
                        }
                        .setNegativeButton(
                            R.string.cancel
                        ) { dialogInterface, id ->
                            sharedPreferences
                                .edit()
                                .putString(
                                    "active911_device_id",
                                    lastKnownDeviceCode
                                )
                                .apply()

                            // The row keeps its own text, so it is reset as well. The summary
                            // masks every character; for example, '123-ABCD' shows as eight
                            // bullets.
                            val editText = findPreference<EditHiddenTextPreference>("active911_device_id")
                            if (editText != null) {
                                editText.setText(lastKnownDeviceCode)
                                editText.summary = lastKnownDeviceCode.replace(".".toRegex(), "\u2022")
                            }
                        }
                        .show()
                } else if (newDeviceCode != lastKnownDeviceCode) {
                    // Accepts digits, an optional hyphen, then four to six letters. For example,
                    // '123abcd' and '123-ABCD' match, while '123-AB', 'ABCD-123' and the empty
                    // string do not.
                    val pattern: Pattern = Pattern.compile("^(\\d+)-?([a-zA-Z]{4,6})$")
                    val matcher: Matcher = pattern.matcher(newDeviceCode)
                    // A bad format brings up a warning. Until it is dismissed, storage still holds
                    // the rejected text; OK then restores the last confirmed code in storage and
                    // in the row.
                    if (!matcher.matches()) {
                        val activity = this@GeneralSettingsFragment.activity ?: return

                        @StringRes val errorMsgId = R.string.error_invalid_device_code_format
                        val errorMsg: String = this@GeneralSettingsFragment.getString(errorMsgId)
                        val builder = AlertDialog.Builder(activity)
                        builder.setMessage(errorMsg).setTitle(R.string.warning)
                        builder.setPositiveButton(android.R.string.ok) { dialog, which ->
                            sharedPreferences
                                .edit()
                                .putString(
                                    "active911_device_id",
                                    lastKnownDeviceCode
                                )
                                .apply()
                            val editText = findPreference<EditTextPreference>("active911_device_id")
                            editText?.setText(lastKnownDeviceCode)
                        }
                        builder.create().show()
                    } else {
                        // The canonical form is the digits, a hyphen, then the letters in upper
                        // case. Trace: '123abcd' becomes '123-ABCD'. Storing it fires the listener
                        // with '123-ABCD', which formats to itself, so that second pass registers.
                        val formattedDeviceCode =
                            matcher.group(1) + "-" + matcher.group(2).uppercase(Locale.getDefault())
                        // Writing the canonical form means storage, the row and the register call
                        // all see one spelling of the code.
                        sharedPreferences
                            .edit()
                            .putString("active911_device_id", formattedDeviceCode)
                            .apply()
                        // A formatted ID other than the one entered fires this listener again
                        // from apply(), and that call registers it: one change, one register.
                        if (formattedDeviceCode == matcher.group(0)) Active911Application.getInstance().register(sharedPreferences)
                        // The row shows the canonical form. lastKnownDeviceCode is not changed
                        // here; it moves only when the connection status reports success.
                        val editText = findPreference<EditTextPreference>("active911_device_id")
                        if (editText != null) {
                            editText.setText(formattedDeviceCode)
                        }
                    }
                }
            } else if (key == "device_user_uuid") {
                // A change of the user UUID re-runs the two checks that come from
                // BaseSettingsFragment.
                checkForUnauthenticatedUser()
                checkMigrationBanner()
            } else if (key == "active911_connected") {
                // The status may be written from background work, so the summary and any dialog
                // are applied on the UI thread.
                val activity = this@GeneralSettingsFragment.activity ?: return
                activity.runOnUiThread {
                    // The fragment may have detached while the status was being written.
                    if (isAdded && this@GeneralSettingsFragment.activity != null) {
                        // A missing value reads as the connected-false string. While the status is
                        // the working string, a request is still running, so nothing is decided.
                        val connectedText = sharedPreferences.getString(key, getString(R.string.pref_val_connected_false)) ?: ""
                        val preference = preferences[key]
                        preference!!.summary = connectedText
                        if (connectedText != getString(R.string.pref_val_connected_working)) {
                            // Success confirms the pending code.
                            if (connectedText == getString(R.string.pref_val_connected_true)) {
                                lastKnownDeviceCode = newDeviceCode
                            }

                            // A rollback needs a non-empty pending code that differs from the
                            // confirmed code, and the false status. For example, confirmed
                            // '1-ABCD', pending '2-WXYZ' and status false revert to '1-ABCD'.
                            if (newDeviceCode != ""
                                && lastKnownDeviceCode != newDeviceCode
                                && connectedText == getString(R.string.pref_val_connected_false)
                            ) {
                                // The server did not respond correctly to the new entered device code, revert it.
                                newDeviceCode = lastKnownDeviceCode
                                // When the old code is non-empty, this write re-enters the device
                                // ID branch, where newDeviceCode already equals that code, so
                                // nothing happens there.
                                sharedPreferences
                                    .edit()
                                    .putString(
                                        "active911_device_id",
                                        lastKnownDeviceCode
                                    )
                                    .apply()

                                @StringRes val errorMsgId =
                                    R.string.error_invalid_device_code
                                val builder = AlertDialog.Builder(
                                    activity
                                )
                                // Connectivity is checked when the dialog is built, and decides
                                // between the network message and the invalid code message.
                                if (!Active911Application.getInstance()
                                        .isNetworkAvailable
                                ) {
                                    builder.setMessage(
                                        R.string.error_network_connection
                                    ).setTitle(R.string.warning)
                                } else {
                                    builder.setMessage(
                                        errorMsgId
                                    ).setTitle(R.string.warning)
                                }
                                // OK stores the connected-true status. That re-enters the status
                                // branch, which copies newDeviceCode (now the old code) into
                                // lastKnownDeviceCode. The activity is then recreated.
                                builder.setPositiveButton(
                                    android.R.string.ok
                                ) { dialog, which ->
                                    sharedPreferences
                                        .edit()
                                        .putString(
                                            "active911_connected",
                                            this@GeneralSettingsFragment
                                                .getString(
                                                    R.string.pref_val_connected_true
                                                )
                                        )
                                        .apply()
                                    // Recreating the activity rebuilds this screen from the stored
                                    // values.
                                    activity.recreate()
                                }
                                builder.create().show()
                            }
                        }
                    }
                }
            } else if (key == "alert_retention") {
                // Any change of the retention setting clears the model's cache.
                Active911Application.getModel().resetCache()
            } else if (key == "device_continuous_repaging") {
                // The checkbox stays disabled until the reply is handled, so it cannot be toggled
                // again while this change is in flight.
                val device_continuous_repage = findPreference<CheckBoxPreference>("device_continuous_repaging")
                if (device_continuous_repage != null) {
                    device_continuous_repage.setEnabled(false)
                }

                // Queues a device option change carrying the new stored boolean; a missing value
                // is sent as true.
                val intent =
                    Intent(Active911Application.getInstance(), Active911ApiService::class.java)
                intent.putExtra(
                    "Active911ApiServiceAction",
                    "Change Device Option"
                )
                intent.putExtra("Device Option Extra", "continuous_repage_v2")
                intent.putExtra(
                    "Device Setting Extra",
                    sharedPreferences.getBoolean(key, true)
                )
                // The receiver has no handler, so onReceiveResult runs on whatever thread sends
                // the result; that is why runOnUiThread follows. The result code and data are not
                // read, so every reply leads to the same rebuild.
                intent.putExtra(
                    "Result Receiver",
                    object : ResultReceiver(null) {
                        public override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                            // The agencies and the screen's child count are read once, before any
                            // group is rebuilt.
                            val agencies = mModel.agencies
                            val preferenceScreen = preferenceScreen
                            val preferenceCount = preferenceScreen.preferenceCount

                            val activity = this@GeneralSettingsFragment.activity ?: return

                            activity.runOnUiThread {
                                if (isAdded && this@GeneralSettingsFragment.activity != null) {
                                    // Rebuilds every agency's group so its repage rows appear or
                                    // disappear with the device setting, which
                                    // createPreferencesForAgency reads from storage.
                                    for (i in 0..<agencies.size()) {
                                        val agency = agencies.valueAt(i)
                                        // True only when the device setting is on, the agency has
                                        // no repage value of its own and the agency-wide flag is
                                        // off. For example, device on, agency value null and
                                        // agency-wide false give true before the pagegroup check.
                                        var nonePagegroupRepageEnabled = sharedPreferences.getBoolean(key, false)
                                                                            && agency.continuous_repaging_enabled == null
                                                                            && !agency.continuous_repaging_for_agencywide_enabled

                                        // If any pagegroup already has repaging on, the default is
                                        // not applied, so agencies set per pagegroup are left
                                        // alone.
                                        if(nonePagegroupRepageEnabled) {
                                            for (pagegroup in Active911Application.getModel().getPagegroups(agency)) {
                                                if (pagegroup.continuous_repaging_enabled) {
                                                    nonePagegroupRepageEnabled = false
                                                    break
                                                }
                                            }
                                        }

                                        // Each agency is rebuilt before its default is applied, so
                                        // the list searched for below is the new one.
                                        createPreferencesForAgency(
                                            preferenceScreen,
                                            agency
                                        )

                                        // When nothing is set at any level, the agency list is
                                        // switched to 'true' through its own change listener. The
                                        // model and the server are then updated exactly as if the
                                        // user had chosen that entry.
                                        if(nonePagegroupRepageEnabled) {
                                            for (i in 0..<preferenceCount) {
                                                val preference = preferenceScreen.getPreference(i)
                                                if (preference is AgencyPreferencesGroup) {
                                                    if (preference.agencyId == agency.id
                                                        && preference.preferenceCount > 0
                                                    ) {
                                                        // Relies on the repage list being the group's first
                                                        // child. The key check covers groups built without
                                                        // the repage section.
                                                        val agencyRepagePreference =
                                                            preference.getPreference(0)
                                                        val repagePreferenceKey =
                                                            agencyRepagePreference.getKey()
                                                        if (repagePreferenceKey != null
                                                            && repagePreferenceKey == "${agency.id}_continuous_repaging"
                                                        ) {
                                                            val preferenceChangeListener =
                                                                agencyRepagePreference.getOnPreferenceChangeListener()
                                                            // Passes the String 'true' to match the list's entry
                                                            // values; the listener turns it into Boolean true.
                                                            preferenceChangeListener?.onPreferenceChange(
                                                                agencyRepagePreference,
                                                                "true"
                                                            )

                                                            (agencyRepagePreference as ListPreference).setValue(
                                                                "true"
                                                            )
                                                        }
                                                        // Only one group per agency is expected, so the scan
                                                        // stops at the first match.
                                                        break
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // The checkbox is enabled again whether or not the reply
                                    // reported success.
                                    if (device_continuous_repage != null) {
                                        device_continuous_repage.setEnabled(true)
                                    }
                                }
                            }
                        }
                    }
                )

                // The work is queued, and this method returns before the reply arrives.
                Active911ApiService.enqueueWork(intent)
            } else if (key == "device_override_silent") {
                // Same flow as the repage branch: disable the checkbox, queue the device option
                // change, rebuild every agency group when the reply arrives, then enable it again.
                val device_override_silent = findPreference<CheckBoxPreference>("device_override_silent")
                if (device_override_silent != null) {
                    device_override_silent.setEnabled(false)
                }

                val intent =
                    Intent(Active911Application.getInstance(), Active911ApiService::class.java)
                intent.putExtra(
                    "Active911ApiServiceAction",
                    "Change Device Option"
                )
                intent.putExtra("Device Option Extra", "override_silent_v2")
                intent.putExtra(
                    "Device Setting Extra",
                    sharedPreferences.getBoolean(key, true)
                )
                intent.putExtra(
                    "Result Receiver",
                    object : ResultReceiver(null) {
                        public override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                            val agencies = mModel.agencies
                            val preferenceScreen = preferenceScreen
                            val preferenceCount = preferenceScreen.preferenceCount

                            val activity = this@GeneralSettingsFragment.activity ?: return

                            activity.runOnUiThread {
                                if (isAdded && this@GeneralSettingsFragment.activity != null) {
                                    for (i in 0..<agencies.size()) {
                                        val agency = agencies.valueAt(i)
                                        // Only agencies with no override value of their own get
                                        // the default, and only while the device setting is on.
                                        val agencyOverrideSilentUnset = sharedPreferences.getBoolean(key, false)
                                                                            && agency.override_silent_enabled == null

                                        createPreferencesForAgency(
                                            preferenceScreen,
                                            agency
                                        )

                                        if(agencyOverrideSilentUnset) {
                                            for (i in 0..<preferenceCount) {
                                                val preference = preferenceScreen.getPreference(i)
                                                if (preference is AgencyPreferencesGroup) {
                                                    if (preference.agencyId == agency.id
                                                        && preference.preferenceCount > 0
                                                    ) {
                                                        // Found by key rather than by position, because its
                                                        // index depends on whether the repage section was
                                                        // built.
                                                        val agencyOverrideSilentPreference =
                                                            preference.findPreference<CheckBoxPreference>("${agency.id}_override_silent")
                                                        if (agencyOverrideSilentPreference != null) {
                                                            val preferenceChangeListener =
                                                                agencyOverrideSilentPreference.getOnPreferenceChangeListener()
                                                            // Passes Boolean true, because the checkbox listener
                                                            // casts the new value to Boolean.
                                                            preferenceChangeListener?.onPreferenceChange(
                                                                agencyOverrideSilentPreference,
                                                                true
                                                            )

                                                            agencyOverrideSilentPreference.isChecked = true
                                                        }
                                                        break
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (device_override_silent != null) {
                                        device_override_silent.setEnabled(true)
                                    }
                                }
                            }
                        }
                    }
                )

                Active911ApiService.enqueueWork(intent)
            } else {
                // The location keys: the foreground key holds a boolean, and the background key
                // holds a mode string in which 'off' means disabled.
                if (key == "fg_location_tracking") {
                    val fgTrackingEnabled =
                        sharedPreferences.getBoolean(key, false)
                    // Turning foreground tracking off resets every agency whose shift is
                    // SHIFT_VALUES[2]; see removeOffDutyAvailableShifts.
                    if (!fgTrackingEnabled) {
                        removeOffDutyAvailableShifts()
                    }

                    // Runs on a new plain thread instead of the main thread that delivers this
                    // callback.
                    Thread {
                        foregroundLocationService.triggerTracking()
                    }.start()

                    if (!fgTrackingEnabled) {
                        removeOffDutyAvailableShifts()
                    }

                    bindPreferenceSummaryToValue(findPreference(key))
                    // The analytics mode is 'Foreground' when tracking is on and 'Off' when it is
                    // off.
                    sendLocationSharingMixpanelEvent(fgTrackingEnabled, if (fgTrackingEnabled) "Foreground" else "Off")
                } else if (key == "bg_location_tracking") {
                    val bgTrackingMode =
                        sharedPreferences.getString(key, "off") ?: "off"
                    // Any mode other than 'off' counts as enabled, 'high_15_minutes' included.
                    val bgTrackingEnabled = (bgTrackingMode != "off")
                    if (!bgTrackingEnabled) {
                        removeOffDutyAvailableShifts()
                    } else {
                        // Shown unless the user chose not to see it again; false means OK does not
                        // navigate anywhere.
                        showDialogMessage(
                            resources.getString(R.string.enabling_background_gps),
                            resources.getString(R.string.enabling_background_gps_message),
                            "dont_show_enable_bg_gps",
                            false
                        )

                        // On Android 14 and up, both the foreground-service location permission
                        // and background location are requested.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            val perms = ArrayList<String>()
                            perms.add(Manifest.permission.FOREGROUND_SERVICE_LOCATION)
                            perms.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                            // Permissions are requested only when a device code is stored; without
                            // one, only the dialog is shown.
                            if (!Active911Application.getMyDeviceCode().isEmpty()) {
                                val activity = this@GeneralSettingsFragment.activity
                                if (activity != null) {
                                    PermissionUtil.ensurePermissions(
                                        perms.toTypedArray<String>(),
                                        0, activity
                                    )
                                }
                            }
                        }
                    }

                    // Maps each mode to an analytics label: 'off' gives 'Off', 'high_15_minutes'
                    // gives 'For 15 Minutes', and any other mode gives 'Background'.
                    var bgTrackingModeForMixpanel = "Off"
                    if (bgTrackingEnabled) {
                        if (bgTrackingMode == "high_15_minutes") {
                            bgTrackingModeForMixpanel = "For 15 Minutes"
                        } else {
                            bgTrackingModeForMixpanel = "Background"
                        }
                    }
                    sendLocationSharingMixpanelEvent(bgTrackingEnabled, bgTrackingModeForMixpanel)
                } else if (key == "alert_screen_timeout") {
                    // A new timeout can disable or enable the auto-open list.
                    updateAutoOpenSetting()
                } else if (key == "finished_reregistering_device") {
                    // Once re-registration has finished, the agency groups are rebuilt from local
                    // data without fetching memberships.
                    if (sharedPreferences.getBoolean(key, false)) {
                        createAgencyPreferences(preferenceScreen, false)
                    }

                    // See deviceRepageSettingFetched: enabling needs both finished re-registration
                    // and the device options reply.
                    if (deviceRepageSettingFetched) {
                        val device_continuous_repage = findPreference<CheckBoxPreference>("device_continuous_repaging")
                        if (device_continuous_repage != null) {
                            device_continuous_repage.setEnabled(true)
                        }
                    }

                    if (deviceOverrideSilentSettingFetched) {
                        val device_override_silent = findPreference<CheckBoxPreference>("device_override_silent")
                        if (device_override_silent != null) {
                            device_override_silent.setEnabled(true)
                        }
                    }
                } else if (key == "last_call_home") {
                    // Every change of the call-home value rebuilds the agency groups from local
                    // data.
                    createAgencyPreferences(preferenceScreen, false)
                } else if (key == "unit_service_status") {
                    // Sends the unit's service status; a missing value is sent as 'in_service'.
                    val intent =
                        Intent(Active911Application.getInstance(), Active911ApiService::class.java)
                    intent.putExtra(
                        "Active911ApiServiceAction",
                        "Set Unit Profile"
                    )
                    intent.putExtra(
                        "Service Status Extra",
                        sharedPreferences.getString(key, "in_service")
                    )
                    Active911ApiService.enqueueWork(intent)
                } else if (key == "unit_lsl") {
                    val intent =
                        Intent(Active911Application.getInstance(), Active911ApiService::class.java)
                    intent.putExtra(
                        "Active911ApiServiceAction",
                        "Set Unit Profile"
                    )
                    // A missing level is both sent and reported as 'none'.
                    val lslVal =
                        sharedPreferences.getString(key, "none") ?: "none"
                    intent.putExtra(
                        "Life Support Level Extra",
                        lslVal
                    )
                    Active911ApiService.enqueueWork(intent)

                    // Reports the level change to analytics with 'Settings' as the source.
                    val customEvent =
                        HashMap<String?, String?>()
                    customEvent.put("Life Support Level", lslVal)
                    customEvent.put("Source", "Settings")

                    Active911Application.getModel()
                        .sendCustomMixpanelEvent(
                            "Alert/Units/LSLevel/LevelChanged", customEvent
                        )
                }
            }
        }

        /**
         * Registers a row whose summary follows its stored string and shows the current value
         * right away; a missing key gives an empty summary.
         */
        fun setPreference(key: String, preference: Preference) {
            preferences.put(key, preference)
            preference.summary = PreferenceManager.getDefaultSharedPreferences(
                preference.getContext()
            )
                .getString(preference.key, "")
        }
    }

    /**
     * Runs before onCreateView, so the listener, the model and the location service all exist
     * before setupSimplePreferencesScreen uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Static rows come from XML; the agency groups are added later in code.
        addPreferencesFromResource(R.xml.pref_general)

        // The email row is kept only for user logins.
        if (!Active911Application.loggedInAsUser()) {
            val emailPreference = findPreference<Preference>("user_email")
            if (emailPreference != null) {
                preferenceScreen.removePreference(emailPreference)
            }
        }

        mModel = Active911Singleton.getInstance()
        mListener = SettingsListener()
        foregroundLocationService =
            Active911Application.getInstance().getForegroundLocationService()

        logoutInProgress = false
    }

    /**
     * Every call queues fresh server fetches through setupSimplePreferencesScreen, so each time
     * the view is created the device options and memberships are fetched again.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Both codes start equal to the stored ID, so the listener sees no change until the user
        // edits the field.
        val activity = activity as MainActivity?
        if (activity != null) {
            // Loaded each time the view is created, so a code stored while the view was gone is
            // picked up.
            val settings = PreferenceManager.getDefaultSharedPreferences(activity)
            lastKnownDeviceCode = settings.getString("active911_device_id", "") ?: ""
            newDeviceCode = settings.getString("active911_device_id", "") ?: ""

            activity.setCurrentView(R.string.action_settings, -1)

            // A new banner fragment replaces whatever the container held, each time the view is
            // created.
            val fragment = BannerFragment.newInstance()
            val transaction =
                activity.getSupportFragmentManager().beginTransaction()
            transaction.replace(R.id.banner_fragment_container, fragment)
            transaction.commit()
        }

        // Binds the rows and queues the fetches before the base class returns the view.
        setupSimplePreferencesScreen()

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Detaches both listeners, so stored changes and device events that happen while paused are
     * not handled. onResume catches up only on the unit rows.
     */
    override fun onPause() {
        super.onPause()

        val activity = activity
        if (activity != null) {
            val preferenceManager = PreferenceManager.getDefaultSharedPreferences(activity)
            preferenceManager.unregisterOnSharedPreferenceChangeListener(mListener)
        }
        Active911Application.getModel().getPubSubModel().removeDeviceListener(this)
    }

    /**
     * The content of the events is not read.
     */
    override fun onPublish(objects: List<Active911PubSub.Event<DbDevice>>?) {
        updateUnitSettings()
    }

    /**
     * Re-registers what onPause removed, then prunes the unit rows at once, because device events
     * published while paused were missed.
     */
    override fun onResume() {
        super.onResume()

        val activity = activity
        if (activity != null) {
            val preferenceManager = PreferenceManager.getDefaultSharedPreferences(activity)
            preferenceManager.registerOnSharedPreferenceChangeListener(mListener)
        }

        Active911Application.getModel().getPubSubModel().registerDeviceListener(this)

        updateUnitSettings()
    }

    /**
     * Has two modes. Without fetching, every agency group is rebuilt now from local data. With
     * fetching, one membership options request is queued per agency, and each group is built when
     * its reply arrives. Nothing happens without a MainActivity.
     */
    private fun createAgencyPreferences(screen: PreferenceScreen, fetchMembershipOptions: Boolean) {
        val activity = this.activity as MainActivity? ?: return

        val agencies = mModel.getOrderedAgencies(activity)
        for (i in agencies.indices) {
            val agency = agencies[i]
            if (!fetchMembershipOptions) {
                // Rebuilds the group on the calling thread.
                createPreferencesForAgency(screen, agency)
            } else {
                // Fetch the membership options
                val intent =
                    Intent(
                        Active911Application.getInstance(),
                        Active911ApiService::class.java
                    )
                intent.putExtra(
                    "Active911ApiServiceAction",
                    "Fetch Membership Options"
                )
                intent.putExtra(
                    "Result Receiver",
                    object : ResultReceiver(null) {
                        public override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                            val activity = this@GeneralSettingsFragment.activity ?: return

                            // Re-reads the agency from the model by id, so the rebuild uses the
                            // model's current copy rather than the one taken before the request.
                            // This shadows the loop's agency.
                            val agency = mModel.getAgency(
                                agency.id
                            )
                            // The reply arrives on an unspecified thread and the fragment may have
                            // gone, hence the switch to the UI thread and the attach check.
                            activity.runOnUiThread {
                                if (isFragmentAttached()) {
                                    createPreferencesForAgency(
                                        screen,
                                        agency
                                    )
                                }
                            }
                        }
                    }
                )
                // One request per agency; each reply rebuilds only its own group.
                Active911ApiService.enqueueWork(intent)
            }
        }
    }

    /**
     * Attached means added and still holding an activity. Callbacks check this before touching
     * rows.
     */
    private fun isFragmentAttached(): Boolean {
        return isAdded && this@GeneralSettingsFragment.activity != null
    }

    /**
     * Replaces the group for one agency: any group with that agency id is removed, then a new
     * group is built from the given agency and the device's membership. Child order is the repage
     * list and pagegroup link (when device repaging is on), clear alerts, shift (when the device
     * has no unit), ringtone, vibrate, pagegroups, override silent (when device override is on),
     * assignment, then chat.
     */
    private fun createPreferencesForAgency(
        screen: PreferenceScreen,
        agency: DbAgency
    ) {
        val activity = this@GeneralSettingsFragment.activity as MainActivity? ?: return

        // Read once per build and captured by the listeners below, so a permission granted later
        // is seen only after the group is rebuilt.
        val haveStorageMediaReadPermission = PermissionUtil.hasStorageOrMediaReadPermissions(activity)

        val settings = PreferenceManager.getDefaultSharedPreferences(activity)
        // The current device is looked up by the stored device id. Without it nothing is removed
        // or built, so any existing group stays as it was.
        val myDevice = mModel.getDevice(Active911Application.getMyDeviceId())
        if (myDevice != null) {
            // The membership is used only for the assignment summary.
            val membership = myDevice.getMembershipByAgency(agency.id)

            // Get rid of any existing preferences
            for (i in screen.getPreferenceCount() - 1 downTo 0) {
                // Walks backwards so that removing a child does not shift indices still to be
                // visited.
                val preference = screen.getPreference(i)
                if (preference is AgencyPreferencesGroup) {
                    val agencyPrefs = preference
                    if (agencyPrefs.agencyId == agency.id) {
                        screen.removePreference(preference)
                    }
                }
            }

            // The group carries the agency id, which the repage and override-silent callbacks
            // match on.
            val agencyPrefs = AgencyPreferencesGroup(
                activity, agency.id
            )
            agencyPrefs.setTitle(agency.title)
            // The group is added to the screen before its children, so each child joins the
            // screen's hierarchy as it is added.
            screen.addPreference(agencyPrefs)

            // The repage list must be the first child added to the group, because the repaging
            // callback finds it at index 0.
            if(settings.getBoolean("device_continuous_repaging", false)) {
                // Not persistent: the value lives in the DbAgency rather than in
                // SharedPreferences, and the list is seeded from it.
                val agencyRepagePref = ListPreference(activity)
                agencyRepagePref.setLayoutResource(R.layout.custom_preference)
                agencyRepagePref.key = "${agency.id}_continuous_repaging"
                agencyRepagePref.setTitle(R.string.pref_continuous_repaging_title)
                agencyRepagePref.isPersistent = false
                agencyRepagePref.setEntries(R.array.agency_continuous_repage_labels)
                agencyRepagePref.setEntryValues(
                    arrayOf<CharSequence?>(
                        "false",
                        "true",
                        "null"
                    )
                )
                // A three-way value: null becomes the string 'null', otherwise 'true' or 'false'.
                // For example, an agency with no setting shows the 'null' entry.
                val agencyRepagePrefDefaultValue = if(agency.continuous_repaging_enabled == null) "null" else java.lang.Boolean.toString(agency.continuous_repaging_enabled)
                agencyRepagePref.setDefaultValue(agencyRepagePrefDefaultValue)
                BasePreferenceChangeListener.updatePreference(
                    agencyRepagePref,
                    agencyRepagePrefDefaultValue
                )

                // A plain link row with no value of its own.
                val repagePageGroupsPref = Preference(activity)
                val repagePageGroupsPrefKey = "${agency.id}_pagegroup_continuous_repaging"
                // Visible only while the agency value is null; the list's listener updates this on
                // every change.
                repagePageGroupsPref.isVisible = agency.continuous_repaging_enabled == null
                repagePageGroupsPref.key = repagePageGroupsPrefKey
                repagePageGroupsPref.setTitle(R.string.pref_continuous_repaging_pagegroups_title)
                repagePageGroupsPref.isPersistent = false
                repagePageGroupsPref.setLayoutResource(R.layout.chevron_preference)
                // Opens the continuous repage screen for this agency id.
                repagePageGroupsPref.setOnPreferenceClickListener {
                    val directions = GeneralSettingsFragmentDirections.navigateToContinuousRepageSettings(agency.id)
                    val navController = NavHostFragment.findNavController(this)
                    navController.navigate(directions.actionId, directions.arguments)
                    true
                }

                agencyRepagePref.setOnPreferenceChangeListener(object : BasePreferenceChangeListener() {
                    public override fun onPreferenceChange(
                        preference: Preference, newValue: Any?
                    ): Boolean {
                        // Maps the entry back to a value: 'null' gives null, 'true' gives true,
                        // and anything else gives false.
                        val newRepageValueBoolean = if(newValue === "null") null else newValue.toString().toBoolean()

                        // Built from the agency captured when the group was built, not from a
                        // fresh read. It is stored with both flags true, while the shift, vibrate,
                        // override-silent and chat listeners pass false and the permission flag.
                        Active911Singleton.getInstance().putAgency(
                            DbAgency(
                                agency.id,
                                agency.title,
                                agency.ringtone,
                                agency.vibrate_pattern,
                                agency.shift,
                                agency.shift_lock,
                                agency.response_vocabulary,
                                agency.capabilities,
                                agency.chat_notification_sound,
                                agency.alert_notification_channel,
                                agency.responders_layer_enabled,
                                agency.units_layer_enabled,
                                agency.locations_layer_enabled,
                                agency.hidden_location_icons,
                                agency.default_pagegroup_id,
                                agency.override_silent_enabled,
                                newRepageValueBoolean,
                                agency.continuous_repaging_for_agencywide_enabled,
                                agency.agency_uuid,
                                agency.everyone_chat,
                            ),
                            true, true
                        )

                        val intent =
                            Intent(
                                Active911Application.getInstance(),
                                Active911ApiService::class.java
                            )
                        intent.putExtra(
                            "Active911ApiServiceAction",
                            "Change Membership Option"
                        )
                        intent.putExtra(
                            "Membership Option Extra",
                            "continuous_repage"
                        )
                        // For 'null', the setting extra is left out, so the request carries only
                        // the option name and the agency id.
                        if (newRepageValueBoolean != null) {
                            intent.putExtra(
                                "Membership Setting Extra",
                                newRepageValueBoolean
                            )
                        }
                        intent.putExtra(
                            "Membership Option Agency Id Extra",
                            agency.id
                        )
                        Active911ApiService.enqueueWork(intent)

                        // Null shows the pagegroup link; true or false hides it.
                        repagePageGroupsPref.isVisible = newRepageValueBoolean == null
                        
                        super.onPreferenceChange(preference, newValue)
                        return true
                    }
                })

                agencyPrefs.addPreference(agencyRepagePref)
                agencyPrefs.addPreference(repagePageGroupsPref)
            }

            // Clear alerts
            val clearAlerts = Preference(activity)
            clearAlerts.setLayoutResource(R.layout.custom_preference)
            clearAlerts.setTitle(R.string.pref_title_clear_alerts)
            clearAlerts.setPersistent(false)
            // Returns the result of clearAlerts, which is false when there is no activity.
            clearAlerts.setOnPreferenceClickListener { preference ->
                clearAlerts(
                    agency.id
                )
            }
            agencyPrefs.addPreference(clearAlerts)

            // The shift row exists only for devices with no unit.
            if (myDevice.unit == null) {
                val agencyShiftPref: ListPreference
                agencyShiftPref = ListPreference(activity)
                agencyShiftPref.setLayoutResource(R.layout.custom_preference)
                agencyShiftPref.key = "${agency.id}_duty_status"
                agencyShiftPref.setTitle(getString(R.string.pref_title_shift))
                agencyShiftPref.isPersistent = false
                agencyShiftPref.setEntries(R.array.shift_labels)
                agencyShiftPref.setEntryValues(DbAgency.SHIFT_VALUES)
                // Seeded from the agency's stored shift, because the row is not persistent.
                agencyShiftPref.setDefaultValue(agency.shift)
                BasePreferenceChangeListener.updatePreference(agencyShiftPref, agency.shift)
                // A locked shift is shown disabled and gets no listener.
                if (agency.shift_lock) {
                    agencyShiftPref.isEnabled = false
                } else {
                    agencyShiftPref.setOnPreferenceChangeListener(object :
                        BasePreferenceChangeListener() {
                        public override fun onPreferenceChange(
                            preference: Preference,
                            newValue: Any?
                        ): Boolean {
                            // Reads the stored agency again. If it is gone, nothing is sent or
                            // saved, and true is still returned.
                            val oldAgency =
                                mModel.getAgency(agency.id)
                            if (oldAgency != null) {
                                val prefs =
                                    PreferenceManager.getDefaultSharedPreferences(activity)
                                // Location settings are read so the GPS prompt below can tell
                                // whether either tracker is off.
                                val fgService =
                                    prefs.getBoolean("fg_location_tracking", false)
                                val bgServiceModePref = prefs.getString("bg_location_tracking", "off")
                                val bgServiceMode = bgServiceModePref ?: "off"

                                val shift = newValue.toString()

                                //Sending Change to Server
                                val intent =
                                    Intent(activity, Active911ApiService::class.java)
                                // The server request is queued before the local save, and neither
                                // waits for the other.
                                intent.putExtra(
                                    "Active911ApiServiceAction",
                                    "Change Shift"
                                )
                                intent.putExtra("Agency Id", agency.id)
                                intent.putExtra("Shift", newValue.toString())
                                Active911ApiService.enqueueWork(intent)

                                //Saving to local agency db
                                val newAgency = DbAgency(
                                    oldAgency.id,
                                    oldAgency.title,
                                    oldAgency.ringtone,
                                    oldAgency.vibrate_pattern,
                                    shift,
                                    oldAgency.shift_lock,
                                    oldAgency.response_vocabulary,
                                    oldAgency.capabilities,
                                    oldAgency.chat_notification_sound,
                                    oldAgency.alert_notification_channel,
                                    oldAgency.responders_layer_enabled,
                                    oldAgency.units_layer_enabled,
                                    oldAgency.locations_layer_enabled,
                                    oldAgency.hidden_location_icons,
                                    oldAgency.default_pagegroup_id,
                                    oldAgency.override_silent_enabled,
                                    oldAgency.continuous_repaging_enabled,
                                    oldAgency.continuous_repaging_for_agencywide_enabled,
                                    oldAgency.agency_uuid,
                                    oldAgency.everyone_chat,
                                )
                                // Saved with false as the second flag and with the captured
                                // permission flag.
                                mModel.putAgency(
                                    newAgency, false,
                                    haveStorageMediaReadPermission
                                )

                                val newShiftValue = newValue.toString()
                                // Choosing SHIFT_VALUES[2] while foreground tracking is off, or
                                // while the background mode is 'off', shows the GPS dialog, which
                                // can lead to settings. For example, foreground on with background
                                // 'off' still shows it.
                                if(newShiftValue == DbAgency.SHIFT_VALUES[2]) {
                                    if(!fgService || (bgServiceMode == "off")) {
                                        showDialogMessage(resources.getString(R.string.turning_on_gps), resources.getString(R.string.auto_enable_gps_message), "dont_show_auto_enable_gps", true)
                                    }
                                }

                                // Tracking is re-evaluated after every shift change, not only a
                                // change to index 2.
                                Thread {
                                    foregroundLocationService.triggerTracking()
                                }.start()

                                super.onPreferenceChange(preference, newValue)

                                //Send mixpanel event
                                val properties =
                                    HashMap<String?, String?>()
                                // The agency id is sent as a string; the status is marked manual
                                // and not set by an admin.
                                properties.put("agency", oldAgency.id.toString())
                                properties.put("Status Selected", "Manual")
                                properties.put("Set by Admin", "No")
                                Active911Singleton.getInstance()
                                    .sendCustomMixpanelEvent(
                                        "Alert/Personnel/DutyStatus/StatusChanged",
                                        properties
                                    )
                            }
                            return true
                        }
                    })
                }
                agencyPrefs.addPreference(agencyShiftPref)
            }

            // Opens ringtone settings with the agency id in the bundle.
            val ringtonePref = Preference(activity)
            ringtonePref.setLayoutResource(R.layout.chevron_preference)
            ringtonePref.key = "${agency.id}_ringtone_preference"
            ringtonePref.setTitle(getString(R.string.pref_title_ringtones))
            ringtonePref.isPersistent = false
            ringtonePref.setOnPreferenceClickListener {
                val bundle = Bundle()
                bundle.putInt("agencyId", agency.id)
                val navController =
                    NavHostFragment.findNavController(
                        this@GeneralSettingsFragment
                    )
                navController.navigate(R.id.navigate_to_ringtone_settings, bundle)
                true
            }
            agencyPrefs.addPreference(ringtonePref)

            val vibratePref = ListPreference(activity)
            vibratePref.setLayoutResource(R.layout.custom_preference)
            vibratePref.key = "${agency.id}_vibrate_pattern"
            vibratePref.setTitle(getString(R.string.pref_title_vibrate))
            vibratePref.isPersistent = false
            vibratePref.setEntries(R.array.vibrate_labels)
            vibratePref.setEntryValues(DbAgency.VIBRATE_VALUES)
            vibratePref.setDefaultValue(agency.vibrate_pattern)
            // Seeded from the agency's vibrate pattern, because the row is not persistent.
            BasePreferenceChangeListener.updatePreference(vibratePref, agency.vibrate_pattern)
            vibratePref.setOnPreferenceChangeListener(object : BasePreferenceChangeListener() {
                public override fun onPreferenceChange(
                    preference: Preference, newValue: Any?
                ): Boolean {
                    // A vibrate change saves the agency, then rebuilds each of its pagegroups'
                    // notification channels from the new agency and stores each updated pagegroup.
                    val agencyChange =
                        mModel.getAgency(agency.id)
                    if (agencyChange != null) {
                        val newAgency = DbAgency(
                            agencyChange.id,
                            agencyChange.title,
                            agencyChange.ringtone,
                            newValue.toString(),
                            agencyChange.shift,
                            agencyChange.shift_lock,
                            agencyChange.response_vocabulary,
                            agencyChange.capabilities,
                            agencyChange.chat_notification_sound,
                            agencyChange.alert_notification_channel,
                            agencyChange.responders_layer_enabled,
                            agencyChange.units_layer_enabled,
                            agencyChange.locations_layer_enabled,
                            agencyChange.hidden_location_icons,
                            agencyChange.default_pagegroup_id,
                            agencyChange.override_silent_enabled,
                            agencyChange.continuous_repaging_enabled,
                            agencyChange.continuous_repaging_for_agencywide_enabled,
                            agencyChange.agency_uuid,
                            agencyChange.everyone_chat,
                        )
                        mModel.putAgency(newAgency, false, haveStorageMediaReadPermission)
                        val allPagegroups = Active911Application.getModel()
                            .getPagegroups(agencyChange)
                        for (pg in allPagegroups) {
                            val updatedPagegroup =
                                NotificationUtils.updatePagegroupNotificationChannel(
                                    pg,
                                    newAgency,
                                    haveStorageMediaReadPermission, true
                                )
                            mModel.putPagegroup(updatedPagegroup)
                        }
                        super.onPreferenceChange(preference, newValue)

                        // Warns that notification channels were reset.
                        Toast.makeText(
                            getContext(),
                            R.string.notification_channel_reset_warning,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    return true
                }
            })
            agencyPrefs.addPreference(vibratePref)

            val pagegroupPref = Preference(activity)
            pagegroupPref.setLayoutResource(R.layout.custom_preference)
            pagegroupPref.setTitle(R.string.pref_title_pagegroups)
            pagegroupPref.setPersistent(false)
            // Click handling is delegated to MapFragmentMenuItemClickListener, built with this
            // fragment and the agency.
            pagegroupPref.setOnPreferenceClickListener(MapFragmentMenuItemClickListener(this, agency))
            // The summary is the comma-joined titles of the pagegroups the device belongs to;
            // newValue is not used. For example, A (member), B (not) and C (member) give 'A, C',
            // and no memberships give an empty summary.
            pagegroupPref.setOnPreferenceChangeListener { preference, newValue ->
                // Update the summary on the UI thread
                this@GeneralSettingsFragment.activity?.runOnUiThread {
                    if (isFragmentAttached()) {
                        onPagegroupPreferenceChanged(
                            preference,
                            newValue,
                            agency.id
                        )
                    }
                }
                true
            }
            agencyPrefs.addPreference(pagegroupPref)

            // Force an initial update of the summary
            pagegroupPref.getOnPreferenceChangeListener()!!
                .onPreferenceChange(pagegroupPref, null)


            // The override-silent checkbox exists only while device-level override is on.
            if(settings.getBoolean("device_override_silent", false)) {
                val agencyOverrideSilentPref = CheckBoxPreference(activity)
                agencyOverrideSilentPref.setLayoutResource(R.layout.custom_checkbox_preference)
                agencyOverrideSilentPref.key = "${agency.id}_override_silent"
                agencyOverrideSilentPref.setTitle(R.string.pref_override_silent_title)
                agencyOverrideSilentPref.isPersistent = false
                agencyOverrideSilentPref.setDefaultValue(agency.override_silent_enabled)
                // A null agency value shows as checked: null or true is checked, and only false is
                // unchecked.
                BasePreferenceChangeListener.updatePreference(
                    agencyOverrideSilentPref,
                    agency.override_silent_enabled == null || agency.override_silent_enabled
                )
                agencyOverrideSilentPref.setOnPreferenceChangeListener(object :
                    BasePreferenceChangeListener() {
                    // Casts newValue to Boolean, so callers must pass a Boolean, unlike the repage
                    // list, which takes strings. The change is saved locally only; no server
                    // request is queued.
                    public override fun onPreferenceChange(
                        preference: Preference, newValue: Any
                    ): Boolean {
                        //Saving to local agency db
                        val newAgency = DbAgency(
                            agency.id,
                            agency.title,
                            agency.ringtone,
                            agency.vibrate_pattern,
                            agency.shift,
                            agency.shift_lock,
                            agency.response_vocabulary,
                            agency.capabilities,
                            agency.chat_notification_sound,
                            agency.alert_notification_channel,
                            agency.responders_layer_enabled,
                            agency.units_layer_enabled,
                            agency.locations_layer_enabled,
                            agency.hidden_location_icons,
                            agency.default_pagegroup_id,
                            newValue as Boolean,
                            agency.continuous_repaging_enabled,
                            agency.continuous_repaging_for_agencywide_enabled,
                            agency.agency_uuid,
                            agency.everyone_chat,
                        )
                        mModel.putAgency(newAgency, false, haveStorageMediaReadPermission)

                        super.onPreferenceChange(preference, newValue)

                        return true
                    }
                })

                agencyPrefs.addPreference(agencyOverrideSilentPref)
            }

            // Assignment list; like the other agency rows it is not persistent, and its summary is
            // set by hand.
            val assignmentPref = ListPreference(activity)
            assignmentPref.setLayoutResource(R.layout.custom_preference)
            assignmentPref.key = "${agency.id}_assignment"
            assignmentPref.setTitle("Assignment")
            assignmentPref.isPersistent = false
            val assignments = mModel.getAgencyAssignments(
                mModel.getAgency(agency.id)
            )
            // Insertion order is kept, so entries and values line up. 'Automatic' with value '0'
            // comes after the assignments, unless an assignment already has id 0, in which case
            // that entry's title is replaced in place. For example, 5 'Engine' and 7 'Medic' give
            // Engine, Medic, Automatic with values '5', '7', '0'.
            val assignments_hash = LinkedHashMap<String?, String?>()
            for (j in assignments.indices) {
                val assignment = assignments[j]
                assignments_hash.put(assignment.id.toString(), assignment.title)
            }
            assignments_hash.put("0", "Automatic")

            // Keys become entry values and titles become entries, both taken from the same map so
            // positions match.
            val ids = assignments_hash.keys.toTypedArray<CharSequence?>()
            assignmentPref.setEntries(assignments_hash.values.toTypedArray<CharSequence?>())
            assignmentPref.setEntryValues(ids)

            // Sends the chosen id and the agency id, plus a result receiver only when the
            // fragment's arguments hold one under 'resultReceiver'. The summary becomes the id's
            // title, or 'Unknown Assignment'. Nothing is saved locally.
            assignmentPref.setOnPreferenceChangeListener(object : BasePreferenceChangeListener() {
                public override fun onPreferenceChange(
                    preference: Preference,
                    newValue: Any
                ): Boolean {
                    val a911 = Active911Application.getInstance()
                    val intent = Intent(a911, Active911ApiService::class.java)
                    intent.putExtra(
                        "Active911ApiServiceAction",
                        "Update Active911Assignment"
                    )
                    intent.putExtra("Active911Assignment ID", newValue as String?)
                    intent.putExtra("Agency ID", agency.id)

                    val bundle = arguments
                    if (bundle != null) {
                        val resultReceiver = bundle.getParcelable<Parcelable>("resultReceiver")
                        intent.putExtra("Result Receiver", resultReceiver)
                    }

                    Active911ApiService.enqueueWork(intent)
                    preference.summary =
                        assignments_hash.get(newValue) ?: "Unknown Assignment"
                    return true
                }
            })

            // Without an override, the summary reads 'Automatic'; with one, it is the assignment's
            // title, or 'Unknown Assignment' when the id is not in the list.
            assignmentPref.setSummary(
                if (membership.assignment_override) (assignments_hash[membership.assignment_id] ?: "Unknown Assignment") else "Automatic"
            )
            agencyPrefs.addPreference(assignmentPref)

            val chatPref = DescribedListPreference(activity)
            chatPref.setLayoutResource(R.layout.custom_preference)
            chatPref.key = "${agency.id}_chat_notifications"
            chatPref.setTitle(getString(R.string.pref_chat_notifications_title))
            chatPref.isPersistent = false
            chatPref.setEntries(R.array.chat_notification_labels)

            // The three arrays are read by the same index, so the labels array must be at least as
            // long as the values array.
            val entryValues =
                getResources().getStringArray(R.array.chat_notification_values)
            val entries =
                getResources().getStringArray(R.array.chat_notification_labels)
            val descriptions =
                getResources().getStringArray(R.array.chat_notification_label_descriptions)

            val chatNotificationOptionValueMap =
                HashMap<String?, String?>()
            for (k in entryValues.indices) {
                chatNotificationOptionValueMap.put(entryValues[k], entries[k])
            }

            chatPref.setEntries(entries)
            chatPref.setEntryValues(entryValues)
            chatPref.setDescriptions(descriptions)

            // The summary is 'None' when the agency has no chat sound; otherwise it is the label
            // mapped from the value, or null when the value is not in the values array.
            val chatNotificationOption = agency.chat_notification_sound
            var chatNotificationOptionLabel: CharSequence? = "None"
            if (chatNotificationOption != null) {
                chatNotificationOptionLabel =
                    chatNotificationOptionValueMap.get(chatNotificationOption)
                chatPref.setValue(chatNotificationOption)
            }
            chatPref.setSummary(chatNotificationOptionLabel)
            // Saves the new chat sound locally first, then tells the server chat is enabled only
            // for 'bell' or 'alertbell'; any other value sends false.
            chatPref.setOnPreferenceChangeListener(object : BasePreferenceChangeListener() {
                public override fun onPreferenceChange(
                    preference: Preference, newValue: Any
                ): Boolean {
                    val agencyChange =
                        mModel.getAgency(agency.id)
                    if (agencyChange != null) {
                        val newRingtoneValue = newValue as String
                        mModel.putAgency(
                            DbAgency(
                                agencyChange.id,
                                agencyChange.title,
                                agencyChange.ringtone,
                                agencyChange.vibrate_pattern,
                                agencyChange.shift,
                                agencyChange.shift_lock,
                                agencyChange.response_vocabulary,
                                agencyChange.capabilities,
                                newRingtoneValue,
                                agencyChange.alert_notification_channel,
                                agencyChange.responders_layer_enabled,
                                agencyChange.units_layer_enabled,
                                agencyChange.locations_layer_enabled,
                                agencyChange.hidden_location_icons,
                                agencyChange.default_pagegroup_id,
                                agencyChange.override_silent_enabled,
                                agencyChange.continuous_repaging_enabled,
                                agencyChange.continuous_repaging_for_agencywide_enabled,
                                agencyChange.agency_uuid,
                                agencyChange.everyone_chat,
                            ), false, haveStorageMediaReadPermission
                        )

                        super.onPreferenceChange(preference, newValue)

                        val intent =
                            Intent(
                                Active911Application.getInstance(),
                                Active911ApiService::class.java
                            )
                        intent.putExtra(
                            "Active911ApiServiceAction",
                            "Change Membership Option"
                        )
                        intent.putExtra(
                            "Membership Option Extra",
                            "chat_enabled"
                        )
                        intent.putExtra(
                            "Membership Setting Extra",
                            newRingtoneValue == "bell" || newRingtoneValue == "alertbell"
                        )
                        intent.putExtra(
                            "Membership Option Agency Id Extra",
                            agency.id
                        )
                        Active911ApiService.enqueueWork(intent)
                    }
                    return true
                }
            })
            agencyPrefs.addPreference(chatPref)
        }
    }

    /**
     * requireActivity throws if the fragment has no activity.
     */
    private fun openActiveCommsSettings(preference: Preference): Boolean {
        ActiveCommsModule.getInstance().openSettings(requireActivity())
        return true
    }

    /**
     * Asks for confirmation, then sets logoutInProgress before either path, so the listener
     * ignores the ID writes that logout causes. User logins log out through the model; device
     * logins restore the confirmed code, then unregister.
     */
    private fun logoutOnClick(preference: Preference): Boolean {
        val activity = this.activity
        if (activity == null) {
            return true
        }

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.log_out)
            .setMessage(getString(R.string.confirm_logout))
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(
                R.string.log_out
            ) { dialogInterface, id ->
                logoutInProgress = true
                if (Active911Application.loggedInAsUser()) {
                    mModel.logout()
                } else {
                    PreferenceManager.getDefaultSharedPreferences(
                        Active911Application.getInstance()
                    )
                        .edit()
                        .putString("active911_device_id", lastKnownDeviceCode)
                        .apply()
                    mModel.unregister()
                }
            }
        builder.create().show()
        return true
    }

    /**
     * Returns false without an activity. The confirmation ends with the agency title; on OK the
     * model clears that agency's alerts and a toast shows how many were removed.
     */
    private fun clearAlerts(agencyId: Int): Boolean {
        val activity = this.activity ?: return false

        val agency = mModel.getAgency(agencyId)
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(getString(R.string.confirm_clear_alerts_message) + " " + agency.title)
            .setTitle(R.string.warning)
        // Alerts are cleared only on OK; cancel does nothing.
        builder.setPositiveButton(android.R.string.ok) { dialog, which ->
            val numRemoved = mModel.clearAlerts(
                agencyId
            )
            Toast.makeText(
                activity,
                numRemoved.toString() + " " + getString(R.string.alerts_removed),
                Toast.LENGTH_LONG
            ).show()
        }
        builder.setNegativeButton(android.R.string.cancel, null)
        val alertDialog = builder.create()
        alertDialog.show()
        return true
    }

    /**
     * Does nothing when the XML has no such row.
     */
    private fun bindLogoutButton(treeFragment: Preference?) {
        if (treeFragment == null) {
            return
        }

        treeFragment.setOnPreferenceClickListener { preference ->
            logoutOnClick(
                preference
            )
        }
    }

    private fun bindActiveCommsSettingsButton(preference: Preference?) {
        if (preference == null) {
            return
        }

        preference.setOnPreferenceClickListener { preference ->
            openActiveCommsSettings(
                preference
            )
        }
    }

    /**
     * Opens pagegroup settings for the agency id; the preference argument is not used.
     */
    private fun openPagegroupSettings(agency: DbAgency, preference: Preference): Boolean {
        val bundle = Bundle()
        bundle.putInt("agencyId", agency.id)
        val navController =
            NavHostFragment.findNavController(this@GeneralSettingsFragment)
        navController.navigate(R.id.navigate_to_pagegroup_settings, bundle)
        return true
    }

    /**
     * Always returns true so the change is accepted. Does nothing if the agency is gone.
     */
    private fun onPagegroupPreferenceChanged(
        preference: Preference, newValue: Any?,
        agencyId: Int
    ): Boolean {
        val agency = mModel.getAgency(agencyId)
        if (agency != null) {
            val myPagegroups = mModel.getPagegroups(agency)
            val summaries: MutableList<String?> = ArrayList<String?>()
            for (pg in myPagegroups) {
                if (pg.member) {
                    summaries.add(pg.title)
                }
            }
            preference.summary = TextUtils.join(", ", summaries)
        }
        return true
    }

    /**
     * Queues the device options fetch and a pagegroup settings fetch, binds the static rows, then
     * starts per-agency builds with membership fetches. The connection row must exist, because it
     * is passed on with !!.
     */
    private fun setupSimplePreferencesScreen() {
        val intent =
            Intent(
                Active911Application.getInstance(),
                Active911ApiService::class.java
            )
        intent.putExtra(
            "Active911ApiServiceAction",
            "Fetch Device Options"
        )
        intent.putExtra(
            "Result Receiver",
            object : ResultReceiver(null) {
                // The device checkboxes are touched only when both exist in the XML, and only then
                // are the fetched flags set.
                public override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                    val activity = this@GeneralSettingsFragment.activity ?: return

                    activity.runOnUiThread {
                        val device_continuous_repage = findPreference<CheckBoxPreference>("device_continuous_repaging")
                        val device_override_silent = findPreference<CheckBoxPreference>("device_override_silent")
                        if (device_continuous_repage != null && device_override_silent != null) {
                            val device_setting_preferences =
                                PreferenceManager.getDefaultSharedPreferences(
                                    Active911Application.getInstance()
                                )
                            // They are enabled here only if re-registration has already finished;
                            // otherwise the finished_reregistering_device branch enables them
                            // later.
                            if (device_setting_preferences.getBoolean(
                                    "finished_reregistering_device",
                                    false
                                )
                            ) {
                                device_continuous_repage.setEnabled(true)
                                device_override_silent.setEnabled(true)
                            }
                            // Checked states come from storage as it stands when the reply
                            // arrives.
                            device_continuous_repage.isChecked =
                                device_setting_preferences.getBoolean(
                                    "device_continuous_repaging",
                                    false
                                )
                            device_override_silent.isChecked =
                                device_setting_preferences.getBoolean(
                                    "device_override_silent",
                                    false
                                )
                            // Only the override-silent checkbox gets a listener here. Returning
                            // true lets the change be stored, which, while the fragment is
                            // resumed, reaches the override branch of SettingsListener.
                            device_override_silent.onPreferenceChangeListener =
                                object : BasePreferenceChangeListener() {
                                    public override fun onPreferenceChange(
                                        preference: Preference,
                                        newValue: Any
                                    ): Boolean {
                                        // Cast to Boolean; the checkbox supplies its new checked
                                        // state.
                                        val overrideSilentTurnedOn = (newValue as Boolean)

                                        val customEvent =
                                            HashMap<String?, String?>()
                                        customEvent.put(
                                            "Setting",
                                            if (overrideSilentTurnedOn) "On" else "Off"
                                        )
                                        Active911Application.getModel()
                                            .sendCustomMixpanelEvent(
                                                "Alert/Notifications/OverrideSilent",
                                                customEvent
                                            )

                                        // Turning it on shows an alarm volume warning on every
                                        // manufacturer except the one compared. On API 32 and
                                        // below, do-not-disturb access is also requested when it
                                        // is missing.
                                        if (overrideSilentTurnedOn) {
                                            val context = this@GeneralSettingsFragment.getContext()

                                            if (Build.MANUFACTURER != "samsung") {
                                                AlertDialog.Builder(
                                                    context
                                                )
                                                    .setMessage(
                                                        R.string.override_silent_alarm_volume_warning
                                                    ).setPositiveButton(
                                                        R.string.okay, null
                                                    ).show()
                                            }

                                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 &&
                                                    !PermissionUtil.hasDoNotDisturbPermissions(context)
                                            ) {
                                                PermissionUtil.requestDoNotDisturbPermission(context)
                                            }
                                        }

                                        return true
                                    }
                                }

                            this@GeneralSettingsFragment.deviceRepageSettingFetched = true
                            this@GeneralSettingsFragment.deviceOverrideSilentSettingFetched =
                                true
                        }
                    }
                }
            }
        )
        Active911ApiService.enqueueWork(intent)

        val pgIntent =
            Intent(
                Active911Application.getInstance(),
                Active911ApiService::class.java
            )
        pgIntent.putExtra(
            "Active911ApiServiceAction",
            "Fetch Pagegroup Settings"
        )
        // Queued with no receiver; nothing here waits for it.
        Active911ApiService.enqueueWork(pgIntent)

        // Bind the summaries of preferences to their values.
        if (findPreference<Preference?>("active911_device_id") != null) {
            bindPreferenceSummaryToValue(findPreference<Preference?>("active911_device_id"))
        }

        if (findPreference<Preference?>("user_email") != null) {
            bindPreferenceSummaryToValue(findPreference<Preference?>("user_email"))
        }
        bindPreferenceSummaryToValue(findPreference<Preference?>("alert_retention"))
        bindPreferenceSummaryToValue(findPreference<Preference?>("alert_retention"))
        bindPreferenceSummaryToValue(findPreference<Preference?>("alert_screen_timeout"))
        bindPreferenceSummaryToValue(findPreference<Preference?>("auto_open_mode"))
        bindPreferenceSummaryToValue(findPreference<Preference?>("device_continuous_repaging"))
        bindPreferenceSummaryToValue(findPreference<Preference?>("fg_location_tracking"))
        bindPreferenceSummaryToValue(findPreference<Preference?>("bg_location_tracking"))

        val treeFragment = findPreference<Preference?>("active911_connected")
        // Must be set before updateAutoOpenSetting, which returns early while it is null.
        autoOpenPreference = findPreference<ListPreference?>("auto_open_mode")
        updateAutoOpenSetting()

        // Registers the row with the listener so status changes update its summary, and adds the
        // tap counter that re-registers.
        bindConnectionPreference(treeFragment!!)
        bindAdvancedPreference(findPreference<Preference?>("active911_open_advanced"))

        bindLogoutButton(findPreference<Preference?>("log_out"))

        // Tapping opens the staffing URL with a view intent.
        val staffingPref = findPreference<Preference?>("active911_staffing_link")
        if (staffingPref != null) {
            staffingPref.setIntent(
                Intent().setAction(Intent.ACTION_VIEW)
                    .setData(Uri.parse(UrlHelper.getStaffingUrl()))
            )
        }

        bindActiveCommsSettingsButton(findPreference<Preference?>("go_to_activecomms_settings"))

        if (findPreference<Preference?>("unit_service_status") != null) {
            bindPreferenceSummaryToValue(findPreference<Preference?>("unit_service_status"))
        }
        if (findPreference<Preference?>("unit_lsl") != null) {
            bindPreferenceSummaryToValue(findPreference<Preference?>("unit_lsl"))
        }

        // With fetching on, no agency group is built until its membership reply arrives.
        createAgencyPreferences(this.preferenceScreen, true)
    }

    /**
     * Shows a non-cancelable dialog unless the flag under prefKey is false; a missing flag counts
     * as true. OK navigates to the global settings action only when navigateToSettings is true.
     */
    private fun showDialogMessage(title: String, message: String, prefKey: String, navigateToSettings: Boolean) {

        val shouldShowDialog = PreferenceManager.getDefaultSharedPreferences(
            Active911Application.getInstance()
        ).getBoolean(prefKey, true)

        if(shouldShowDialog) {
            val activity = this@GeneralSettingsFragment.activity ?: return
            // The dialog body is the checkbox layout, inflated without a parent.
            val factory : LayoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val textEntryView = factory.inflate(R.layout.checkbox_dialog, null)

            val checkBox = textEntryView.findViewById<CheckBox>(R.id.checkbox)!!
            // Any change of the checkbox, checking or unchecking, stores false, so once it is
            // toggled the dialog stays hidden.
            checkBox.setOnCheckedChangeListener( { _, _ ->
                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                    Active911Application.getInstance()
                )
                val editor = sharedPreferences.edit()
                editor.putBoolean(prefKey, false)
                // commit writes synchronously, so the choice is stored before the dialog closes.
                editor.commit()
            } )
            checkBox.setText(R.string.dont_show_again)

            val builder = AlertDialog.Builder(activity)

            builder.setTitle(title)
            builder.setMessage(message)
                .setView(textEntryView)
                .setCancelable(false)
                .setPositiveButton(
                        R.string.okay, DialogInterface.OnClickListener { _, _ ->
                    if(navigateToSettings) {
                        val navController = NavHostFragment.findNavController(this@GeneralSettingsFragment)
                        navController.navigate(R.id.action_global_settings_view, null, null)
                    }
                    })
            builder.show()
        }
    }

    /**
     * For each agency on SHIFT_VALUES[2], queues a change to SHIFT_VALUES[1] and saves it locally.
     * One dialog follows if any agency changed. For example, three agencies with two on index 2
     * give two requests and one dialog.
     */
    private fun removeOffDutyAvailableShifts() {
        val activity = this@GeneralSettingsFragment.activity ?: return
        
        var dialogMessageShown = false
        val haveStorageMediaReadPermission = PermissionUtil.hasStorageOrMediaReadPermissions(activity)

        val agencies = mModel.getAgencies()
        for (i in 0..<agencies.size()) {
            var agency = agencies.valueAt(i)
            if (agency.shift == DbAgency.SHIFT_VALUES[2]) {
                val intent = Intent(activity, Active911ApiService::class.java)
                intent.putExtra(
                    "Active911ApiServiceAction",
                    "Change Shift"
                )
                intent.putExtra("Agency Id", agency.id)
                intent.putExtra("Shift", DbAgency.SHIFT_VALUES[1])
                Active911ApiService.enqueueWork(intent)

                //Saving to local agency db
                val newAgency = DbAgency(
                    agency.id,
                    agency.title,
                    agency.ringtone,
                    agency.vibrate_pattern,
                    DbAgency.SHIFT_VALUES[1],
                    agency.shift_lock,
                    agency.response_vocabulary,
                    agency.capabilities,
                    agency.chat_notification_sound,
                    agency.alert_notification_channel,
                    agency.responders_layer_enabled,
                    agency.units_layer_enabled,
                    agency.locations_layer_enabled,
                    agency.hidden_location_icons,
                    agency.default_pagegroup_id,
                    agency.override_silent_enabled,
                    agency.continuous_repaging_enabled,
                    agency.continuous_repaging_for_agencywide_enabled,
                    agency.agency_uuid,
                    agency.everyone_chat,
                )
                mModel.putAgency(newAgency, false, haveStorageMediaReadPermission)
                dialogMessageShown = true
            }
        }
        if(dialogMessageShown) {
            showDialogMessage(resources.getString(R.string.off_duty_available_is_on), resources.getString(R.string.disabling_off_duty_available_message), "dont_show_off_duty_available_on", true)
        }
    }

    /**
     * Reads the screen timeout, defaulting to '60'; the value must parse as an Int. A negative
     * timeout forces 'off' and disables the list, while zero or more enables it and installs a
     * listener. For example, '-1' disables it, and '0' or '60' enables it.
     */
    private fun updateAutoOpenSetting() {
        val autoOpenPreference = this.autoOpenPreference ?: return

        val pref = PreferenceManager.getDefaultSharedPreferences(
            Active911Application.getInstance()
        )

        val alertScreenTimeout = pref.getString("alert_screen_timeout", "60")

        if (alertScreenTimeout!!.toInt() < 0) {
            autoOpenPreference.isEnabled = false
            autoOpenPreference.setValue("off")
            BasePreferenceChangeListener.updatePreference(autoOpenPreference, "off")
        } else {
            autoOpenPreference.isEnabled = true
            // Writes the value itself and also returns true. It then refreshes the push token and
            // sets the summary to the label at the value's index, skipping this when the value is
            // not listed.
            autoOpenPreference.setOnPreferenceChangeListener(object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                    val prefEditor: SharedPreferences.Editor = pref.edit()
                    prefEditor.putString("auto_open_mode", newValue.toString())
                    prefEditor.apply()

                    Active911Application.getModel().updatePushToken()

                    if (preference is ListPreference) {
                        val listPreference = preference
                        val index = listPreference.findIndexOfValue(newValue.toString())
                        if (index >= 0) {
                            preference.setSummary(listPreference.getEntries()[index])
                        }
                    }
                    return true
                }
            })
        }
    }

    /**
     * Opens advanced settings; does nothing when the row is missing.
     */
    private fun bindAdvancedPreference(treeFragment: Preference?) {
        if (treeFragment == null) {
            return
        }

        treeFragment.setOnPreferenceClickListener(Preference.OnPreferenceClickListener { preference ->
            val directions = GeneralSettingsFragmentDirections.navigateToAdvancedSettings()
            val navController = NavHostFragment.findNavController(this)
            navController.navigate(directions.actionId, directions.arguments)
            true
        })
    }

    /**
     * Counts taps on the connection row. When the timer callback given to TimerUtil with 1000 runs
     * and more than two taps have been counted, it shows a toast, refreshes the push token and
     * re-registers. The count is then reset either way, so three taps before the callback
     * re-register and two do not.
     */
    private fun bindConnectionPreference(treeFragment: Preference) {
        mListener.setPreference(treeFragment.getKey()!!, treeFragment)

        treeFragment.setOnPreferenceClickListener(object : Preference.OnPreferenceClickListener {
            private var tapCount = 0

            private val mTimer: TimerUtil.TimerSpacer = TimerUtil.getTimer({
                if (tapCount > 2) {
                    val activity = this@GeneralSettingsFragment.activity
                    if (activity != null) {
                        activity.runOnUiThread {
                            Toast.makeText(
                                activity,
                                R.string.calling_active911,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    mModel.updatePushToken()
                    Active911Application.getInstance().reregister()
                }
                tapCount = 0
            }, 1000)

            public override fun onPreferenceClick(preference: Preference): Boolean {
                tapCount++
                mTimer.set()
                return true
            }
        })
    }

    /**
     * Removes the service status row when the device or its unit is missing. The level row is also
     * removed when the unit lacks level support. This method only removes rows and never adds them
     * back.
     */
    private fun updateUnitSettings() {
        val myDevice = mModel.getDevice(Active911Application.getMyDeviceId())

        val serviceStatus = findPreference<Preference?>("unit_service_status")
        if (serviceStatus != null && (myDevice == null || myDevice.unit == null)) {
            preferenceScreen.removePreference(serviceStatus)
        }

        val lsl = findPreference<Preference?>("unit_lsl")
        if (lsl != null && (myDevice == null || myDevice.unit == null || !myDevice.unit.lsl_supported)) {
            preferenceScreen.removePreference(lsl)
        }
    }

    /**
     * The vehicle flag is 'Yes' only for a known device with is_vehicle true. The event name ends
     * in 'LocationShared' when sharing is enabled and 'LocationUnshared' when it is not.
     */
    private fun sendLocationSharingMixpanelEvent(locationSharingEnabled: Boolean, mode: String) {
        val properties = HashMap<String?,String?>()
        properties.put(
            "Device Flagged as Vehicle",
            if (mModel.getDevice(Active911Application.getMyDeviceId())
                    ?.is_vehicle == true
            ) "Yes" else "No"
        )
        properties.put("GPS", mode)

        Active911Application.getModel().sendCustomMixpanelEvent(
            "Alert/Mapping/LocationSharing/Location${(if (locationSharingEnabled) "S" else "Uns")}hared",
            properties
        )
    }

    companion object {
        /** The agency's pagegroups preference. */
        @JvmStatic
        fun onAgencyPreferenceClick(fragment: GeneralSettingsFragment, agency: DbAgency, preference: Preference): Boolean {
            return fragment.openPagegroupSettings(agency, preference)
        }
    }
}
