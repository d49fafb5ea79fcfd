/*
 * Holds direct references to the views of one chat row for a rich-media message: a download image
 * with its progress bar, a file-type icon, the bubble background, a status line and the nested
 * header and metadata bindings. Nothing is looked up here; the constructor receives every view and
 * the final fields keep them unchanged.
 */
package com.pelvivio.nyota.databinding;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

public final class RichMediaChatMessageRowBinding {
  @NonNull
  public final LinearLayoutCompat rootView;

  @NonNull
  public final ImageView downloadFile;

  @NonNull
  public final ProgressBar downloadProgress;

  @NonNull
  public final ImageView fileTypeIcon;

  @NonNull
  public final LinearLayoutCompat messageBox;

  @NonNull
  public final ImageView messageBubbleBackground;

  @NonNull
  public final ChatMessageHeaderBinding messageHeader;

  @NonNull
  public final LinearLayoutCompat messageRow;

  @NonNull
  public final RichMediaMetadataBinding metadata;

  @NonNull
  public final TextView statusRow;

  /**
   * Each argument goes straight into the field of the same name, so a caller must have resolved
   * all ten views, none null by annotation, before the row can be bound.
   */
  public RichMediaChatMessageRowBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ImageView downloadFile, @NonNull ProgressBar downloadProgress,
      @NonNull ImageView fileTypeIcon, @NonNull LinearLayoutCompat messageBox,
      @NonNull ImageView messageBubbleBackground, @NonNull ChatMessageHeaderBinding messageHeader,
      @NonNull LinearLayoutCompat messageRow, @NonNull RichMediaMetadataBinding metadata,
      @NonNull TextView statusRow) {
    this.rootView = rootView;
    this.downloadFile = downloadFile;
    this.downloadProgress = downloadProgress;
    this.fileTypeIcon = fileTypeIcon;
    this.messageBox = messageBox;
    this.messageBubbleBackground = messageBubbleBackground;
    this.messageHeader = messageHeader;
    this.messageRow = messageRow;
    this.metadata = metadata;
    this.statusRow = statusRow;
  }
}
