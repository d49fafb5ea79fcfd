/*
 * Routes a view click to one of three actions chosen by classId, with target holding the object
 * that action works on. A value of 0 passes the click to MapFragment, 1 clears focus from a
 * ConstraintLayout, and any other value sends a custom analytics event and then opens a web page
 * from a SettingsDialogFragment.
 */
package com.brilazo.app.map.fragment

import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelvivio.nyota.ActiveCommsModule
import com.pelvivio.nyota.ui.settingsPages.SettingsDialogFragment

class MapFragmentLambda4(
    val target: Any,
    val classId: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (classId) {
            0 -> MapFragment.onPressActionClicked((target as MapFragment), view)
            1 -> (target as ConstraintLayout).clearFocus()
            else -> {
                val settingsDialogFragment = (target as SettingsDialogFragment)
                ActiveCommsModule.getInstance().analyticsListener.sendCustomEvent("Comms/Onboarding/TrialStart/InAppInterest", HashMap(), null)
                // The browsable category limits handlers to activities that accept links, and
                // startActivity throws ActivityNotFoundException if none exists.
                val newIntent = Intent().apply {
                    action = Intent.ACTION_VIEW
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    data = Uri.parse("https://vendor.example/products/comms/?utm_source=ACSettings&utm_medium=Button&utm_campaign=ACButtonTracking")
                }
                settingsDialogFragment.startActivity(newIntent)
            }
        }
    }
}
