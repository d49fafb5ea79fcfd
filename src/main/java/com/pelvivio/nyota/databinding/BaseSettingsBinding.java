package com.pelvivio.nyota.databinding;

import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the views and nested row bindings of the base settings screen. It has no variables and no
 * rebind cycle, so the caller sets all view state directly, and row badges are set through each
 * row's own setShowBadge.
 */
public final class BaseSettingsBinding {
  @NonNull
  public final BaseSettingsNavigationRowBinding activeBridgeManagementRow;

  @NonNull
  public final ConstraintLayout agencyNotificationSettings;

  @NonNull
  public final RecyclerView agencyNotificationsRecyclerView;

  @NonNull
  public final EditText audioDebugModeAddressInput;

  @NonNull
  public final SwitchCompat audioDebugModeSwitch;

  @NonNull
  public final BaseSettingsNavigationRowBinding channelManagementRow;

  @NonNull
  public final ConstraintLayout channelManagementSettings;

  @NonNull
  public final SwitchCompat disconnectNotificationSwitch;

  @NonNull
  public final BaseSettingsNavigationRowBinding forceMuteRow;

  @NonNull
  public final ConstraintLayout newOverlay;

  @NonNull
  public final ConstraintLayout operationalSettings;

  @NonNull
  public final ConstraintLayout overlayFeedbackRow;

  @NonNull
  public final ConstraintLayout overlayGuideRow;

  @NonNull
  public final ConstraintLayout superuserSettings;

  @NonNull
  public final BaseSettingsNavigationRowBinding toneDetectionRow;

  @NonNull
  public final ConstraintLayout unexpectedDisconnect;

  /**
   * Arguments follow the alphabetical field order, and several neighbours share a type, such as
   * the ConstraintLayouts and SwitchCompats. A swapped pair still compiles, so keep the order
   * exact. Everything is stored as given, with no lookup or check.
   */
  public BaseSettingsBinding(@NonNull BaseSettingsNavigationRowBinding activeBridgeManagementRow,
      @NonNull ConstraintLayout agencyNotificationSettings,
      @NonNull RecyclerView agencyNotificationsRecyclerView,
      @NonNull EditText audioDebugModeAddressInput, @NonNull SwitchCompat audioDebugModeSwitch,
      @NonNull BaseSettingsNavigationRowBinding channelManagementRow,
      @NonNull ConstraintLayout channelManagementSettings,
      @NonNull SwitchCompat disconnectNotificationSwitch,
      @NonNull BaseSettingsNavigationRowBinding forceMuteRow, @NonNull ConstraintLayout newOverlay,
      @NonNull ConstraintLayout operationalSettings,
      @NonNull ConstraintLayout overlayFeedbackRow, @NonNull ConstraintLayout overlayGuideRow,
      @NonNull ConstraintLayout superuserSettings,
      @NonNull BaseSettingsNavigationRowBinding toneDetectionRow,
      @NonNull ConstraintLayout unexpectedDisconnect) {
    this.activeBridgeManagementRow = activeBridgeManagementRow;
    this.agencyNotificationSettings = agencyNotificationSettings;
    this.agencyNotificationsRecyclerView = agencyNotificationsRecyclerView;
    this.audioDebugModeAddressInput = audioDebugModeAddressInput;
    this.audioDebugModeSwitch = audioDebugModeSwitch;
    this.channelManagementRow = channelManagementRow;
    this.channelManagementSettings = channelManagementSettings;
    this.disconnectNotificationSwitch = disconnectNotificationSwitch;
    this.forceMuteRow = forceMuteRow;
    this.newOverlay = newOverlay;
    this.operationalSettings = operationalSettings;
    this.overlayFeedbackRow = overlayFeedbackRow;
    this.overlayGuideRow = overlayGuideRow;
    this.superuserSettings = superuserSettings;
    this.toneDetectionRow = toneDetectionRow;
    this.unexpectedDisconnect = unexpectedDisconnect;
  }

}
