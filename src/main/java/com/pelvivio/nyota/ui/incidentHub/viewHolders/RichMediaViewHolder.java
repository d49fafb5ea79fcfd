/*
 * Base row holder for file messages: it fills in the file name, a file-type icon and a readable
 * size from the message's media metadata. setItem runs the shared ChatMessageViewHolder binding
 * and then calls setMediaMetadata again. As a result the metadata is filled even when
 * isRichMediaMessage returns false, and it is set twice per bind when that returns true.
 */
package com.pelvivio.nyota.ui.incidentHub.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.pelvivio.nyota.dataObjects.ChatMessage;
import com.pelvivio.nyota.dataObjects.MediaMetadata;
import com.pelvivio.nyota.databinding.ChatMessageHeaderBinding;
import com.pelvivio.nyota.databinding.RichMediaMetadataBinding;
import com.pelvivio.nyota.ui.incidentHub.IncidentHubFragment;
import com.brilazo.app.R;

import java.text.SimpleDateFormat;

public abstract class RichMediaViewHolder extends ChatMessageViewHolder {
	public final TextView messageFileName;
	public final TextView messageFileSize;
	public final ImageView messageFileType;

	public RichMediaViewHolder(final View rootView, final SimpleDateFormat dateFormat, final TextView statusRow, final LinearLayoutCompat messageRow, final LinearLayoutCompat messageBox,
	                           final ImageView messageBubbleBackground, final RichMediaMetadataBinding messageMetadata, final ChatMessageHeaderBinding chatMessageHeader,
	                           final ImageView messageFileType) {
		super(rootView, dateFormat, statusRow, messageRow, messageBox, messageBubbleBackground, chatMessageHeader);

		this.messageFileName = messageMetadata.filename;
		this.messageFileSize = messageMetadata.filesize;
		this.messageFileType = messageFileType;
	}

	@Override
	public final void setItem(final ChatMessage item, final String myId, final IncidentHubFragment clickListener) {
		super.setItem(item, myId, clickListener);

		setMediaMetadata();
	}

	@Override
	public final void setMediaMetadata() {
		// A message without metadata keeps whatever name, icon and size the recycled row last
		// showed.
		final MediaMetadata metadata = mItem.mediaMetadata;
		if (metadata == null) {
			return;
		}

		messageFileName.setText(metadata.fileName);

		// File type ordinals: 1 image, 2 video, 3 audio, anything else a generic file
		final int resourceId;
		switch (mItem.getFileType().ordinal()) {
			case 1  -> resourceId = R.drawable.ic_image_file_icon;
			case 2  -> resourceId = R.drawable.ic_video_file_icon;
			case 3  -> resourceId = R.drawable.ic_audio_file_icon;
			default -> resourceId = R.drawable.ic_app_file_icon;
		}
		setImageToDrawable(messageFileType, resourceId);

		final String fileSize;
		if (mItem.mediaMetadata == null) {
			fileSize = "0 B";
		} else {
			final int sizeBytes = mItem.mediaMetadata.fileSize;
			// Sizes under 1024 show in B, under 1024*1024 in KB, and otherwise in MB, rounded to
			// one decimal. For example, 1536 bytes gives 1.5, times 10 is 15, rounded and divided
			// gives "1.5 KB". 5,000,000 bytes gives 47.68, which rounds to 48, so "4.8 MB".
			if (sizeBytes < 1024) {
				fileSize = sizeBytes + " B";
			} else if (sizeBytes < 1024 * 1024) {
				final double value = Math.round(sizeBytes / 1024.0 * 10.0) / 10.0;
				fileSize = value + " KB";
			} else {
				final double value = Math.round(sizeBytes / (1024.0 * 1024.0) * 10.0) / 10.0;
				fileSize = value + " MB";
			}
		}
		messageFileSize.setText(fileSize);
	}

	@Override
	public final String toString() {
		// Appends the displayed file name, or 'unknown' when there is no name view, to the base
		// description.
		if (messageFileName != null) {
			return super.toString() + " '" + messageFileName.getText() + "'";
		} else {
			return super.toString() + " 'unknown'";
		}
	}
}
