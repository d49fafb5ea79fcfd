package com.pelvivio.nyota.ui.incidentHub.viewHolders;

import android.view.View;

import com.pelvivio.nyota.databinding.RichMediaChatMessageRowBinding;

import java.text.SimpleDateFormat;

/**
 * Row holder for a rich media message, built from its row binding. A tap on the row downloads
 * the file; the progress indicator stands in for the download button meanwhile.
 */
public final class AvailableRichMediaViewHolder extends RichMediaViewHolder {
	/**
	 * Kept so callers can reach row views beyond the ones handed to the base constructor.
	 */
	public final RichMediaChatMessageRowBinding binding;

	public AvailableRichMediaViewHolder(final RichMediaChatMessageRowBinding binding, final SimpleDateFormat dateFormat) {
		super(binding.rootView, dateFormat, binding.statusRow, binding.messageRow, binding.messageBox, binding.messageBubbleBackground, binding.metadata, binding.messageHeader, binding.fileTypeIcon);

		this.binding = binding;

		binding.rootView.setOnClickListener(view -> {
			if (mClickListener == null) {
				return;
			}
			mClickListener.onChatMessageClicked(mItem, () -> {
				binding.downloadProgress.setVisibility(View.VISIBLE);
				// INVISIBLE keeps the download button's layout space while the progress shows
				binding.downloadFile.setVisibility(View.INVISIBLE);
			}, () -> {
				binding.downloadProgress.setVisibility(View.GONE);
				binding.downloadFile.setVisibility(View.VISIBLE);
			});
		});
	}
}
