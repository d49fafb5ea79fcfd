/*
 * Forwards every button press on a dialog, with its button index, to
 * MapFragment.onNoticeDialogClicked.
 */
package com.brilazo.app.map.fragment

import android.content.DialogInterface

class MapFragmentAlertClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        MapFragment.onNoticeDialogClicked(dialogInterface, i)
    }
}
