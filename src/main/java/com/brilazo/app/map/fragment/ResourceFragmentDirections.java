/*
 * Holds navigation directions reachable from the resource fragment. The private constructor
 * prevents instances, and each static method returns the matching global action from the main
 * navigation graph directions, so navigation from here never carries fragment-specific arguments.
 */
package com.brilazo.app.map.fragment;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.brilazo.app.MainNavigationGraphDirections;

public class ResourceFragmentDirections {
  /**
   * Only the static methods are meant to be used, so the class is never instantiated.
   */
  private ResourceFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalAboutView() {
    return MainNavigationGraphDirections.actionGlobalAboutView();
  }

  @NonNull
  public static NavDirections actionGlobalAgencyAlertsView() {
    return MainNavigationGraphDirections.actionGlobalAgencyAlertsView();
  }

  @NonNull
  public static NavDirections actionGlobalAlertDetailsView() {
    return MainNavigationGraphDirections.actionGlobalAlertDetailsView();
  }

  @NonNull
  public static NavDirections actionGlobalChatView() {
    return MainNavigationGraphDirections.actionGlobalChatView();
  }

  @NonNull
  public static NavDirections actionGlobalCreateAlertView() {
    return MainNavigationGraphDirections.actionGlobalCreateAlertView();
  }

  @NonNull
  public static NavDirections actionGlobalIncidentHub() {
    return MainNavigationGraphDirections.actionGlobalIncidentHub();
  }

  @NonNull
  public static NavDirections actionGlobalMapView() {
    return MainNavigationGraphDirections.actionGlobalMapView();
  }

  @NonNull
  public static NavDirections actionGlobalPersonnelView() {
    return MainNavigationGraphDirections.actionGlobalPersonnelView();
  }

  @NonNull
  public static NavDirections actionGlobalResourceFragment() {
    // Includes a global action leading back to the resource fragment itself.
    return MainNavigationGraphDirections.actionGlobalResourceFragment();
  }

  @NonNull
  public static NavDirections actionGlobalRichMediaViewer() {
    return MainNavigationGraphDirections.actionGlobalRichMediaViewer();
  }

  @NonNull
  public static NavDirections actionGlobalSettingsView() {
    return MainNavigationGraphDirections.actionGlobalSettingsView();
  }
}
