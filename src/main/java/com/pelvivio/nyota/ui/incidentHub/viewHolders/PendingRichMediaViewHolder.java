package com.pelvivio.nyota.ui.incidentHub.viewHolders;

import android.widget.ProgressBar;

import com.pelvivio.nyota.dataObjects.LocalChatMessage;
import com.pelvivio.nyota.databinding.PendingRichMediaChatMessageRowBinding;
import com.brilazo.app.alert_detail.fragment.AlertFragment$$ExternalSyntheticLambda4;

import java.text.SimpleDateFormat;

/**
 * Rich media holder for pending messages, with a progress bar and a cancel button.
 */
public final class PendingRichMediaViewHolder extends RichMediaViewHolder {
	public final ProgressBar progressBar;

	public PendingRichMediaViewHolder(final PendingRichMediaChatMessageRowBinding binding, final SimpleDateFormat dateFormat) {
		super(binding.rootView, dateFormat, binding.statusRow, binding.messageRow, binding.messageBox, binding.messageBubbleBackground, binding.metadata, binding.messageHeader, binding.fileTypeIcon);

		this.progressBar = binding.progressBar;

		// The cancel listener is given this holder.
		binding.cancelButton.setOnClickListener(new AlertFragment$$ExternalSyntheticLambda4(this, 1));
	}

	@Override
	public final void setProgressBar() {
		// Non-local messages leave the bar at its previous value. ProgressBar clamps the value to
		// its own range.
		if (!(mItem instanceof final LocalChatMessage localMessage)) {
			return;
		}

		progressBar.setProgress(localMessage.progress);
	}
}
