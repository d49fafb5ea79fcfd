/*
 * Routes a view click by classId: 0 goes to MapFragment.onViewClicked, and any other value takes
 * the page's settings listener and runs a SettingsDialogFragmentTask for it on the UI thread.
 */
package com.brilazo.app.map.fragment

import android.view.View
import com.pelvivio.nyota.ui.settingsPages.BaseSettingsPage
import com.pelvivio.nyota.ui.settingsPages.SettingsDialogFragmentTask

/** Click listener shared by several screens; [classId] selects the handler. */
class MapFragmentSettingsPageClickListener(val target: Any, val classId: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (classId) {
            0 -> MapFragment.onViewClicked(target as MapFragment, view)
            else -> {
                val baseSettingsPage = target as BaseSettingsPage
                val settingsDialogFragment = baseSettingsPage.baseSettingsListener
                val task = SettingsDialogFragmentTask(settingsDialogFragment)
                // runOnUiThread runs the task immediately when already on the UI thread and
                // otherwise posts it to that thread.
                settingsDialogFragment.requireActivity().runOnUiThread(task)
            }
        }
    }
}
