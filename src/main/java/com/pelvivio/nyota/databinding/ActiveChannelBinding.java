/*
 * Looks up the views of an active-channel card under a root MaterialCardView and bundles them into
 * an immutable holder. bind checks each required id in a fixed order inside a labelled block. The
 * first lookup that returns null records its id and breaks out, and the code after the block turns
 * that id into a resource name and throws. A caller of bind therefore gets either a fully
 * populated binding or an exception naming exactly one missing view. Three of the checked views
 * must exist, but no field keeps them.
 */
package com.pelvivio.nyota.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brilazo.app.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBindings;

/**
 * A view binding for an active channel card.
 */
public final class ActiveChannelBinding {
  /**
   * The card passed to bind and returned by getRoot. It is the same object as activeChannelCard.
   */
  @NonNull
  public final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView activeChannelCard;

  @NonNull
  public final ConstraintLayout activeChannelSlot;

  @NonNull
  public final ImageView channelActiveBridgeIcon;

  @NonNull
  public final TextView channelActivity;

  @NonNull
  public final ImageView channelHealthIcon;

  @NonNull
  public final MaterialButton channelManagementButton;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final ImageView channelToneDetectionIcon;

  @NonNull
  public final MaterialButton closeChannelButton;

  @NonNull
  public final MaterialCardView controls;

  @NonNull
  public final MaterialButton muteButton;

  @NonNull
  public final MaterialButton pttButton;

  @NonNull
  public final MaterialButton quickPlaybackButton;

  @NonNull
  public final ConstraintLayout statusIcons;

  @NonNull
  public final MaterialButton toneDetectionButton;

  @NonNull
  public final ProgressBar volumeMeter;

