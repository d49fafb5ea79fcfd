/*
 * Builds the advanced settings screen from an XML resource plus a scanner radio entry created in
 * code, and keeps it in step with the default shared preferences. Picking a station goes through
 * startActivityForResult, and onActivityResult stores the description, the play intent as a URI
 * and its extras as JSON. The static sendScannerRadioIntent later rebuilds that intent and
 * broadcasts it to the installed package. SettingsListener is registered in onResume and
 * unregistered in onPause; it refreshes the scanner radio summary and asks for confirmation of a
 * theme change, gated by acceptInput.
 */
package com.brilazo.app.settings.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceScreen

import com.brilazo.app.MainActivity
import com.brilazo.app.R
import com.brilazo.app.shared.Active911Activity
import com.brilazo.app.shared.Active911Application
import com.brilazo.app.util.JsonUtil

import java.net.URISyntaxException
import java.util.HashMap

open class AdvancedSettingsFragment : BaseSettingsFragment() {
    /**
     * Stays false until onCreateView has built the screen, and is set back to false when a theme
     * change is declined. While it is false, theme changes do not open the confirmation dialog.
     */
    private var acceptInput = false
    private var scannerRadioPreference: Preference? = null
    /**
     * Created in onCreate, so it must exist before onCreateView reaches
     * createScannerRadioPreference, which dereferences it with !!.
     */
    private var mListener: SettingsListener? = null

    private fun setupSimplePreferencesScreen() {
        // Clearing first lets this run again on a later onCreateView without adding every
        // preference a second time.
        if (preferenceScreen != null) {
            preferenceScreen.removeAll()
        }
        // Add 'advanced' preferences
        addPreferencesFromResource(R.xml.pref_advanced)

        // Bind the summaries of EditText/List/Dialog/Ringtone preferences to
        // their values. When their values change, their summaries are updated
        // to reflect the new value, per the Android Design guidelines.
        bindPreferenceSummaryToValue(findPreference("active911_app_theme"))
        Log.i(TAG, "bind preference summary for theme")
        bindPreferenceSummaryToValue(findPreference("active911_auto_dim"))
        bindPreferenceSummaryToValue(findPreference("distance_unit"))
        bindPreferenceSummaryToValue(findPreference("routing_mode"))
        createScannerRadioPreference(preferenceScreen)
        bindMapElementSizePreference(findPreference("active911_open_map_element_size"))
    }

