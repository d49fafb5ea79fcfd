package com.pelvivio.nyota.ui.incidentHub.viewHolders;

import com.pelvivio.nyota.databinding.RichMediaChatMessageRowBinding;
import com.brilazo.app.about.TermsOfServiceFragment$$ExternalSyntheticLambda0;

import java.text.SimpleDateFormat;

/**
 * Row holder for a rich media message, built from its row binding. The whole row takes one click
 * listener.
 */
public final class AvailableRichMediaViewHolder extends RichMediaViewHolder {
	/**
	 * Kept so callers can reach row views beyond the ones handed to the base constructor.
	 */
	public final RichMediaChatMessageRowBinding binding;

	public AvailableRichMediaViewHolder(final RichMediaChatMessageRowBinding binding, final SimpleDateFormat dateFormat) {
		super(binding.rootView, dateFormat, binding.statusRow, binding.messageRow, binding.messageBox, binding.messageBubbleBackground, binding.metadata, binding.messageHeader, binding.fileTypeIcon);

		this.binding = binding;

		final var clickListener = new TermsOfServiceFragment$$ExternalSyntheticLambda0(this, 2);
		binding.rootView.setOnClickListener(clickListener);
	}
}
