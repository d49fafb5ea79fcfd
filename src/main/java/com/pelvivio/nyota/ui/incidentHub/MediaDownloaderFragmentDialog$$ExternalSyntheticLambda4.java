package com.pelvivio.nyota.ui.incidentHub;

import android.content.DialogInterface;

public final class MediaDownloaderFragmentDialog$$ExternalSyntheticLambda4 implements DialogInterface.OnClickListener {
   public final MediaDownloaderFragmentDialog f$0;

   public MediaDownloaderFragmentDialog$$ExternalSyntheticLambda4(MediaDownloaderFragmentDialog dialog) {
      this.f$0 = dialog;
   }

   /**
    * Dismisses the clicked dialog, then cancels the fragment's dialog only if getDialog() is
    * non-null.
    */
   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      dialogInterface.dismiss();
      if (this.f$0.getDialog() != null) {
         this.f$0.getDialog().cancel();
      }
   }
}
