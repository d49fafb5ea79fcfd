/*
 * Lets the user choose where to save an already downloaded file and asks the view model to move it
 * there. The constructor registers a create-document launcher for the given MIME type.
 * onCreateDialog starts that picker with the suggested filename and returns a plain Dialog that
 * holds the fragment open while the picker runs. The pick result arrives in onDestinationPicked,
 * which dismisses the fragment once the move succeeds.
 */
package com.pelvivio.nyota.ui.incidentHub;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;

public final class MediaDownloaderFragmentDialog extends DialogFragment {
   public final ActivityResultLauncher<String> launcher;
   public final String suggestedFilename;
   public final File filePendingSave;
   public final IncidentHubViewModel viewModel;

   public MediaDownloaderFragmentDialog(String mimeType, String suggestedFilename, File filePendingSave, IncidentHubViewModel viewModel) {
      this.viewModel = viewModel;
      this.suggestedFilename = suggestedFilename;
      this.filePendingSave = filePendingSave;
      // The activity result API requires registration before the fragment reaches the started
      // state, and doing it in the constructor meets that.
      this.launcher = this.registerForActivityResult(new ActivityResultContracts.CreateDocument(mimeType), this::onDestinationPicked);
   }

   /**
    * Moves the downloaded file into the picked document, then closes. A failure is shown in an
    * alert whose button also closes this dialog; no pick (null) just closes.
    */
   private void onDestinationPicked(Uri uri) {
      // requireActivity throws if the fragment is no longer attached when the result arrives.
      FragmentActivity activity = requireActivity();
      if (uri == null) {
         dismiss();
         return;
      }
      this.viewModel.moveFileTo(this.filePendingSave, activity.getContentResolver(), uri,
            error -> activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                  .setTitle("Download Failed")
                  .setMessage("The file could not be saved. " + error.getMessage())
                  .setPositiveButton("Okay", new DownloadDialogCancelClickListener(this))
                  .show()),
            () -> activity.runOnUiThread(this::dismiss));
   }

   @Override
   public final Dialog onCreateDialog(Bundle savedInstanceState) {
      // The picker opens each time onCreateDialog runs, so it opens again whenever the dialog is
      // recreated.
      this.launcher.launch(this.suggestedFilename);
      return new Dialog(this.requireActivity());
   }
}
