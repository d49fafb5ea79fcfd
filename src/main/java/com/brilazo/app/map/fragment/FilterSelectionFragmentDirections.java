/*
 * Static navigation helpers for the filter-selection screen. It defines no actions of its own:
 * every method forwards to the matching global action in MapViewDirections and returns that result
 * unchanged. The destinations reachable from here are therefore those defined there.
 */
package com.brilazo.app.map.fragment;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.brilazo.app.MapViewDirections;

public class FilterSelectionFragmentDirections {
  /**
   * Private so the class serves only as a static holder and cannot be instantiated.
   */
  private FilterSelectionFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalMapView() {
    // Each method below follows this same pattern of delegating to MapViewDirections.
    return MapViewDirections.actionGlobalMapView();
  }

  @NonNull
  public static NavDirections actionGlobalCreateAlertView() {
    return MapViewDirections.actionGlobalCreateAlertView();
  }

  @NonNull
  public static NavDirections actionGlobalAboutView() {
    return MapViewDirections.actionGlobalAboutView();
  }

  @NonNull
  public static NavDirections actionGlobalChatView() {
    return MapViewDirections.actionGlobalChatView();
  }

  @NonNull
  public static NavDirections actionGlobalAgencyAlertsView() {
    return MapViewDirections.actionGlobalAgencyAlertsView();
  }

  @NonNull
  public static NavDirections actionGlobalPersonnelView() {
    return MapViewDirections.actionGlobalPersonnelView();
  }

  @NonNull
  public static NavDirections actionGlobalSettingsView() {
    return MapViewDirections.actionGlobalSettingsView();
  }

  @NonNull
  public static NavDirections actionGlobalAlertDetailsView() {
    return MapViewDirections.actionGlobalAlertDetailsView();
  }

  @NonNull
  public static NavDirections actionGlobalResourceFragment() {
    return MapViewDirections.actionGlobalResourceFragment();
  }

  @NonNull
  public static NavDirections actionGlobalRichMediaViewer() {
    return MapViewDirections.actionGlobalRichMediaViewer();
  }

  @NonNull
  public static NavDirections actionGlobalIncidentHub() {
    return MapViewDirections.actionGlobalIncidentHub();
  }
}
