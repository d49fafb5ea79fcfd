/*
 * Shows a text input dialog for the settings fragment that asks what could be done better. Its
 * submit button uses the builder's getPositiveClickListener(), and its cancel button only
 * dismisses the dialog. target must be a SettingsDialogFragment, or the cast throws
 * ClassCastException.
 */
package com.pelvivio.nyota.ui.settingsPages

import android.content.DialogInterface

import com.brilazo.app.R

class DialogTaskRunnable(private val target: Any) : Runnable {
    override fun run() {
        val fragment = target as SettingsDialogFragment
        val builder = TextInputDialogBuilder(
            fragment
        ).apply {
            inputMaxLength = 140
            setTitle(R.string.what_can_we_do_better)
            setMessage(R.string.please_let_us_know_how_can_improve)

            setPositiveButton(
                context.getString(R.string.submit),
                getPositiveClickListener()
            )

            setNegativeButton(
                R.string.cancel,
                DialogInterface.OnClickListener { dialog: DialogInterface, _ ->
                    dialog.dismiss()
                })
        }

        builder.show()
    }
}
