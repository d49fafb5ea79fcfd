package com.pelvivio.nyota.ui

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Opens the overlay's sheets. A sheet whose tag is already showing is not opened a second time.
 */
class ActiveCommsNavigator {
    fun navigateTo(fragment: DialogFragment, fragmentManager: FragmentManager, tag: String) {
        if (fragmentManager.findFragmentByTag(tag) != null) return
        fragment.show(fragmentManager, tag)
    }
}
