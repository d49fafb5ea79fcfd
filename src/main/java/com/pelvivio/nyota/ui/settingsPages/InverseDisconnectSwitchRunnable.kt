/*
 * Sets the same disconnect notification switch to the opposite of checked, so passing true turns
 * it off.
 */
package com.pelvivio.nyota.ui.settingsPages

class InverseDisconnectSwitchRunnable(
    private val fragment: SettingsDialogFragment,
    private val checked: Boolean
) : Runnable {
    override fun run() {
        fragment.binding.baseSettingsContents.disconnectNotificationSwitch.isChecked =
            !checked
    }
}
