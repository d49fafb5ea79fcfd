/*
 * Static factory methods that produce navigation directions for the marker-editing screen. Only
 * one action is defined here: an action-only direction to the map fragment, identified by a
 * generated resource id. Every other method forwards to MapViewDirections and returns the object
 * that class builds.
 */
package com.brilazo.app.map.fragment;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.brilazo.app.MapViewDirections;
import com.brilazo.app.R;

public class EditLocationMarkerFragmentDirections {
  /**
   * The private constructor keeps the class a static holder that cannot be instantiated.
   */
  private EditLocationMarkerFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionEditLocationMarkerFragmentToMapFragment() {
    // ActionOnlyNavDirections carries only the action id and passes no arguments to the
    // destination.
    return new ActionOnlyNavDirections(R.id.action_editLocationMarkerFragment_to_mapFragment);
  }

  @NonNull
  public static NavDirections actionGlobalMapView() {
    // Global actions come from MapViewDirections, so changing a destination there changes it for
    // this screen too.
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
