/*
 * Dialog button handler whose behaviour is picked by the id given at construction: id 0 cancels
 * the dialog and any other id dismisses it.
 */
package com.pelvivio.nyota;

import android.content.DialogInterface;

public final class DialogCancelOrDismissListener
implements DialogInterface.OnClickListener {
    public final int classId;

    public DialogCancelOrDismissListener(int n) {
        this.classId = n;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        switch (this.classId) {
            default: {
                dialogInterface.dismiss();
                return;
            }
            // Case 0 leaves the switch and reaches the cancel call below.
            case 0: 
        }
        dialogInterface.cancel();
    }
}
