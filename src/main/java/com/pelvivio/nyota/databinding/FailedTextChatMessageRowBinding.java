/*
 * Holds the views of a text chat row that includes a delete button and a status row, as final
 * non-null references assigned once by the constructor. The text bubble and header are nested
 * bindings, and the root, message box and message row are all LinearLayoutCompat.
 */
package com.pelvivio.nyota.databinding;

import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

public final class FailedTextChatMessageRowBinding {
  @NonNull
  public final LinearLayoutCompat rootView;

  @NonNull
  public final ImageButton deleteButton;

  @NonNull
  public final LinearLayoutCompat messageBox;

  @NonNull
  public final TextMessageBubbleBinding messageBubble;

  @NonNull
  public final ChatMessageHeaderBinding messageHeader;

  @NonNull
  public final LinearLayoutCompat messageRow;

  @NonNull
  public final TextView statusRow;

  /**
   * Assigns each argument to its same-named field, with no lookup or checks.
   */
  public FailedTextChatMessageRowBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ImageButton deleteButton, @NonNull LinearLayoutCompat messageBox,
      @NonNull TextMessageBubbleBinding messageBubble,
      @NonNull ChatMessageHeaderBinding messageHeader, @NonNull LinearLayoutCompat messageRow,
      @NonNull TextView statusRow) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.messageBox = messageBox;
    this.messageBubble = messageBubble;
    this.messageHeader = messageHeader;
    this.messageRow = messageRow;
    this.statusRow = statusRow;
  }
}
