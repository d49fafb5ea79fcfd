/*
 * Holds direct references to the views of one chat row for a rich-media message, including a
 * cancel button, a progress bar and a status line, plus the nested header and file-metadata
 * bindings. It does no lookup itself: whoever builds it passes every view to the constructor, and
 * the instance only exposes them as final fields.
 */
package com.pelvivio.nyota.databinding;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

public final class PendingRichMediaChatMessageRowBinding {
  @NonNull
  public final LinearLayoutCompat rootView;

  @NonNull
  public final TextView cancelButton;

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
  public final ProgressBar progressBar;

  @NonNull
  public final TextView statusRow;

  /**
   * Stores each argument unchanged in its same-named field, and every parameter is marked
   * non-null, so a caller must resolve all ten views before constructing.
   */
  public PendingRichMediaChatMessageRowBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextView cancelButton, @NonNull ImageView fileTypeIcon,
      @NonNull LinearLayoutCompat messageBox, @NonNull ImageView messageBubbleBackground,
      @NonNull ChatMessageHeaderBinding messageHeader, @NonNull LinearLayoutCompat messageRow,
      @NonNull RichMediaMetadataBinding metadata, @NonNull ProgressBar progressBar,
      @NonNull TextView statusRow) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.fileTypeIcon = fileTypeIcon;
    this.messageBox = messageBox;
    this.messageBubbleBackground = messageBubbleBackground;
    this.messageHeader = messageHeader;
    this.messageRow = messageRow;
    this.metadata = metadata;
    this.progressBar = progressBar;
    this.statusRow = statusRow;
  }
}