  public ActiveChannelBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView activeChannelCard,
      @NonNull ConstraintLayout activeChannelSlot,
      @NonNull ImageView channelActiveBridgeIcon,
      @NonNull TextView channelActivity,
      @NonNull ImageView channelHealthIcon,
      @NonNull MaterialButton channelManagementButton,
      @NonNull TextView channelName,
      @NonNull ImageView channelToneDetectionIcon,
      @NonNull MaterialButton closeChannelButton,
      @NonNull MaterialCardView controls,
      @NonNull MaterialButton muteButton,
      @NonNull MaterialButton pttButton,
      @NonNull MaterialButton quickPlaybackButton,
      @NonNull ConstraintLayout statusIcons,
      @NonNull MaterialButton toneDetectionButton,
      @NonNull ProgressBar volumeMeter) {
    this.rootView = rootView;
    this.activeChannelCard = activeChannelCard;
    this.activeChannelSlot = activeChannelSlot;
    this.channelActiveBridgeIcon = channelActiveBridgeIcon;
    this.channelActivity = channelActivity;
    this.channelHealthIcon = channelHealthIcon;
    this.channelManagementButton = channelManagementButton;
    this.channelName = channelName;
    this.channelToneDetectionIcon = channelToneDetectionIcon;
    this.closeChannelButton = closeChannelButton;
    this.controls = controls;
    this.muteButton = muteButton;
    this.pttButton = pttButton;
    this.quickPlaybackButton = quickPlaybackButton;
    this.statusIcons = statusIcons;
    this.toneDetectionButton = toneDetectionButton;
    this.volumeMeter = volumeMeter;
  }

  /**
   * The root must be a MaterialCardView, because it is cast without a check. The first cast comes
   * only after the actionButtons lookup, so a non-card root that also lacks actionButtons is
   * reported as a missing view, not as a ClassCastException.
   */
  @NonNull
  public static ActiveChannelBinding bind(@NonNull View rootView) {
    // Left unassigned on the success path. Definite assignment holds because every break out of
    // the block sets it first.
    int id;
    missingId: {
      // The lookup searches below the root, not the root itself. This view, activeChannelInfo and
      // channel_controls are checked for presence only and then dropped.
      ConstraintLayout actionButtons = ViewBindings.findChildViewById(rootView, R.id.actionButtons);
      if (actionButtons == null) {
        id = R.id.actionButtons;
        break missingId;
      }

      // This is not a lookup: the root itself serves as activeChannelCard, so the two fields
      // always refer to one view.
      MaterialCardView activeChannelCard = (MaterialCardView) rootView;

      ConstraintLayout activeChannelInfo = ViewBindings.findChildViewById(rootView, R.id.activeChannelInfo);
      if (activeChannelInfo == null) {
        id = R.id.activeChannelInfo;
        break missingId;
      }

      ConstraintLayout activeChannelSlot = ViewBindings.findChildViewById(rootView, R.id.activeChannelSlot);
      if (activeChannelSlot == null) {
        id = R.id.activeChannelSlot;
        break missingId;
      }

      ImageView channelActiveBridgeIcon = ViewBindings.findChildViewById(rootView, R.id.channelActiveBridgeIcon);
      if (channelActiveBridgeIcon == null) {
        id = R.id.channelActiveBridgeIcon;
        break missingId;
      }

      TextView channelActivity = ViewBindings.findChildViewById(rootView, R.id.channelActivity);
      if (channelActivity == null) {
        id = R.id.channelActivity;
        break missingId;
      }

      ConstraintLayout channelControls = ViewBindings.findChildViewById(rootView, R.id.channel_controls);
      if (channelControls == null) {
        id = R.id.channel_controls;
        break missingId;
      }

      ImageView channelHealthIcon = ViewBindings.findChildViewById(rootView, R.id.channelHealthIcon);
      if (channelHealthIcon == null) {
        id = R.id.channelHealthIcon;
        break missingId;
      }

      MaterialButton channelManagementButton = ViewBindings.findChildViewById(rootView, R.id.channelManagementButton);
      if (channelManagementButton == null) {
        id = R.id.channelManagementButton;
        break missingId;
      }

      TextView channelName = ViewBindings.findChildViewById(rootView, R.id.channelName);
      if (channelName == null) {
        id = R.id.channelName;
        break missingId;
      }

      ImageView channelToneDetectionIcon = ViewBindings.findChildViewById(rootView, R.id.channelToneDetectionIcon);
      if (channelToneDetectionIcon == null) {
        id = R.id.channelToneDetectionIcon;
        break missingId;
      }

      MaterialButton closeChannelButton = ViewBindings.findChildViewById(rootView, R.id.closeChannelButton);
      if (closeChannelButton == null) {
        id = R.id.closeChannelButton;
        break missingId;
      }

      MaterialCardView controls = ViewBindings.findChildViewById(rootView, R.id.controls);
      if (controls == null) {
        id = R.id.controls;
        break missingId;
      }

      MaterialButton muteButton = ViewBindings.findChildViewById(rootView, R.id.muteButton);
      if (muteButton == null) {
        id = R.id.muteButton;
        break missingId;
      }

      MaterialButton pttButton = ViewBindings.findChildViewById(rootView, R.id.pttButton);
      if (pttButton == null) {
        id = R.id.pttButton;
        break missingId;
      }

      MaterialButton quickPlaybackButton = ViewBindings.findChildViewById(rootView, R.id.quickPlaybackButton);
      if (quickPlaybackButton == null) {
        id = R.id.quickPlaybackButton;
        break missingId;
      }

      ConstraintLayout statusIcons = ViewBindings.findChildViewById(rootView, R.id.statusIcons);
      if (statusIcons == null) {
        id = R.id.statusIcons;
        break missingId;
      }

      MaterialButton toneDetectionButton = ViewBindings.findChildViewById(rootView, R.id.toneDetectionButton);
      if (toneDetectionButton == null) {
        id = R.id.toneDetectionButton;
        break missingId;
      }

      ProgressBar volumeMeter = ViewBindings.findChildViewById(rootView, R.id.volumeMeter);
      if (volumeMeter == null) {
        id = R.id.volumeMeter;
        break missingId;
      }

      // Reached only when all 18 lookups returned non-null views. The root is passed both as
      // rootView and, through activeChannelCard, as the card field.
      return new ActiveChannelBinding((MaterialCardView) rootView, activeChannelCard, activeChannelSlot,
          channelActiveBridgeIcon, channelActivity, channelHealthIcon, channelManagementButton,
          channelName, channelToneDetectionIcon, closeChannelButton, controls, muteButton, pttButton,
          quickPlaybackButton, statusIcons, toneDetectionButton, volumeMeter);
    }
    // This local String reuses the block label's name, which Java allows because labels and
    // variables live in separate namespaces. getResourceName returns the full name, for example
    // <package>:id/muteButton when muteButton was the first view missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never receive a partially bound card.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }
}
