package com.pelvivio.nyota.ui.settingsPages

import androidx.appcompat.app.AlertDialog

/**
 * Tells the user that turning an agency's notifications off also stops its comms notifications.
 * "Don't show again" stores suppressNotificationToggledAlert, which the agency notifications page
 * reads before showing this alert.
 */
class NotificationToggledAlert(private val fragment: SettingsDialogFragment) : Runnable {
    override fun run() {
        AlertDialog.Builder(fragment.requireActivity())
            .setMessage("Notifications for Channel Activity, Tone Detection, and ActiveBridge Events are now disabled for this agency. You will still receive alert notifications.")
            .setPositiveButton("Okay") { dialog, _ -> dialog.dismiss() }
            .setNeutralButton("Okay, don't show this message again") { dialog, _ ->
                fragment.model.core?.sharedPreferences?.edit()?.putBoolean("suppressNotificationToggledAlert", true)?.apply()
                dialog.dismiss()
            }
            .show()
    }
}
