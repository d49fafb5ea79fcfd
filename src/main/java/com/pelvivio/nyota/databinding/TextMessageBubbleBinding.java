/*
 * Wraps the two views of a text chat bubble, its background image and its message text, and builds
 * the wrapper from a laid-out root through bind, which throws a NullPointerException naming the id
 * when either view is absent.
 */
package com.pelvivio.nyota.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brilazo.app.R;

import androidx.viewbinding.ViewBindings;

public final class TextMessageBubbleBinding {
  @NonNull
  public final ImageView messageBubbleBackground;

  @NonNull
  public final TextView messageText;

  public TextMessageBubbleBinding(@NonNull ImageView messageBubbleBackground,
      @NonNull TextView messageText) {
    this.messageBubbleBackground = messageBubbleBackground;
    this.messageText = messageText;
  }

  @NonNull
  public static TextMessageBubbleBinding bind(@NonNull View root) {
    int id;
    // Lookups run in the order message_bubble_background then message_text, and id holds the one
    // just tried, so if both are missing the thrown message names message_bubble_background.
    missingId: {
      id = R.id.message_bubble_background;
      ImageView messageBubbleBackground = ViewBindings.findChildViewById(root, id);
      if (messageBubbleBackground == null) {
        break missingId;
      }

      id = R.id.message_text;
      TextView messageText = ViewBindings.findChildViewById(root, id);
      if (messageText == null) {
        break missingId;
      }

      // The root view is expected to be a ConstraintLayout
      ConstraintLayout rootLayout = (ConstraintLayout) root;
      return new TextMessageBubbleBinding(messageBubbleBackground, messageText);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
