/*
 * Exposes, as static factories, the global navigation actions that can be taken from the about
 * screen. Each of the eleven methods returns what the same-named method of
 * MainNavigationGraphDirections returns, so these actions behave exactly like the graph-level
 * ones. The class holds no state and only groups the calls under this screen's name.
 */
package com.brilazo.app;

import androidx.navigation.NavDirections;

public class AboutViewDirections {
  /**
   * Private so the class is never instantiated; callers only use the static factories.
   */
  private AboutViewDirections() {
  }

  /**
   * Every factory here is a one-line delegate, so calling MainNavigationGraphDirections directly
   * gives the same directions.
   */
  public static NavDirections actionGlobalAboutView() {
    return MainNavigationGraphDirections.actionGlobalAboutView();
  }

  public static NavDirections actionGlobalAgencyAlertsView() {
    return MainNavigationGraphDirections.actionGlobalAgencyAlertsView();
  }

  public static NavDirections actionGlobalAlertDetailsView() {
    return MainNavigationGraphDirections.actionGlobalAlertDetailsView();
  }

  public static NavDirections actionGlobalChatView() {
    return MainNavigationGraphDirections.actionGlobalChatView();
  }

  public static NavDirections actionGlobalCreateAlertView() {
    return MainNavigationGraphDirections.actionGlobalCreateAlertView();
  }

  public static NavDirections actionGlobalIncidentHub() {
    return MainNavigationGraphDirections.actionGlobalIncidentHub();
  }

  public static NavDirections actionGlobalMapView() {
    return MainNavigationGraphDirections.actionGlobalMapView();
  }

  public static NavDirections actionGlobalPersonnelView() {
    return MainNavigationGraphDirections.actionGlobalPersonnelView();
  }

  public static NavDirections actionGlobalResourceFragment() {
    return MainNavigationGraphDirections.actionGlobalResourceFragment();
  }

  public static NavDirections actionGlobalRichMediaViewer() {
    return MainNavigationGraphDirections.actionGlobalRichMediaViewer();
  }

  public static NavDirections actionGlobalSettingsView() {
    return MainNavigationGraphDirections.actionGlobalSettingsView();
  }
}
