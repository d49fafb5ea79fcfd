/*
 * Holds the date and sender TextViews of a chat message header. bind finds both by id and throws a
 * NullPointerException naming the first one missing. The root view is not stored in the binding.
 */
package com.pelvivio.nyota.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.brilazo.app.R;

import androidx.viewbinding.ViewBindings;

public final class ChatMessageHeaderBinding {
  @NonNull
  public final TextView messageDate;

  @NonNull
  public final TextView messageSender;

  public ChatMessageHeaderBinding(@NonNull TextView messageDate, @NonNull TextView messageSender) {
    this.messageDate = messageDate;
    this.messageSender = messageSender;
  }

  public static ChatMessageHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup so the exception after the block names this view if it is
      // missing.
      id = R.id.message_date;
      TextView messageDate = ViewBindings.findChildViewById(rootView, R.id.message_date);
      if (messageDate == null) {
        break missingId;
      }

      id = R.id.message_sender;
      TextView messageSender = ViewBindings.findChildViewById(rootView, R.id.message_sender);
      if (messageSender == null) {
        break missingId;
      }

      // the root view is required to be a LinearLayoutCompat
      LinearLayoutCompat root = (LinearLayoutCompat) rootView;
      // The binding keeps only the two text views; the root is checked by the cast above but not
      // stored.
      return new ChatMessageHeaderBinding(messageDate, messageSender
      );
    }
    // The lookup that broke out left its id here, and getResourceName turns it into a readable
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
