/*
 * Wraps a card whose only required child is the add-channel button. A binding returned by bind
 * always holds a non-null button; if the button is absent, bind throws a NullPointerException that
 * names the missing id.
 */
package com.pelvivio.nyota.databinding;

import android.view.View;

import androidx.annotation.NonNull;

import com.brilazo.app.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBindings;

/**
 * A view binding holding the "Add Channel" button.
 */
public final class AddChannelBinding {
  @NonNull
  public final MaterialCardView rootView;

  @NonNull
  public final MaterialButton addChannelButton;

  public AddChannelBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton addChannelButton) {
    this.rootView = rootView;
    this.addChannelButton = addChannelButton;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Finds each child view by id and fails on the first one that is absent.
   */
  @NonNull
  public static AddChannelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The id is assigned before the lookup, so the failure path after the block already has it
      // and the null check only needs to break.
      id = R.id.addChannelButton;
      MaterialButton addChannelButton = ViewBindings.findChildViewById(rootView, id);
      if (addChannelButton == null) {
        break missingId;
      }

      return new AddChannelBinding((MaterialCardView) rootView, addChannelButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
