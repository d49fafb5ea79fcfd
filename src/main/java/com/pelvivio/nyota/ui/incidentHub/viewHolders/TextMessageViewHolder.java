/*
 * Row holder for plain text messages: it binds the message text into the bubble and sets link
 * colours by direction before the shared sent or received layout runs. Received rows use
 * honorGold500 links and sent rows use battalionBlue900, each with the same colour at half alpha
 * as the highlight.
 */
package com.pelvivio.nyota.ui.incidentHub.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.graphics.ColorUtils;

import com.pelvivio.nyota.databinding.ChatMessageHeaderBinding;
import com.pelvivio.nyota.databinding.TextMessageBubbleBinding;
import com.brilazo.app.R;

import java.text.SimpleDateFormat;

public class TextMessageViewHolder extends ChatMessageViewHolder {
	public final TextView messageText;

	public TextMessageViewHolder(final View rootView, final SimpleDateFormat dateFormat, final TextView statusRow,
	                             final LinearLayoutCompat messageRow, final LinearLayoutCompat messageBox, final TextMessageBubbleBinding messageBubble,
	                             final ChatMessageHeaderBinding chatMessageHeader) {
		super(rootView, dateFormat, statusRow, messageRow, messageBox, messageBubble.messageBubbleBackground, chatMessageHeader);

		this.messageText = messageBubble.messageText;
	}

	@Override
	public final void setReceivedMessageUI() {
		// The colours are set before super runs, so they apply even when super returns early; an
		// alpha of 128 out of 255 makes the highlight about half transparent.
		final @ColorInt int honorGold500 = context.getResources().getColor(R.color.honorGold500, null);
		messageText.setLinkTextColor(honorGold500);
		messageText.setHighlightColor(ColorUtils.setAlphaComponent(honorGold500, 128));

		super.setReceivedMessageUI();
	}

	@Override
	public final void setSentMessageUI() {
		final @ColorInt int battalionBlue900 = context.getResources().getColor(R.color.battalionBlue900, null);
		messageText.setLinkTextColor(battalionBlue900);
		messageText.setHighlightColor(ColorUtils.setAlphaComponent(battalionBlue900, 128));

		super.setSentMessageUI();
	}

	@Override
	public final void setText() {
		// Rows without a text view are skipped; otherwise the bound text replaces whatever the
		// recycled row showed.
		if (messageText == null) {
			return;
		}

		messageText.setText(mItem.text);
	}

	@Override
	public final String toString() {
		// Appends the displayed message text, or 'unknown' when there is no text view, to the base
		// description.
		if (messageText != null) {
			return super.toString() + " '" + messageText.getText() + "'";
		} else {
			return super.toString() + " 'unknown'";
		}
	}
}
