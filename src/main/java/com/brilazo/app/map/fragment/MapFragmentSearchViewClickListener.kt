/*
 * Routes a view click by classId: 0 goes to MapFragment.onButtonClicked, 1 to
 * MarkerIconSelectionFragment.onSelectionClicked, and any other value shows a SearchView target,
 * which is why target is typed Any rather than Fragment.
 */
package com.brilazo.app.map.fragment

import android.view.View
import com.google.android.material.search.SearchView

/** Click listener shared by several screens; [classId] selects the handler. */
class MapFragmentSearchViewClickListener(val target: Any, val classId: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (classId) {
            0 -> MapFragment.onButtonClicked(target as MapFragment, view)
            1 -> MarkerIconSelectionFragment.onSelectionClicked(target as MarkerIconSelectionFragment, view)
            else -> (target as SearchView).show()
        }
    }
}
