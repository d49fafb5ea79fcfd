/*
 * Holds direct references to the views of a chat row that shows a media thumbnail: the thumbnail
 * and play icon images, a download progress bar, the status line and the nested header binding.
 * The constructor receives every view already resolved, and getRoot hands back the outer row
 * layout.
 */
package com.pelvivio.nyota.databinding;

import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

public final class ThumbnailRichMediaChatMessageRowBinding {
  @NonNull
  public final LinearLayoutCompat rootView;

  @NonNull
  public final ProgressBar downloadProgress;

  @NonNull
  public final LinearLayoutCompat messageBox;

  @NonNull
  public final ChatMessageHeaderBinding messageHeader;

  @NonNull
  public final LinearLayoutCompat messageRow;

  @NonNull
  public final AppCompatImageView playIcon;

  @NonNull
  public final TextView statusRow;

  @NonNull
  public final AppCompatImageView thumbnail;

  /**
   * Copies all eight arguments into their final fields with no lookup or checking, so the caller
   * fixes for good which views this row uses.
   */
  public ThumbnailRichMediaChatMessageRowBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ProgressBar downloadProgress, @NonNull LinearLayoutCompat messageBox,
      @NonNull ChatMessageHeaderBinding messageHeader, @NonNull LinearLayoutCompat messageRow,
      @NonNull AppCompatImageView playIcon, @NonNull TextView statusRow,
      @NonNull AppCompatImageView thumbnail) {
    this.rootView = rootView;
    this.downloadProgress = downloadProgress;
    this.messageBox = messageBox;
    this.messageHeader = messageHeader;
    this.messageRow = messageRow;
    this.playIcon = playIcon;
    this.statusRow = statusRow;
    this.thumbnail = thumbnail;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }
}
