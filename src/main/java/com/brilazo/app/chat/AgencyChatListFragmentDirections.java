package com.brilazo.app.chat;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.brilazo.app.ChatViewDirections;
import com.brilazo.app.R;

/**
 * Navigation directions from this fragment. Global actions delegate to ChatViewDirections, so both
 * classes resolve to the same action ids.
 */
public class AgencyChatListFragmentDirections {
  private AgencyChatListFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalAboutView() {
    return ChatViewDirections.actionGlobalAboutView();
  }

  @NonNull
  public static NavDirections actionGlobalAgencyAlertsView() {
    return ChatViewDirections.actionGlobalAgencyAlertsView();
  }

  @NonNull
  public static NavDirections actionGlobalAlertDetailsView() {
    return ChatViewDirections.actionGlobalAlertDetailsView();
  }

  @NonNull
  public static NavDirections actionGlobalChatView() {
    return ChatViewDirections.actionGlobalChatView();
  }

  @NonNull
  public static NavDirections actionGlobalCreateAlertView() {
    return ChatViewDirections.actionGlobalCreateAlertView();
  }

  @NonNull
  public static NavDirections actionGlobalIncidentHub() {
    return ChatViewDirections.actionGlobalIncidentHub();
  }

  @NonNull
  public static NavDirections actionGlobalMapView() {
    return ChatViewDirections.actionGlobalMapView();
  }

  @NonNull
  public static NavDirections actionGlobalPersonnelView() {
    return ChatViewDirections.actionGlobalPersonnelView();
  }

  @NonNull
  public static NavDirections actionGlobalResourceFragment() {
    return ChatViewDirections.actionGlobalResourceFragment();
  }

  @NonNull
  public static NavDirections actionGlobalRichMediaViewer() {
    return ChatViewDirections.actionGlobalRichMediaViewer();
  }

  @NonNull
  public static NavDirections actionGlobalSettingsView() {
    return ChatViewDirections.actionGlobalSettingsView();
  }

  /**
   * This carries no arguments. The fragment's own navigateToGroupChatListFragment(int) builds the
   * "agency_id" bundle instead.
   */
  @NonNull
  public static NavDirections navigateToGroupChatListFragment() {
    return new ActionOnlyNavDirections(R.id.navigate_to_group_chat_list_fragment);
  }
}
