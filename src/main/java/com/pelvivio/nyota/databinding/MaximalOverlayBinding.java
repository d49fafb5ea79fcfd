package com.pelvivio.nyota.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.button.MaterialButton;

/**
 * Views of the expanded overlay. topChannel and bottomChannel are two separate bindings of the
 * same type, so each channel's child views are reached only through its own binding.
 */
public final class MaximalOverlayBinding {
  @NonNull
  public final AddChannelBinding addChannel;

  @NonNull
  public final ActiveChannelBinding bottomChannel;

  @NonNull
  public final MaterialButton closeButton;

  @NonNull
  public final LinearLayoutCompat commsMaximalOverlay;

  @NonNull
  public final MaterialButton powerButton;

  @NonNull
  public final LinearLayoutCompat rootView;

  @NonNull
  public final ActiveChannelBinding topChannel;

  public MaximalOverlayBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AddChannelBinding addChannel, @NonNull ActiveChannelBinding bottomChannel,
      @NonNull MaterialButton closeButton, @NonNull LinearLayoutCompat commsMaximalOverlay,
      @NonNull MaterialButton powerButton, @NonNull ActiveChannelBinding topChannel) {
    this.rootView = rootView;
    this.addChannel = addChannel;
    this.bottomChannel = bottomChannel;
    this.closeButton = closeButton;
    this.commsMaximalOverlay = commsMaximalOverlay;
    this.powerButton = powerButton;
    this.topChannel = topChannel;
  }

}
