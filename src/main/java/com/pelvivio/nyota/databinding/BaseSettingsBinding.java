/*
 * Holds typed references to the views of a settings screen and builds them from an inflated view
 * tree. bind looks up each child id in a fixed order inside a labeled block. The first lookup that
 * returns null breaks out of the block with id still holding that child's id, and the id's
 * resource name goes into a NullPointerException. Four of the rows are included layouts, each
 * wrapped through DataBindingUtil.bind into its own BaseSettingsNavigationRowBinding, so creating
 * this binding also creates theirs. The constructor runs only after all sixteen lookups succeed.
 */
package com.pelvivio.nyota.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.brilazo.app.R;

import androidx.viewbinding.ViewBindings;

public final class BaseSettingsBinding {
  /**
   * The navigation rows are held as binding objects rather than views, so callers can set each
   * row's showBadge variable through them.
   */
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
   * Stores each reference as given, with no checks; bind is the path that looks the views up
   * before calling this.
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

  /**
   * Finds each child view by id and fails on the first one that is absent.
   */
  @NonNull
  public static BaseSettingsBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so after a break it names the view that was absent.
    int id;
    // Every failed lookup leaves this block through break, so reaching the code after the block
    // always means a view was missing, and that code throws without any further test.
    missingId: {
      id = R.id.activeBridgeManagementRow;
      // findChildViewById searches the views beneath rootView, not rootView itself.
      View activeBridgeManagementRow = ViewBindings.findChildViewById(rootView, id);
      if (activeBridgeManagementRow == null) {
        break missingId;
      }
      // The lookup above proves only that the view exists; the view is an included data-binding
      // layout, so it is turned into a binding object here.
      BaseSettingsNavigationRowBinding binding_activeBridgeManagementRow = DataBindingUtil.bind(activeBridgeManagementRow);

      id = R.id.agencyNotificationSettings;
      ConstraintLayout agencyNotificationSettings = ViewBindings.findChildViewById(rootView, id);
      if (agencyNotificationSettings == null) {
        break missingId;
      }

      id = R.id.agencyNotificationsRecyclerView;
      RecyclerView agencyNotificationsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (agencyNotificationsRecyclerView == null) {
        break missingId;
      }

      id = R.id.audioDebugModeAddressInput;
      EditText audioDebugModeAddressInput = ViewBindings.findChildViewById(rootView, id);
      if (audioDebugModeAddressInput == null) {
        break missingId;
      }

      id = R.id.audioDebugModeSwitch;
      SwitchCompat audioDebugModeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (audioDebugModeSwitch == null) {
        break missingId;
      }

      id = R.id.channelManagementRow;
      View channelManagementRow = ViewBindings.findChildViewById(rootView, id);
      if (channelManagementRow == null) {
        break missingId;
      }
      // Wrapped the same way as activeBridgeManagementRow, giving the channel row its own binding.
      BaseSettingsNavigationRowBinding binding_channelManagementRow = DataBindingUtil.bind(channelManagementRow);

      id = R.id.channelManagementSettings;
      ConstraintLayout channelManagementSettings = ViewBindings.findChildViewById(rootView, id);
      if (channelManagementSettings == null) {
        break missingId;
      }

      id = R.id.disconnectNotificationSwitch;
      SwitchCompat disconnectNotificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (disconnectNotificationSwitch == null) {
        break missingId;
      }

      id = R.id.forceMuteRow;
      View forceMuteRow = ViewBindings.findChildViewById(rootView, id);
      if (forceMuteRow == null) {
        break missingId;
      }
      // The force-mute row is also an included layout and gets its own binding object.
      BaseSettingsNavigationRowBinding binding_forceMuteRow = DataBindingUtil.bind(forceMuteRow);

      // The lookup order decides which id is reported when several views are missing. Example: if
      // both newOverlay and unexpectedDisconnect are absent, newOverlay is found missing first and
      // named in the exception.
      id = R.id.newOverlay;
      ConstraintLayout newOverlay = ViewBindings.findChildViewById(rootView, id);
      if (newOverlay == null) {
        break missingId;
      }

      id = R.id.operationalSettings;
      ConstraintLayout operationalSettings = ViewBindings.findChildViewById(rootView, id);
      if (operationalSettings == null) {
        break missingId;
      }

      id = R.id.overlayFeedbackRow;
      ConstraintLayout overlayFeedbackRow = ViewBindings.findChildViewById(rootView, id);
      if (overlayFeedbackRow == null) {
        break missingId;
      }

      id = R.id.overlayGuideRow;
      ConstraintLayout overlayGuideRow = ViewBindings.findChildViewById(rootView, id);
      if (overlayGuideRow == null) {
        break missingId;
      }

      id = R.id.superuserSettings;
      ConstraintLayout superuserSettings = ViewBindings.findChildViewById(rootView, id);
      if (superuserSettings == null) {
        break missingId;
      }

      id = R.id.toneDetectionRow;
      View toneDetectionRow = ViewBindings.findChildViewById(rootView, id);
      if (toneDetectionRow == null) {
        break missingId;
      }
      // The fourth and last included row to be wrapped; the two checks that follow are plain
      // ConstraintLayouts.
      BaseSettingsNavigationRowBinding binding_toneDetectionRow = DataBindingUtil.bind(toneDetectionRow);

      id = R.id.unexpectedDisconnect;
      ConstraintLayout unexpectedDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (unexpectedDisconnect == null) {
        break missingId;
      }

      // The arguments follow the constructor's order, with the four row bindings passed in place
      // of their raw views.
      return new BaseSettingsBinding(binding_activeBridgeManagementRow, agencyNotificationSettings,
          agencyNotificationsRecyclerView, audioDebugModeAddressInput, audioDebugModeSwitch,
          binding_channelManagementRow, channelManagementSettings, disconnectNotificationSwitch,
          binding_forceMuteRow, newOverlay, operationalSettings, overlayFeedbackRow, overlayGuideRow,
          superuserSettings, binding_toneDetectionRow, unexpectedDisconnect);
    }
    // getResourceName turns the numeric id into a readable package:type/name string for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // bind throws rather than returning null, so a caller never gets a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
