/*
 * Click handler for a failed text row that asks the fragment's view model to delete the row's
 * message; the tap does nothing if no fragment is set or if the bound message is not a
 * LocalChatMessage.
 */
package com.pelvivio.nyota.ui.incidentHub.viewHolders;

import android.view.View;

import com.pelvivio.nyota.dataObjects.LocalChatMessage;

public final class DeleteLocalMessageClickListener implements View.OnClickListener {
	public final FailedTextChatMessageViewHolder viewHolder;

	public DeleteLocalMessageClickListener(final FailedTextChatMessageViewHolder viewHolder) {
		this.viewHolder = viewHolder;
	}

	@Override
	public void onClick(final View view) {
		if (viewHolder.mClickListener != null) {

			if (viewHolder.mItem instanceof LocalChatMessage) {
				viewHolder.mClickListener.viewModel.deleteLocalMessage(viewHolder.mItem, false);
			}
		}
	}
}
