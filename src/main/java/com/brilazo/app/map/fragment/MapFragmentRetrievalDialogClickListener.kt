/*
 * Handles a dialog button press by classId: 0 forwards to MapFragment.onPromptDialogClicked, 1
 * just cancels the dialog, and any other value forwards to
 * RetrievalActivity.onDialogButtonClicked.
 */
package com.brilazo.app.map.fragment

import android.content.DialogInterface
import com.brilazo.app.mvvm.ui.retrieval.RetrievalActivity

/** Dialog button listener shared by several screens; [classId] selects the handler. */
class MapFragmentRetrievalDialogClickListener(val classId: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        when (classId) {
            0 -> MapFragment.onPromptDialogClicked(dialogInterface, i)
            1 -> dialogInterface.cancel()
            else -> RetrievalActivity.onDialogButtonClicked(dialogInterface, i)
        }
    }
}
