package com.pelvivio.nyota.ui.settingsPages

/**
 * Opens the new overlay guide over the settings sheet (the guide row of the base settings page).
 */
class SettingsDialogFragmentTask(private val fragment: SettingsDialogFragment) : Runnable {
    override fun run() {
        NewOverlayGuideFragment().show(fragment.parentFragmentManager, "NewOverlayGuideFragment")
    }
}
