package com.pelvivio.nyota.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

/**
 * Holder for the channel select dialog's root, channel list and close button. It does no lookup,
 * so the caller supplies all three.
 */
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

}
