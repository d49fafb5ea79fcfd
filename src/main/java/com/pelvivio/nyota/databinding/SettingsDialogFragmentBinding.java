/*
 * Gives a settings dialog typed access to the views of the settings_dialog_fragment layout:
 * several scroll containers, a recycler list, title, footer and empty-state text, back, done and
 * menu buttons, and nested bindings for included sub-pages. inflate builds the view tree and hands
 * its root to bind, which looks up every required child by id and throws naming the first id that
 * is missing. Once built, an instance only exposes final fields, and getRoot returns the layout's
 * top view for the caller to show.
 */
package com.pelvivio.nyota.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.brilazo.app.R;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

public final class SettingsDialogFragmentBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Nested fields like this one hold the binding built from the included view found under that id,
   * not the raw view, so the sub-page's own views are reached through this object.
   */
  @NonNull
  public final ActiveBridgeManagementDetailViewBinding activeBridgeDetailContainer;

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
   * Assigns all eighteen arguments to their same-named fields with no checks; bind is the caller
   * shown here, and it supplies them only after every child view has been found.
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

  /**
   * Returns the top-level ConstraintLayout that bind cast the root to, which is the view a caller
   * attaches or shows.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root's layout params are not resolved against
   * any container and the caller adds the returned root wherever it belongs.
   */
  @NonNull
  public static SettingsDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsDialogFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attach set to false because LayoutInflater would otherwise return the parent
    // instead of the new root, while bind needs the layout's own root; attaching is done by hand
    // below when asked for.
    View root = inflater.inflate(R.layout.settings_dialog_fragment, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds each child view by id and fails on the first one that is absent.
   */
  @NonNull
  public static SettingsDialogFragmentBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the throw after it can still read the id of the lookup
    // that failed.
    int id;
    // Each step sets id, searches under rootView and breaks out of this block on null; reaching
    // the return means all seventeen children were found. Order decides the report: if both
    // doneButton and settingTitle are absent, the error names doneButton because it is checked
    // first.
    missingId: {
      id = R.id.activeBridgeDetailContainer;
      View activeBridgeDetailContainer = ViewBindings.findChildViewById(rootView, id);
      if (activeBridgeDetailContainer == null) {
        break missingId;
      }
      // Each included sub-layout is turned into its typed binding with DataBindingUtil.bind right
      // after it is found, before the later lookups run.
      ActiveBridgeManagementDetailViewBinding binding_activeBridgeDetailContainer = DataBindingUtil.bind(activeBridgeDetailContainer);

      id = R.id.activeBridgeDetailScroll;
      NestedScrollView activeBridgeDetailScroll = ViewBindings.findChildViewById(rootView, id);
      if (activeBridgeDetailScroll == null) {
        break missingId;
      }

      id = R.id.activeBridgeManagementList;
      View activeBridgeManagementList = ViewBindings.findChildViewById(rootView, id);
      if (activeBridgeManagementList == null) {
        break missingId;
      }
      ActiveBridgeManagementListBinding binding_activeBridgeManagementList = DataBindingUtil.bind(activeBridgeManagementList);

      id = R.id.agencyNotificationsSettingsView;
      View agencyNotificationsSettingsView = ViewBindings.findChildViewById(rootView, id);
      if (agencyNotificationsSettingsView == null) {
        break missingId;
      }
      AgencyNotificationsSettingsBinding binding_agencyNotificationsSettingsView = DataBindingUtil.bind(agencyNotificationsSettingsView);

      id = R.id.baseSettingsContainer;
      NestedScrollView baseSettingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (baseSettingsContainer == null) {
        break missingId;
      }

      id = R.id.baseSettingsContents;
      View baseSettingsContents = ViewBindings.findChildViewById(rootView, id);
      if (baseSettingsContents == null) {
        break missingId;
      }
      // This included section is wrapped through BaseSettingsBinding's own static bind rather than
      // DataBindingUtil, so its children are resolved by that class's lookup code.
      BaseSettingsBinding binding_baseSettingsContents = BaseSettingsBinding.bind(baseSettingsContents);

      id = R.id.channelManagementContainer;
      View channelManagementContainer = ViewBindings.findChildViewById(rootView, id);
      if (channelManagementContainer == null) {
        break missingId;
      }
      FilteredListSettingsPageBinding binding_channelManagementContainer = DataBindingUtil.bind(channelManagementContainer);

      id = R.id.commsMarketingView;
      View commsMarketingView = ViewBindings.findChildViewById(rootView, id);
      if (commsMarketingView == null) {
        break missingId;
      }
      CommsMarketingViewBinding binding_commsMarketingView = DataBindingUtil.bind(commsMarketingView);

      id = R.id.conditionalUnmutingSettingsView;
      View conditionalUnmutingSettingsView = ViewBindings.findChildViewById(rootView, id);
      if (conditionalUnmutingSettingsView == null) {
        break missingId;
      }
      ConditionalUnmutingSettingsBinding binding_conditionalUnmutingSettingsView = DataBindingUtil.bind(conditionalUnmutingSettingsView);

      id = R.id.dialogBack;
      Button dialogBack = ViewBindings.findChildViewById(rootView, id);
      if (dialogBack == null) {
        break missingId;
      }

      id = R.id.doneButton;
      Button doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.emptyStateView;
      TextView emptyStateView = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateView == null) {
        break missingId;
      }

      id = R.id.popupMenuButton;
      MaterialButton popupMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (popupMenuButton == null) {
        break missingId;
      }

      id = R.id.settingTitle;
      TextView settingTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingTitle == null) {
        break missingId;
      }

      id = R.id.settingsFooterView;
      TextView settingsFooterView = ViewBindings.findChildViewById(rootView, id);
      if (settingsFooterView == null) {
        break missingId;
      }

      id = R.id.settingsRecyclerView;
      RecyclerView settingsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (settingsRecyclerView == null) {
        break missingId;
      }

      id = R.id.unfilteredListContainer;
      NestedScrollView unfilteredListContainer = ViewBindings.findChildViewById(rootView, id);
      if (unfilteredListContainer == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so binding a view whose top is any other type throws
      // ClassCastException here even when every child was found.
      return new SettingsDialogFragmentBinding((ConstraintLayout) rootView,
          binding_activeBridgeDetailContainer, activeBridgeDetailScroll,
          binding_activeBridgeManagementList, binding_agencyNotificationsSettingsView,
          baseSettingsContainer, binding_baseSettingsContents, binding_channelManagementContainer,
          binding_commsMarketingView, binding_conditionalUnmutingSettingsView, dialogBack, doneButton,
          emptyStateView, popupMenuButton, settingTitle, settingsFooterView, settingsRecyclerView,
          unfilteredListContainer);
    }
    // getResourceName turns the numeric id into its package:type/name form so the exception tells
    // which view the layout lacks; for example, if dialogBack is absent, id still holds
    // R.id.dialogBack and the message ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
