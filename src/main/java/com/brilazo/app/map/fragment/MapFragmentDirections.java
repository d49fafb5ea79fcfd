/*
 * Builds the navigation directions available from the map screen. The five map-specific actions
 * lead to filter selection, location marker editing, alert creation, directions and the location
 * screen. They carry no arguments, so each is a plain ActionOnlyNavDirections holding only its
 * action id; the global actions are taken from MapViewDirections.
 */
package com.brilazo.app.map.fragment;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.brilazo.app.MapViewDirections;
import com.brilazo.app.R;

public class MapFragmentDirections {
  /**
   * Private so the class only serves its static factory methods.
   */
  private MapFragmentDirections() {
  }

  public static NavDirections actionMapFragmentToFilterSelectionFragment() {
    // Each call returns a new object, and ActionOnlyNavDirections objects with the same action id
    // compare equal.
    return new ActionOnlyNavDirections(R.id.action_mapFragment_to_filterSelectionFragment);
  }

  public static NavDirections actionMapFragmentToEditLocationMarkerFragment() {
    return new ActionOnlyNavDirections(R.id.action_mapFragment_to_editLocationMarkerFragment);
  }

  public static NavDirections actionMapFragmentToCreateAlertFragment() {
    return new ActionOnlyNavDirections(R.id.action_mapFragment_to_createAlertFragment);
  }

  public static NavDirections actionMapFragmentToDirectionsFragment() {
    return new ActionOnlyNavDirections(R.id.action_mapFragment_to_directionsFragment);
  }

  public static NavDirections actionMapFragmentToLocationFragment() {
    return new ActionOnlyNavDirections(R.id.action_mapFragment_to_locationFragment);
  }

  public static NavDirections actionGlobalAlertDetailsView() {
    // Global actions come from MapViewDirections rather than being built here, so they match the
    // definitions there.
    return MapViewDirections.actionGlobalAlertDetailsView();
  }

  public static NavDirections actionGlobalAboutView() {
    return MapViewDirections.actionGlobalAboutView();
  }

  public static NavDirections actionGlobalSettingsView() {
    return MapViewDirections.actionGlobalSettingsView();
  }

  public static NavDirections actionGlobalPersonnelView() {
    return MapViewDirections.actionGlobalPersonnelView();
  }

  public static NavDirections actionGlobalRichMediaViewer() {
    return MapViewDirections.actionGlobalRichMediaViewer();
  }

  public static NavDirections actionGlobalCreateAlertView() {
    return MapViewDirections.actionGlobalCreateAlertView();
  }

  public static NavDirections actionGlobalResourceFragment() {
    return MapViewDirections.actionGlobalResourceFragment();
  }

  public static NavDirections actionGlobalMapView() {
    return MapViewDirections.actionGlobalMapView();
  }

  public static NavDirections actionGlobalIncidentHub() {
    return MapViewDirections.actionGlobalIncidentHub();
  }

  public static NavDirections actionGlobalAgencyAlertsView() {
    return MapViewDirections.actionGlobalAgencyAlertsView();
  }

  public static NavDirections actionGlobalChatView() {
    // Like the other global actions, this forwards the call without adding arguments.
    return MapViewDirections.actionGlobalChatView();
  }
}
