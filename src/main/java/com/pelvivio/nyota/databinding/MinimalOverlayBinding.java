/*
 * Holds eleven typed references to the views of a compact overlay. The class offers only a
 * constructor and getRoot, so whoever builds it must find every view and pass it in. The fields
 * are public final and are set exactly once.
 */
package com.pelvivio.nyota.databinding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class MinimalOverlayBinding {
  @NonNull
  public final MaterialButton addChannelOrExpandButton;

  @NonNull
  public final ConstraintLayout commsMinimalOverlay;

  @NonNull
  public final TextView monitoredChannelActivity;

  @NonNull
  public final LinearLayoutCompat monitoredChannelInfo;

  @NonNull
  public final ImageView monitoredChannelMuted;

  @NonNull
  public final TextView monitoredChannelName;

  @NonNull
  public final MaterialCardView monitoredOrAddChannel;

  @NonNull
  public final MaterialButton quickPlaybackButton;

  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView tapPlusToSelectChannelText;

  @NonNull
  public final MaterialButton toggleMonitoredButton;

  /**
   * The arguments after rootView follow the alphabetical field order. The constructor stores each
   * one as given and does no lookup or null check, so swapped arguments of the same type go
   * unnoticed until those views are used.
   */
  public MinimalOverlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton addChannelOrExpandButton,
      @NonNull ConstraintLayout commsMinimalOverlay, @NonNull TextView monitoredChannelActivity,
      @NonNull LinearLayoutCompat monitoredChannelInfo, @NonNull ImageView monitoredChannelMuted,
      @NonNull TextView monitoredChannelName, @NonNull MaterialCardView monitoredOrAddChannel,
      @NonNull MaterialButton quickPlaybackButton, @NonNull TextView tapPlusToSelectChannelText,
      @NonNull MaterialButton toggleMonitoredButton) {
    this.rootView = rootView;
    this.addChannelOrExpandButton = addChannelOrExpandButton;
    this.commsMinimalOverlay = commsMinimalOverlay;
    this.monitoredChannelActivity = monitoredChannelActivity;
    this.monitoredChannelInfo = monitoredChannelInfo;
    this.monitoredChannelMuted = monitoredChannelMuted;
    this.monitoredChannelName = monitoredChannelName;
    this.monitoredOrAddChannel = monitoredOrAddChannel;
    this.quickPlaybackButton = quickPlaybackButton;
    this.tapPlusToSelectChannelText = tapPlusToSelectChannelText;
    this.toggleMonitoredButton = toggleMonitoredButton;
  }

  /**
   * Returns the rootView argument; commsMinimalOverlay is a separate parameter and is not derived
   * from it.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
