/*
 * Supplies navigation actions for the group chat list screen as static factories, each returning
 * NavDirections that carry no arguments. Eleven global actions delegate straight to
 * ChatViewDirections, so the destination each reaches is decided there and is the same whichever
 * screen builds it. The last two factories wrap this screen's own action ids. A caller passes the
 * result to a NavController to move between screens.
 */
package com.brilazo.app.chat;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.brilazo.app.ChatViewDirections;
import com.brilazo.app.R;

public class GroupChatListFragmentDirections {
  /**
   * The body is empty and the constructor is private, so the class is never instantiated and only
   * its static factories are used.
   */
  private GroupChatListFragmentDirections() {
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
  public static NavDirections actionGlobalRichMediaViewer() {
    return ChatViewDirections.actionGlobalRichMediaViewer();
  }

  @NonNull
  public static NavDirections actionGlobalResourceFragment() {
    return ChatViewDirections.actionGlobalResourceFragment();
  }

  @NonNull
  public static NavDirections actionGlobalSettingsView() {
    return ChatViewDirections.actionGlobalSettingsView();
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
  public static NavDirections navigateToAgencyChatFragment() {
    // ActionOnlyNavDirections carries only the action id, and its argument bundle is empty, so the
    // target destination receives no arguments.
    return new ActionOnlyNavDirections(R.id.navigate_to_agency_chat_fragment);
  }

  @NonNull
  public static NavDirections navigateToAgencyChatListFragment() {
    return new ActionOnlyNavDirections(R.id.navigate_to_agency_chat_list_fragment);
  }
}
