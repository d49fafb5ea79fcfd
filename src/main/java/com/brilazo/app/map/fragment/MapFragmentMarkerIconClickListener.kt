package com.brilazo.app.map.fragment

import android.view.View
import androidx.fragment.app.Fragment

/** Click listener shared by several screens; [classId] selects the handler. */
class MapFragmentMarkerIconClickListener(val target: Fragment, val classId: Int) : View.OnClickListener {

    /**
     * Only classId 0 reaches MapFragment. Every other value goes to MarkerIconSelectionFragment
     * and must be paired with one.
     */
    override fun onClick(view: View) {
        when (classId) {
            0 -> MapFragment.onIconClicked(target as MapFragment, view)
            else -> MarkerIconSelectionFragment.onIconClicked(target as MarkerIconSelectionFragment, view)
        }
    }
}
