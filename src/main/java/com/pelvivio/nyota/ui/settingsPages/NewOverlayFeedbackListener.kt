/*
 * Handles the answer to a feedback prompt. It sends a custom analytics event with a boolean
 * "Response" property that is true only for the positive button, and dismisses the prompt. Then,
 * for either answer, it opens the follow-up text input dialog through DialogTaskRunnable on the UI
 * thread.
 */
package com.pelvivio.nyota.ui.settingsPages

import android.content.DialogInterface

import com.pelvivio.nyota.ActiveCommsModule
import com.pelvivio.nyota.MixpanelAnalyticsListener

class NewOverlayFeedbackListener(
    private val fragment: SettingsDialogFragment
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val analyticsListener = ActiveCommsModule.getInstance().analyticsListener
        val properties = HashMap<String, String>()
        MixpanelAnalyticsListener.setBooleanProp(
            properties,
            "Response",
            which == DialogInterface.BUTTON_POSITIVE
        )
        analyticsListener.sendCustomEvent(
            "Comms/ROIP/Interface/NewOverlayFeedback",
            properties,
            null
        )
        dialog.dismiss()
        fragment.runOnUIThread(DialogTaskRunnable(fragment))
    }
}
