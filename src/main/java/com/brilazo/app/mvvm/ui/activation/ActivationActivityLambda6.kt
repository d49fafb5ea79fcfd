/*
 * Routes a view click by classId: 0 returns ActivationActivity to device code entry with no
 * message, 1 asks an ActiveBridgeDetailPage for a remote update, 2 passes the click to
 * EditLocationMarkerFragment, and any other value empties the field behind a
 * ClearTextEndIconDelegate.
 */
package com.brilazo.app.mvvm.ui.activation

import android.view.View

import com.pelvivio.nyota.ui.settingsPages.ActiveBridgeDetailPage
import com.brilazo.app.map.fragment.EditLocationMarkerFragment
import com.google.android.material.textfield.ClearTextEndIconDelegate

class ActivationActivityLambda6(
    val target: Any,
    val classId: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (classId) {
            0 -> (target as ActivationActivity).goToEnterDeviceCode(false)
            1 -> (target as ActiveBridgeDetailPage).requestRemoteUpdate()
            2 -> EditLocationMarkerFragment.lambdaLQv4EmbN5SDGcLOmAd4J34SAmdc((target as EditLocationMarkerFragment), view)
            else -> {
                val clearTextEndIconDelegate = (target as ClearTextEndIconDelegate)
                val editText = clearTextEndIconDelegate.editText
                // With no EditText attached, nothing is cleared and the icon is not refreshed.
                if (editText != null) {
                    editText.text?.clear()
                    clearTextEndIconDelegate.refreshIconState()
                }
            }
        }
    }
}
