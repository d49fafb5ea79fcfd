/*
 * Routes a dialog button click by classId: 0 goes to MapFragment and any other value goes to
 * FilterSelectionFragment, each receiving the same dialog and button index.
 */
package com.brilazo.app.map.fragment

import android.content.DialogInterface

class MapFragmentLambda40(
    val classId: Int
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        when (classId) {
            0 -> MapFragment.lambdaiYB6uH2FagRz1i4_x0pUyW94Saw(di, i)
            else -> FilterSelectionFragment.lambdavItab4JoUsq4yJn9FE42qMRXK8w(di, i)
        }
    }
}
