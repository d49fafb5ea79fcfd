/*
 * Text row holder that adds nothing to TextMessageViewHolder and passes each view straight
 * through, so its text binding, link colours and sent or received layout all come from that class
 * and from ChatMessageViewHolder.
 */
package com.pelvivio.nyota.ui.incidentHub.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.pelvivio.nyota.databinding.ChatMessageHeaderBinding;
import com.pelvivio.nyota.databinding.TextMessageBubbleBinding;

import java.text.SimpleDateFormat;

public final class AvailableTextChatMessageViewHolder extends TextMessageViewHolder {
	public AvailableTextChatMessageViewHolder(View itemView, SimpleDateFormat dateFormat, TextView statusRow, LinearLayoutCompat messageRow, LinearLayoutCompat messageBox,
	                                          TextMessageBubbleBinding messageBubble, ChatMessageHeaderBinding messageHeader) {
		super(itemView, dateFormat, statusRow, messageRow, messageBox, messageBubble, messageHeader);
	}
}
