/*
 * Runs one of two unrelated UI tasks chosen by classId, reading subject and payload as different
 * types for each. With classId 0 it prepares a channel settings page with the same calls as
 * PrepareChannelPageRunnable. With any other value it shows a download failure alert for a media
 * download dialog.
 */
package com.pelvivio.nyota.ui.settingsPages

import android.app.AlertDialog

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.pelvivio.nyota.dataObjects.CommsChannel
import com.pelvivio.nyota.ui.incidentHub.MediaDownloaderFragmentDialog

class SettingsDialogChannelRunnable(
    private val dialogFragment: DialogFragment,
    private val subject: Any,
    private val payload: Any,
    private val classId: Int
) : Runnable {
    override fun run() {
        // The casts must match classId: for example, classId 1 with a SettingsDialogFragment
        // throws ClassCastException at the first cast.
        when (classId) {
            0 -> {
                val fragment = dialogFragment as SettingsDialogFragment
                val page = subject as SettingsChannelPage
                val channel = payload as CommsChannel
                page.prepareForDisplay(
                    channel, fragment.requireContext(), fragment.model
                )
            }
            else -> {
                //Alert dialog that informs the user that the media download failed
                val fragment = dialogFragment as MediaDownloaderFragmentDialog
                val activity = subject as FragmentActivity
                val error = payload as Exception
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("Download Failed")
                // The alert shows the exception's message; choosing Okay also dismisses the
                // download dialog, not only the alert.
                builder.setMessage(error.message)
                builder.setPositiveButton(
                    "Okay"
                ) { _, _ ->
                    fragment.dismiss()
                }
                builder.show()
            }
        }
    }
}
