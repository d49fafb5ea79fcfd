/*
 * Text row holder that adds nothing to TextMessageViewHolder. DeleteLocalMessageClickListener and
 * ResendMessageClickListener take this type and read its mItem and mClickListener at tap time.
 */
package com.pelvivio.nyota.ui.incidentHub.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.pelvivio.nyota.databinding.ChatMessageHeaderBinding;
import com.pelvivio.nyota.databinding.TextMessageBubbleBinding;

import java.text.SimpleDateFormat;

public final class FailedTextChatMessageViewHolder extends TextMessageViewHolder {
	public FailedTextChatMessageViewHolder(View itemView, SimpleDateFormat dateFormat, TextView statusRow, LinearLayoutCompat messageRow, LinearLayoutCompat messageBox,
	                                       TextMessageBubbleBinding messageBubble, ChatMessageHeaderBinding messageHeader) {
		super(itemView, dateFormat, statusRow, messageRow, messageBox, messageBubble, messageHeader);
	}
}
