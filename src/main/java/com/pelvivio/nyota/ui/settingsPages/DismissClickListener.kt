/*
 * A dialog button listener that only dismisses the dialog, whichever button was pressed.
 */
package com.pelvivio.nyota.ui.settingsPages

import android.content.DialogInterface

class DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
