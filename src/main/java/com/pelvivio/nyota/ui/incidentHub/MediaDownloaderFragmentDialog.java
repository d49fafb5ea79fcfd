package com.pelvivio.nyota.ui.incidentHub;

import android.app.Dialog;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts$CreateDocument;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.search.SearchView$$ExternalSyntheticLambda5;

import java.io.File;

/**
 * Opens the system create-document picker for filePendingSave, using the suggested filename.
 */
public final class MediaDownloaderFragmentDialog extends DialogFragment {
   public final ActivityResultLauncher<String> launcher;
   public final String suggestedFilename;
   public final File filePendingSave;
   public final IncidentHubViewModel viewModel;

   public MediaDownloaderFragmentDialog(String mimeType, String suggestedFilename, File filePendingSave, IncidentHubViewModel viewModel) {
      this.viewModel = viewModel;
      this.suggestedFilename = suggestedFilename;
      this.filePendingSave = filePendingSave;
      // Registering in the constructor satisfies the rule that registerForActivityResult must run
      // before the fragment is created.
      this.launcher = this.registerForActivityResult(new ActivityResultContracts$CreateDocument(mimeType), new SearchView$$ExternalSyntheticLambda5(this));
   }

   @Override
   public final Dialog onCreateDialog(Bundle savedInstanceState) {
      // The picker is launched every time the dialog is created. The returned Dialog is an empty
      // placeholder.
      this.launcher.launch(this.suggestedFilename);
      return new Dialog(this.requireActivity());
   }
}
