/*
 * Rich media row holder with an upload progress bar and a cancel button. After each bind,
 * setProgressBar copies the LocalChatMessage progress into the bar, and the cancel button hands
 * the bound local message to the fragment's view model.
 */
package com.pelvivio.nyota.ui.incidentHub.viewHolders;

import android.widget.ProgressBar;

import com.pelvivio.nyota.dataObjects.LocalChatMessage;
import com.pelvivio.nyota.databinding.PendingRichMediaChatMessageRowBinding;

import java.text.SimpleDateFormat;

public final class PendingRichMediaViewHolder extends RichMediaViewHolder {
	public final ProgressBar progressBar;

	public PendingRichMediaViewHolder(final PendingRichMediaChatMessageRowBinding binding, final SimpleDateFormat dateFormat) {
		super(binding.rootView, dateFormat, binding.statusRow, binding.messageRow, binding.messageBox, binding.messageBubbleBackground, binding.metadata, binding.messageHeader, binding.fileTypeIcon);

		this.progressBar = binding.progressBar;

		// Cancels the upload of the message this holder shows at the time of the tap.
		binding.cancelButton.setOnClickListener(view -> {
			if (mClickListener != null && mItem instanceof final LocalChatMessage localMessage) {
				mClickListener.viewModel.cancelUpload(localMessage);
			}
		});
	}

	@Override
	public final void setProgressBar() {
		// Messages that are not local leave the bar as it was, because only LocalChatMessage
		// carries a progress value.
		if (!(mItem instanceof final LocalChatMessage localMessage)) {
			return;
		}

		progressBar.setProgress(localMessage.progress);
	}
}
