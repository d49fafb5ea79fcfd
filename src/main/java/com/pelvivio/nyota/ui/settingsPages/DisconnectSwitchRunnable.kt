/*
 * Sets the disconnect notification switch in the fragment's base settings contents to checked.
 */
package com.pelvivio.nyota.ui.settingsPages

class DisconnectSwitchRunnable(
    private val fragment: SettingsDialogFragment,
    private val checked: Boolean
) : Runnable {
    override fun run() {
        fragment.binding.baseSettingsContents.disconnectNotificationSwitch.isChecked = checked
    }
}
