package com.brilazo.app.map.fragment

import android.content.DialogInterface
import com.brilazo.app.mvvm.ui.activation.ActivationActivity

/** Dialog button listener shared by several screens; [classId] selects the handler. */
class MapFragmentActivationDialogClickListener(val classId: Int) : DialogInterface.OnClickListener {

    /**
     * classId 0 goes to MapFragment. Every other value goes to ActivationActivity, and neither
     * needs a target.
     */
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        when (classId) {
            0 -> MapFragment.onConfirmDialogClicked(dialogInterface, i)
            else -> ActivationActivity.onDialogButtonClicked(dialogInterface, i)
        }
    }
}
