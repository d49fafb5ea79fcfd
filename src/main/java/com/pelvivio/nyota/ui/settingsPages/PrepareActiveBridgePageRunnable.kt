package com.pelvivio.nyota.ui.settingsPages

/**
 * Passes the fragment's cached agencies, which may be null.
 */
class PrepareActiveBridgePageRunnable(
    private val fragment: SettingsDialogFragment,
    private val page: ActiveBridgeDetailPage,
) : Runnable {
    override fun run() {
        page.prepareForDisplay(
            fragment.agencies, fragment.requireContext(), fragment.model
        )
    }
}
