package com.pelvivio.nyota.ui.incidentHub.viewHolders;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelvivio.nyota.dataObjects.ChatMessage;
import com.pelvivio.nyota.dataObjects.FILE_TYPE;
import com.pelvivio.nyota.databinding.ThumbnailRichMediaChatMessageRowBinding;
import com.pelvivio.nyota.ui.incidentHub.IncidentHubFragment;
import com.brilazo.app.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;

/**
 * Chat row for an image or video message. Tapping the thumbnail downloads the media to view it;
 * the progress indicator shows meanwhile.
 */
public final class ThumbnailRichMediaViewHolder extends ChatMessageViewHolder {
    public final ThumbnailRichMediaChatMessageRowBinding binding;
    public boolean isVideo = false;

    public ThumbnailRichMediaViewHolder(ThumbnailRichMediaChatMessageRowBinding binding, SimpleDateFormat dateFormat) {
        super(binding.getRoot(), dateFormat, binding.statusRow, binding.messageRow,
                binding.messageBox, binding.thumbnail, binding.messageHeader);
        this.binding = binding;
        // mClickListener and mItem are read when the tap happens, not here. A later setItem
        // therefore changes what the tap reports.
        this.binding.thumbnail.setOnClickListener(v1 -> {
            if (mClickListener != null)
                mClickListener.onChatMessageClicked(mItem,
                        () -> binding.downloadProgress.setVisibility(View.VISIBLE),
                        () -> binding.downloadProgress.setVisibility(View.GONE));
        });
    }

    @Override
    public void setItem(ChatMessage item, String myUserId, IncidentHubFragment listener) {
        // Set before the thumbnail is chosen, because the play icon depends on it.
        isVideo = item.getFileType() == FILE_TYPE.VIDEO;
        if (item.thumbnailFile != null && item.thumbnailFile.exists()) {
            binding.thumbnail.setImageURI(Uri.fromFile(item.thumbnailFile));
            binding.downloadProgress.setVisibility(View.GONE);
        }
        else {
            // No thumbnail yet: show a solid placeholder with the expected aspect ratio
            float mAspectRatio = item.mediaMetadata != null && item.mediaMetadata.thumbnailAspectRatio != null
                    ? item.mediaMetadata.thumbnailAspectRatio
                    : 16f / 9f;
            // Worked example: a ratio of 16/9 gives a width of 177 (truncated from 177.78), so the
            // bitmap holds 17,700 pixels. A ratio below 0.01 truncates the width to 0, which
            // createBitmap rejects.
            int imageHeight = 100;
            int imageWidth = (int) (imageHeight * mAspectRatio);
            int total = imageHeight * imageWidth;
            int[] imageData = new int[total];
            Arrays.fill(imageData, context.getColor(R.color.battalionBlue));
            binding.thumbnail.setImageBitmap(Bitmap.createBitmap(imageData, imageWidth, imageHeight, Bitmap.Config.ARGB_8888));
            // The progress indicator is hidden in this branch and also when a thumbnail file exists.
            binding.downloadProgress.setVisibility(View.GONE);
        }
        binding.playIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        // Called last, so the thumbnail and isVideo are set before the base class binds the rest
        // of the row.
        super.setItem(item, myUserId, listener);
    }

    @Override
    public void setReceivedMessageUI() {
        // If any of these views is missing, the row keeps whatever layout it already had.
        if (this.messageBubbleBackground == null || this.messageSender == null || this.messageRow == null || this.messageBox == null) {
            return;
        }

        setChatMessageUI();

        messageRow.setGravity(Gravity.START);
        messageBox.setGravity(Gravity.START);
        messageSender.setText(mItem.senderName);
        messageSender.setVisibility(View.VISIBLE);

        LinearLayoutCompat.LayoutParams params = (LinearLayoutCompat.LayoutParams) messageBox.getLayoutParams();
        // Margins are in pixels. The 66 on the right keeps received bubbles away from the far
        // edge.
        params.setMargins(0,0,66,0);
        messageBox.setLayoutParams(params);

        // Align thumbnail to the left edge
        ConstraintLayout.LayoutParams thumbnailParams = (ConstraintLayout.LayoutParams) binding.thumbnail.getLayoutParams();
        // Rows are recycled between sent and received messages. The opposite constraint must be
        // cleared, or both sides stay constrained and the thumbnail is centred.
        thumbnailParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        thumbnailParams.rightToRight = ConstraintLayout.LayoutParams.UNSET;
    }

    @Override
    public void setSentMessageUI() {
        // Unlike the received case, this runs before the null checks.
        setChatMessageUI();

        if (messageSender != null) {
            messageSender.setVisibility(View.GONE);
        }
        if (messageBubbleBackground == null ||  this.messageRow == null || this.messageBox == null) {
            return;
        }

        messageRow.setGravity(Gravity.END);
        messageBox.setGravity(Gravity.END);

        LinearLayoutCompat.LayoutParams params = (LinearLayoutCompat.LayoutParams) messageBox.getLayoutParams();
        params.setMargins(66,0,0,0);
        messageBox.setLayoutParams(params);

        // Align thumbnail to the right edge
        ConstraintLayout.LayoutParams thumbnailParams = (ConstraintLayout.LayoutParams) binding.thumbnail.getLayoutParams();
        // Same as the received case, mirrored: attach to the right and clear the left.
        thumbnailParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        thumbnailParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
    }
}
