/*
 * Routes a view click by classId: 0 passes target and view to MapFragment.onClosePolylineClicked,
 * and any other value calls onDoneButtonClick on target as a SettingsPage.
 */
package com.brilazo.app.map.fragment

import android.view.View

import com.pelvivio.nyota.ui.settingsPages.SettingsPage

class MapFragmentLambda7(
    val target: Any,
    val classId: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (classId) {
            0 -> MapFragment.onClosePolylineClicked((target as MapFragment), view)
            else -> (target as SettingsPage).onDoneButtonClick()
        }
    }
}
