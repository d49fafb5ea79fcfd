/*
 * Handles the cancel button of the media download dialog: it dismisses the clicked dialog, then
 * cancels the dialog held by the given MediaDownloaderFragmentDialog whenever that one exists.
 */
package com.pelvivio.nyota.ui.incidentHub;

import android.content.DialogInterface;

public final class DownloadDialogCancelClickListener implements DialogInterface.OnClickListener {
   public final MediaDownloaderFragmentDialog dialog;

   public DownloadDialogCancelClickListener(MediaDownloaderFragmentDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      dialogInterface.dismiss();
      if (this.dialog.getDialog() != null) {
         this.dialog.getDialog().cancel();
      }
   }
}