    /**
     * A missing preference is ignored. Otherwise a click opens the marker size screen through the
     * navigation graph instead of editing a value here.
     */
    private fun bindMapElementSizePreference(preference: Preference?) {
        if (preference == null) {
            return
        }
        preference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            val action = AdvancedSettingsFragmentDirections.navigateToMarkerSizeSetting()
            NavHostFragment.findNavController(this@AdvancedSettingsFragment).navigate(action)
            true
        }
    }

    /**
     * Built in code rather than XML because its summary and click handling depend on whether
     * either scanner radio package is installed.
     */
    private fun createScannerRadioPreference(preferenceScreen: PreferenceScreen) {

        val scannerRadioPackage = getScannerRadioPackage(requireActivity().packageManager)

        val hasScannerRadio = scannerRadioPackage != null
        scannerRadioPreference = Preference(requireActivity())
        scannerRadioPreference!!.layoutResource = R.layout.custom_preference
        scannerRadioPreference!!.setTitle(R.string.pref_title_scanner_radio)
        scannerRadioPreference!!.key = "scanner_radio_description"
        if (!hasScannerRadio) {
            scannerRadioPreference!!.setSummary(R.string.not_installed)
            // With no package installed, the stored description becomes the not-installed text and
            // the URI becomes empty. A null bundle leaves any saved extras untouched.
            setScannerRadioPreferences(getString(R.string.not_installed), "", null)
        } else {
            // If the fragment is detached, this returns before the preference is added to the
            // screen.
            val context = activity ?: return
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // Now installed, but the stored description equals the not-installed text: both values are
            // reset to empty.
            if (prefs.getString(
                            "scanner_radio_description",
                            "") == getString(R.string.not_installed)) {
                scannerRadioPreference!!.setSummary("")
                setScannerRadioPreferences("", "", null)
            }
            // Registering here copies the stored description into the summary right away.
            mListener!!.setPreference("scanner_radio_description", scannerRadioPreference!!)
            scannerRadioPreference!!.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                val activity = activity
                        ?: return@OnPreferenceClickListener true
                val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
                // A click acts as a toggle. If a URI is already stored, it clears the description
                // and URI and does not open the picker; a second click then opens it.
                if ("" != prefs.getString("scanner_radio_uri", "")) {
                    setScannerRadioPreferences("", "", null)
                    return@OnPreferenceClickListener true
                }
                val intent = Intent()
                intent.action = "com.scannerradio.intent.action.ACTION_PICK"
                try {
                    // Any failure to start the picker, such as no activity handling this action,
                    // is treated as not installed.
                    startActivityForResult(intent, SCANNER_RADIO_REQUEST_CODE)
                } catch (e: Exception) {
                    scannerRadioPreference!!.setSummary(R.string.not_installed)
                    setScannerRadioPreferences("Not Installed", "", null)
                    Toast.makeText(activity, R.string.error_scanner_radio_failed,
                            Toast.LENGTH_LONG).show()
                }
                true
            }
            bindPreferenceSummaryToValue(scannerRadioPreference!!)
        }
        // Added in both branches, so the entry always appears. Only the installed case has a click
        // handler.
        preferenceScreen.addPreference(scannerRadioPreference!!)
    }

    /**
     * Writes the description and the URI. Only when a bundle is given, it also writes every bundle
     * value as a string through toString into a JSON map. A null value in the bundle throws at the
     * !!.
     */
    private fun setScannerRadioPreferences(description: String?, uri: String, bundle: Bundle?) {
        val context = activity
        if (context == null) {
            return
        }
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = prefs.edit()
        editor.putString("scanner_radio_description", description)
        editor.putString("scanner_radio_uri", uri)
        if (bundle != null) {
            val keys = bundle.keySet()
            val iter = keys.iterator()
            val map = HashMap<String, String>()
            while (iter.hasNext()) {
                val key = iter.next()
                map[key] = bundle[key]!!.toString()
            }
            editor.putString("scanner_radio_extras", JsonUtil.serializeMap(map))
        }
        // commit writes synchronously. Because the listener is registered, a changed description
        // triggers onSharedPreferenceChanged, which refreshes the summary.
        editor.commit()
    }

    /**
     * Only RESULT_OK stores anything. Cancel and other codes are only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SCANNER_RADIO_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val description = data!!.getStringExtra("description")
                // The !! calls assume the picker returned extras containing a playIntent that
                // itself has extras. If any is missing, this throws.
                val playIntent = data.extras!!["playIntent"] as Intent?
                val bundle = playIntent!!.extras!!.getBundle(SCANNER_RADIO_BUNDLE_EXTRA)
                // toUri(0) turns the intent into a string that Intent.parseUri in
                // sendScannerRadioIntent can turn back into an intent.
                setScannerRadioPreferences(description, playIntent.toUri(0), bundle)
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i(TAG, "Scanner Radio Picker Canceled")
            } else { // failure
                Log.i(TAG, "Scanner Radio Picker Failed")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mListener = SettingsListener(view)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val navController = NavHostFragment.findNavController(this)
        // Back always navigates to the global settings destination instead of popping the stack.
        // The callback is tied to the view lifecycle, so it is removed with the view.
        val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                navController.navigate(R.id.action_global_settings_view)
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
        setupSimplePreferencesScreen()

        //Remember the current theme so it can be restored if the change is declined
        if (activity != null) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity())
            val themeValue = prefs.getString("active911_app_theme", "light")
            val editor = prefs.edit()
            editor.putString("active911_app_prev_theme", themeValue)
            editor.apply()
            //Disable dim setting if anything but light is the theme
            val autoDimPref = findPreference<Preference>("active911_auto_dim")
            if (themeValue != "light" && autoDimPref != null) {
                autoDimPref.isEnabled = false
            }
        }
        // Set only after the screen is built and the previous theme is saved, so changes made
        // during setup do not open the dialog.
        acceptInput = true

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        if (activity != null) {
            PreferenceManager.getDefaultSharedPreferences(requireActivity())
                    .unregisterOnSharedPreferenceChangeListener(mListener)
        }
    }

    override fun onResume() {
        super.onResume()
        if (activity != null) {
            PreferenceManager.getDefaultSharedPreferences(requireActivity())
                    .registerOnSharedPreferenceChangeListener(mListener)
        }
    }

    /**
     * The view argument is not used by the listener.
     */
    inner class SettingsListener(view: View?) :
            SharedPreferences.OnSharedPreferenceChangeListener {
        private val preferences = HashMap<String, Preference>()
        override fun onSharedPreferenceChanged(
                sharedPreferences: SharedPreferences,
                key: String?
        ) {
            if (key == "active911_app_theme") {
                // Declining sets this flag to false before writing the old theme back, so that
                // write returns here and does not open a second dialog.
                if (!acceptInput) {
                    return
                }
                val activity: Context = requireActivity()
                val alertDialog = AlertDialog.Builder(activity)
                alertDialog.setTitle(activity.getString(R.string.pref_title_app_theme))
                alertDialog.setMessage(activity.getString(R.string.confirm_app_theme_message))
                //Disable dim setting if anything but light is the theme
                val themeValue = sharedPreferences.getString("active911_app_theme", "light")
                // This runs as soon as the theme changes, before the user answers. Auto dim is
                // switched off and stored false for any theme other than light.
                if(themeValue != "light") {
                    val dimSettingPreference = findPreference<Preference>("active911_auto_dim")
                    dimSettingPreference!!.isEnabled = false
                    val editor = sharedPreferences.edit()
                    editor.putBoolean("active911_auto_dim", false)
                    editor.commit()
                }
                // Yes starts MainActivity and finishes every activity in this task, so the app
                // restarts with the new theme applied.
                alertDialog.setPositiveButton(
                        activity.getString(android.R.string.yes)
                ) { dialogInterface: DialogInterface?, i: Int ->
                    val activity = getActivity() as Active911Activity?
                    if (activity != null) {
                        val intent = Intent(
                                activity, MainActivity::class.java)
                        activity.startActivity(intent)
                        requireActivity().finishAffinity()
                    }
                }
                // No restores the theme saved in onCreateView (light if none) and recreates the
                // activity, which builds the screen again with the restored value.
                alertDialog.setNegativeButton(
                        android.R.string.no
                ) { dialog: DialogInterface?, which: Int ->
                    val editor = sharedPreferences.edit()
                    acceptInput = false
                    if (key == "active911_app_theme") {
                        editor.putString(
                                "active911_app_theme",
                                sharedPreferences.getString(
                                        "active911_app_prev_theme",
                                        "light"
                                )
                        )
                        editor.apply()
                    }
                    requireActivity().recreate()
                }.show()
            } else if (key == "scanner_radio_description") {
                // The description key changes through setScannerRadioPreferences, so the summary
                // follows each pick or clear.
                setPreference(
                        "scanner_radio_description", scannerRadioPreference!!)
            }
        }

        /**
         * Reads the summary from the preference's own key, with an empty string when nothing is
         * stored.
         */
        fun setPreference(key: String, preference: Preference) {
            preferences[key] = preference
            preference.summary =
                    PreferenceManager
                            .getDefaultSharedPreferences(preference.context)
                            .getString(
                                    preference.key, "")
        }
    }

    companion object {
        protected const val TAG = "AdvSettingsActivity"
        /**
         * Matched in onActivityResult to recognise the picker's result.
         */
        protected const val SCANNER_RADIO_REQUEST_CODE = 100
        private const val SCANNER_RADIO_BUNDLE_EXTRA =
                "com.twofortyfouram.locale.intent.extra.BUNDLE"

        /**
         * Does nothing when no URI is stored or neither package is installed. Saved extras come
         * back as strings under the bundle extra. An unparsable URI is ignored.
         */
        @JvmStatic
        fun sendScannerRadioIntent() { // convert to uri to intent
            val prefs = PreferenceManager
                    .getDefaultSharedPreferences(
                            Active911Application.getInstance())
            val scannerRadioPackage = getScannerRadioPackage(
                    Active911Application.getInstance().packageManager)
            if ("" == prefs.getString("scanner_radio_uri", "")
                    || scannerRadioPackage == null) {
                return
            }
            try {
                val intent = Intent.parseUri(
                        prefs.getString("scanner_radio_uri", ""), 0)
                val saved = prefs.getString("scanner_radio_extras", "")
                if ("" != saved) {
                    val bundle = Bundle()
                    // The values were stored with toString, so every extra is restored as a String
                    // whatever its original type.
                    val data: Map<String, String> = JsonUtil.deserializeMap(saved)
                    for ((key, value) in data) {
                        bundle.putString(key, value)
                    }
                    intent.putExtra(SCANNER_RADIO_BUNDLE_EXTRA, bundle)
                }
                // An explicit component makes the broadcast go only to the LocaleReceiver class
                // inside the detected package.
                intent.component = ComponentName(
                        scannerRadioPackage, "$scannerRadioPackage.LocaleReceiver")
                Active911Application.getInstance().sendBroadcast(intent)
            } catch (ignored: URISyntaxException) {
            }
        }

        /**
         * The first package is checked before the second, so it wins when both are installed.
         * Returns null when neither is found.
         */
        private fun getScannerRadioPackage(pm: PackageManager): String? {
            try {
                pm.getPackageInfo("com.scannerradio", 0)
                return "com.scannerradio"
            } catch (ignored: PackageManager.NameNotFoundException) {
            }
            try {
                pm.getPackageInfo("com.scannerradio_pro", 0)
                return "com.scannerradio_pro"
            } catch (ignored: PackageManager.NameNotFoundException) {
            }
            return null
        }
    }
}
