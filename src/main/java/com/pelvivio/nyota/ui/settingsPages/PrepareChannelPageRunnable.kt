/*
 * Fills a channel settings page with the given channel and the fragment's context and view model.
 * page must be a SettingsChannelPage, or the cast in run throws.
 */
package com.pelvivio.nyota.ui.settingsPages

import com.pelvivio.nyota.dataObjects.CommsChannel

class PrepareChannelPageRunnable (
    private val fragment: SettingsDialogFragment,
    private val page: SettingsPage,
    private val channel: CommsChannel,
) : Runnable {
    override fun run() {
        val page = page as SettingsChannelPage
        page.prepareForDisplay(
            channel, fragment.requireContext(), fragment.model
        )
    }
}
