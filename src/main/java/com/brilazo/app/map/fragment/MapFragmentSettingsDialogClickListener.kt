/*
 * Handles a dialog button press by classId: 0 forwards to MapFragment.onDialogButtonClicked, and
 * any other value stores a flag in the settings dialog core's preferences saying the
 * notification-toggled alert should be suppressed, then dismisses the dialog.
 */
package com.brilazo.app.map.fragment

import android.content.DialogInterface
import androidx.fragment.app.Fragment
import com.pelvivio.nyota.ui.settingsPages.SettingsDialogFragment

/** Dialog button listener shared by several screens; [classId] selects the handler. */
class MapFragmentSettingsDialogClickListener(val target: Fragment, val classId: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        when (classId) {
            0 -> MapFragment.onDialogButtonClicked(target as MapFragment, dialogInterface, i)
            else -> {
                val activeCommsSettingsCore = (target as SettingsDialogFragment).model.core
                // With no core, nothing is stored, but the dialog is still dismissed.
                if (activeCommsSettingsCore != null) {
                    // apply writes to disk asynchronously, so the dismiss does not wait for the
                    // write.
                    activeCommsSettingsCore.sharedPreferences.edit().putBoolean("suppressNotificationToggledAlert", true).apply()
                }
                dialogInterface.dismiss()
            }
        }
    }
}
