/*
 * Exposes the same global navigation actions under this class's name, forwarding each call to
 * MainNavigationGraphDirections. For example, actionGlobalMapView here returns directions for the
 * same R.id.action_global_map_view action, so code can use either class and reach the same
 * destination.
 */
package com.brilazo.app;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

public class MapViewDirections {
  /**
   * The private constructor blocks instances, as in the class it forwards to.
   */
  private MapViewDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalMapView() {
    // Forwarding means any change to an action ID in MainNavigationGraphDirections applies here
    // too.
    return MainNavigationGraphDirections.actionGlobalMapView();
  }

  @NonNull
  public static NavDirections actionGlobalSettingsView() {
    return MainNavigationGraphDirections.actionGlobalSettingsView();
  }

  @NonNull
  public static NavDirections actionGlobalAboutView() {
    return MainNavigationGraphDirections.actionGlobalAboutView();
  }

  @NonNull
  public static NavDirections actionGlobalChatView() {
    return MainNavigationGraphDirections.actionGlobalChatView();
  }

  @NonNull
  public static NavDirections actionGlobalIncidentHub() {
    return MainNavigationGraphDirections.actionGlobalIncidentHub();
  }

  @NonNull
  public static NavDirections actionGlobalAgencyAlertsView() {
    return MainNavigationGraphDirections.actionGlobalAgencyAlertsView();
  }

  @NonNull
  public static NavDirections actionGlobalCreateAlertView() {
    return MainNavigationGraphDirections.actionGlobalCreateAlertView();
  }

  @NonNull
  public static NavDirections actionGlobalAlertDetailsView() {
    return MainNavigationGraphDirections.actionGlobalAlertDetailsView();
  }

  @NonNull
  public static NavDirections actionGlobalRichMediaViewer() {
    return MainNavigationGraphDirections.actionGlobalRichMediaViewer();
  }

  @NonNull
  public static NavDirections actionGlobalPersonnelView() {
    return MainNavigationGraphDirections.actionGlobalPersonnelView();
  }

  @NonNull
  public static NavDirections actionGlobalResourceFragment() {
    return MainNavigationGraphDirections.actionGlobalResourceFragment();
  }
}
