package com.pelvivio.nyota.databinding;

import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

/**
 * Holds every view of the settings dialog in one object. Several fields are nested bindings, such
 * as activeBridgeDetailContainer, activeBridgeManagementList, baseSettingsContents and
 * channelManagementContainer. Their inner views are reached through those bindings, not through
 * this class.
 */
public final class SettingsDialogFragmentBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ActiveBridgeManagementDetailViewBinding activeBridgeDetailContainer;

  /**
   * One of three NestedScrollView fields, along with baseSettingsContainer and
   * unfilteredListContainer.
   */
  @NonNull
  public final NestedScrollView activeBridgeDetailScroll;

  @NonNull
  public final ActiveBridgeManagementListBinding activeBridgeManagementList;

  @NonNull
  public final AgencyNotificationsSettingsBinding agencyNotificationsSettingsView;

  @NonNull
  public final NestedScrollView baseSettingsContainer;

  @NonNull
  public final BaseSettingsBinding baseSettingsContents;

  @NonNull
  public final FilteredListSettingsPageBinding channelManagementContainer;

  @NonNull
  public final CommsMarketingViewBinding commsMarketingView;

  @NonNull
  public final ConditionalUnmutingSettingsBinding conditionalUnmutingSettingsView;

  @NonNull
  public final Button dialogBack;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final TextView emptyStateView;

  @NonNull
  public final MaterialButton popupMenuButton;

  @NonNull
  public final TextView settingTitle;

  @NonNull
  public final TextView settingsFooterView;

  @NonNull
  public final RecyclerView settingsRecyclerView;

  @NonNull
  public final NestedScrollView unfilteredListContainer;

  /**
   * Takes eighteen arguments in field order. Swapping two of the same type, such as dialogBack and
   * doneButton or two NestedScrollViews, still compiles, so callers must keep the order.
   */
  public SettingsDialogFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ActiveBridgeManagementDetailViewBinding activeBridgeDetailContainer,
      @NonNull NestedScrollView activeBridgeDetailScroll,
      @NonNull ActiveBridgeManagementListBinding activeBridgeManagementList,
      @NonNull AgencyNotificationsSettingsBinding agencyNotificationsSettingsView,
      @NonNull NestedScrollView baseSettingsContainer,
      @NonNull BaseSettingsBinding baseSettingsContents,
      @NonNull FilteredListSettingsPageBinding channelManagementContainer,
      @NonNull CommsMarketingViewBinding commsMarketingView,
      @NonNull ConditionalUnmutingSettingsBinding conditionalUnmutingSettingsView,
      @NonNull Button dialogBack, @NonNull Button doneButton, @NonNull TextView emptyStateView,
      @NonNull MaterialButton popupMenuButton, @NonNull TextView settingTitle,
      @NonNull TextView settingsFooterView, @NonNull RecyclerView settingsRecyclerView,
      @NonNull NestedScrollView unfilteredListContainer) {
    this.rootView = rootView;
    this.activeBridgeDetailContainer = activeBridgeDetailContainer;
    this.activeBridgeDetailScroll = activeBridgeDetailScroll;
    this.activeBridgeManagementList = activeBridgeManagementList;
    this.agencyNotificationsSettingsView = agencyNotificationsSettingsView;
    this.baseSettingsContainer = baseSettingsContainer;
    this.baseSettingsContents = baseSettingsContents;
    this.channelManagementContainer = channelManagementContainer;
    this.commsMarketingView = commsMarketingView;
    this.conditionalUnmutingSettingsView = conditionalUnmutingSettingsView;
    this.dialogBack = dialogBack;
    this.doneButton = doneButton;
    this.emptyStateView = emptyStateView;
    this.popupMenuButton = popupMenuButton;
    this.settingTitle = settingTitle;
    this.settingsFooterView = settingsFooterView;
    this.settingsRecyclerView = settingsRecyclerView;
    this.unfilteredListContainer = unfilteredListContainer;
  }
}
