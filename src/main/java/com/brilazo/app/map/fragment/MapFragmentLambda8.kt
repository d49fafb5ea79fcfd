/*
 * Routes a view click by classId among four targets: MapFragment, a PopupMenu,
 * FilterSelectionFragment and BaseSettingsFragment.UserReceiver, with any value above 2 going to
 * the last. The PopupMenu case shows the popup directly through the menu's popup helper.
 */
package com.brilazo.app.map.fragment

import android.view.View

import androidx.appcompat.widget.PopupMenu

import com.brilazo.app.settings.fragment.BaseSettingsFragment

class MapFragmentLambda8(
    val target: Any,
    val classId: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (classId) {
            0 -> MapFragment.lambdaacOHh__FFXOQHXIsItW6qv6_nOk((target as MapFragment), view)
            1 -> {
                val popupHelper = (target as PopupMenu).mPopup
                // Show the popup anchored at its view unless it is already showing
                if (!popupHelper.isShowing) {
                    // The anchor check runs only while the popup is hidden, so a popup that is
                    // already showing without an anchor does not throw.
                    if (popupHelper.mAnchorView == null) {
                        throw IllegalStateException("MenuPopupHelper cannot be used without an anchor")
                    }
                    popupHelper.showPopup(0, 0, false, false)
                }
            }
            2 -> FilterSelectionFragment.lambdazZNQWryH3BfY6OB2qgEiAIeIZNw((target as FilterSelectionFragment), view)
            else -> BaseSettingsFragment.UserReceiver.lambdaUDQFuwrNo6bqTiCOWMsFO88S8S4((target as BaseSettingsFragment.UserReceiver), view)
        }
    }
}
