/*
 * Rich media row holder that adds no behaviour of its own. Unlike the available and pending media
 * holders, it takes each view separately instead of a row binding and sets no click listener, so
 * it gets all its binding and styling from RichMediaViewHolder and ChatMessageViewHolder.
 */
package com.pelvivio.nyota.ui.incidentHub.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.pelvivio.nyota.databinding.ChatMessageHeaderBinding;
import com.pelvivio.nyota.databinding.RichMediaMetadataBinding;

import java.text.SimpleDateFormat;

public final class FailedRichMediaViewHolder extends RichMediaViewHolder {
	/**
	 * Each argument passes unchanged to RichMediaViewHolder, which reads the file name and size
	 * views out of messageMetadata.
	 */
	public FailedRichMediaViewHolder(final View rootView, final SimpleDateFormat dateFormat, final TextView statusRow, final LinearLayoutCompat messageRow, final LinearLayoutCompat messageBox,
	                                 final ImageView messageBubbleBackground, final RichMediaMetadataBinding messageMetadata, final ChatMessageHeaderBinding chatMessageHeader,
	                                 final ImageView messageFileType) {
		super(rootView, dateFormat, statusRow, messageRow, messageBox, messageBubbleBackground, messageMetadata, chatMessageHeader, messageFileType);
	}
}
