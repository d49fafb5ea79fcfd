/*
 * Shows an AlertDialog on the fragment's activity with the given message, a positive button
 * labelled positiveText and a Cancel button, and routes every close through the caller's
 * listeners.
 */
package com.pelvivio.nyota.ui.settingsPages

import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

class MessageDialogRunnable(
    private val fragment: SettingsDialogFragment,
    private val message: String,
    private val positiveText: String,
    private val positiveListener: DialogInterface.OnClickListener,
    private val negativeListener: DialogInterface.OnClickListener,
) : Runnable {
    override fun run() {
        AlertDialog.Builder(fragment.requireActivity()).apply {
            setMessage(message)

            setPositiveButton(
                positiveText
            ) { dialog: DialogInterface?, which: Int ->
                positiveListener.onClick(dialog, which)
                // Each button first calls the caller's listener with the dialog and button code,
                // then dismisses the dialog.
                dialog?.dismiss()
            }

            setNegativeButton(
                "Cancel"
            ) { dialog: DialogInterface?, which: Int ->
                negativeListener.onClick(dialog, which)
                dialog?.dismiss()
            }

            // Cancelling the dialog, for example with the back key, also reaches negativeListener,
            // so the caller treats a cancel like the Cancel button.
            setOnCancelListener {
                negativeListener.onClick(it, -1)
            }

        }.show()
    }
}
