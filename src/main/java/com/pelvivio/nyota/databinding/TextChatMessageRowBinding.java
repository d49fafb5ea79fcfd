/*
 * Holds the views of a text chat row as final non-null references assigned once by the
 * constructor; unlike the failed-text row binding, it has no delete button. The bubble and header
 * are nested bindings, and the root, box and row are LinearLayoutCompat.
 */
package com.pelvivio.nyota.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

public final class TextChatMessageRowBinding {
  @NonNull
  public final LinearLayoutCompat rootView;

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
   * Stores each argument unchanged in its same-named field.
   */
  public TextChatMessageRowBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat messageBox, @NonNull TextMessageBubbleBinding messageBubble,
      @NonNull ChatMessageHeaderBinding messageHeader, @NonNull LinearLayoutCompat messageRow,
      @NonNull TextView statusRow) {
    this.rootView = rootView;
    this.messageBox = messageBox;
    this.messageBubble = messageBubble;
    this.messageHeader = messageHeader;
    this.messageRow = messageRow;
    this.statusRow = statusRow;
  }
}
