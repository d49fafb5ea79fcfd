/*
 * Holds typed references to a dialog's root ConstraintLayout, its channel list RecyclerView and
 * its close button. bind looks up the two children by id and throws a NullPointerException naming
 * the first one that is absent. It then casts rootView to ConstraintLayout, so a root of any other
 * type fails with ClassCastException.
 */
package com.pelvivio.nyota.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.brilazo.app.R;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

public final class ChannelSelectDialogBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView channelListRecylerView;

  @NonNull
  public final MaterialButton closeButton;

  public ChannelSelectDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView channelListRecylerView, @NonNull MaterialButton closeButton) {
    this.rootView = rootView;
    this.channelListRecylerView = channelListRecylerView;
    this.closeButton = closeButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same view that bind received, so adding it to a window shows the whole dialog
    // layout.
    return rootView;
  }

  /**
   * Finds each child view by id and fails on the first one that is absent.
   */
  @NonNull
  public static ChannelSelectDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.channelListRecylerView;
      RecyclerView channelListRecylerView = ViewBindings.findChildViewById(rootView, id);
      if (channelListRecylerView == null) {
        break missingId;
      }

      id = R.id.closeButton;
      MaterialButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // The cast is checked only after both children are found, so a missing child is reported
      // before a wrong root type.
      return new ChannelSelectDialogBinding((ConstraintLayout) rootView, channelListRecylerView, closeButton);
    }
    // Reached only through a break; id still holds the child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
