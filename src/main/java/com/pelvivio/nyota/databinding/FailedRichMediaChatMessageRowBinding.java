/*
 * Holds the views of a rich-media chat row, including a delete button and a status row, as final
 * non-null references set once in the constructor. Two fields, messageHeader and metadata, are
 * nested bindings rather than views, and rootView is a ConstraintLayout.
 */
package com.pelvivio.nyota.databinding;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class FailedRichMediaChatMessageRowBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageButton deleteButton;

  @NonNull
  public final ImageView fileTypeIcon;

  @NonNull
  public final LinearLayoutCompat messageBox;

  @NonNull
  public final ImageView messageBubbleBackground;

  @NonNull
  public final ChatMessageHeaderBinding messageHeader;

  @NonNull
  public final RichMediaMetadataBinding metadata;

  @NonNull
  public final TextView statusRow;

  /**
   * Only stores the references it is given; it neither inflates nor looks up views, so callers
   * must pass views that are already resolved.
   */
  public FailedRichMediaChatMessageRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton deleteButton, @NonNull ImageView fileTypeIcon,
      @NonNull LinearLayoutCompat messageBox, @NonNull ImageView messageBubbleBackground,
      @NonNull ChatMessageHeaderBinding messageHeader, @NonNull RichMediaMetadataBinding metadata,
      @NonNull TextView statusRow) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.fileTypeIcon = fileTypeIcon;
    this.messageBox = messageBox;
    this.messageBubbleBackground = messageBubbleBackground;
    this.messageHeader = messageHeader;
    this.metadata = metadata;
    this.statusRow = statusRow;
  }
}
