/*
 * Routes a view click by classId to a static handler, on MapFragment for 0 and on
 * FilterSelectionFragment for any other value, after casting target to that type; a target of the
 * wrong type throws ClassCastException.
 */
package com.brilazo.app.map.fragment

import android.view.View

import androidx.fragment.app.Fragment

class MapFragmentLambda6(
    val target: Fragment,
    val classId: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (classId) {
            0 -> MapFragment.lambdaE2mm_7ZIAgsBKRSNkYwVxGTVexQ((target as MapFragment), view)
            else -> FilterSelectionFragment.lambda4f2pnmnSpVXoAplCmzvbanLyxHU((target as FilterSelectionFragment), view)
        }
    }
}
