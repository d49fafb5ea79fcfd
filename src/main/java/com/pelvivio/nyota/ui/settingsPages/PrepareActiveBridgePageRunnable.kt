package com.pelvivio.nyota.ui.settingsPages

/**
 * Passes the fragment's cached agencies, or an empty list when it has none.
 */
class PrepareActiveBridgePageRunnable(
    private val fragment: SettingsDialogFragment,
    private val page: ActiveBridgeDetailPage,
) : Runnable {
    override fun run() {
        page.prepareForDisplay(
            fragment.agencies ?: ArrayList(), fragment.requireContext(), fragment.model
        )
    }
}
