/*
 * Exposes navigation actions for the agency alerts screen. Each method returns the NavDirections
 * from the same-named method of AgencyAlertsViewDirections and adds no arguments.
 */
package com.brilazo.app.alerts;

import androidx.navigation.NavDirections;

import com.brilazo.app.AgencyAlertsViewDirections;

public class AgencyAlertsFragmentDirections {
  /**
   * Private, so the class is only used through its static methods.
   */
  private AgencyAlertsFragmentDirections() {
  }

  /**
   * Since every method only delegates, a destination change belongs in AgencyAlertsViewDirections
   * and shows up here unchanged.
   */
  public static NavDirections actionGlobalAboutView() {
    return AgencyAlertsViewDirections.actionGlobalAboutView();
  }

  public static NavDirections actionGlobalChatView() {
    return AgencyAlertsViewDirections.actionGlobalChatView();
  }

  public static NavDirections actionGlobalCreateAlertView() {
    return AgencyAlertsViewDirections.actionGlobalCreateAlertView();
  }

  public static NavDirections actionGlobalIncidentHub() {
    return AgencyAlertsViewDirections.actionGlobalIncidentHub();
  }

  public static NavDirections actionGlobalMapView() {
    return AgencyAlertsViewDirections.actionGlobalMapView();
  }

  public static NavDirections actionGlobalSettingsView() {
    return AgencyAlertsViewDirections.actionGlobalSettingsView();
  }

  public static NavDirections actionGlobalResourceFragment() {
    return AgencyAlertsViewDirections.actionGlobalResourceFragment();
  }

  public static NavDirections actionGlobalAlertDetailsView() {
    return AgencyAlertsViewDirections.actionGlobalAlertDetailsView();
  }

  public static NavDirections actionGlobalAgencyAlertsView() {
    return AgencyAlertsViewDirections.actionGlobalAgencyAlertsView();
  }

  public static NavDirections actionGlobalPersonnelView() {
    return AgencyAlertsViewDirections.actionGlobalPersonnelView();
  }

  public static NavDirections actionGlobalRichMediaViewer() {
    return AgencyAlertsViewDirections.actionGlobalRichMediaViewer();
  }
}
