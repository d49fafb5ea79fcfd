/*
 * Click handler for a failed text row that passes its bound message to the fragment's
 * onResendClicked; taps before a fragment is set are ignored.
 */
package com.pelvivio.nyota.ui.incidentHub.viewHolders;

import android.view.View;

public final class ResendMessageClickListener implements View.OnClickListener {
	public final FailedTextChatMessageViewHolder viewHolder;

	public ResendMessageClickListener(final FailedTextChatMessageViewHolder viewHolder) {
		this.viewHolder = viewHolder;
	}

	@Override
	public void onClick(final View view) {
		if (viewHolder.mClickListener != null) {
			viewHolder.mClickListener.onResendClicked(viewHolder.mItem);
		}
	}
}
