/*
 * Supplies this screen's global navigation actions; each static method returns the NavDirections
 * produced by the matching method of CreateAlertViewDirections, with no arguments added.
 */
package com.brilazo.app.alert_detail.fragment;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.brilazo.app.CreateAlertViewDirections;

public class CreateAlertFragmentDirections {
  /**
   * The private constructor keeps the class usable only through its static methods.
   */
  private CreateAlertFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalAgencyAlertsView() {
    // Every method here delegates the same way, so changing a destination in
    // CreateAlertViewDirections changes it for this screen too.
    return CreateAlertViewDirections.actionGlobalAgencyAlertsView();
  }

  @NonNull
  public static NavDirections actionGlobalAboutView() {
    return CreateAlertViewDirections.actionGlobalAboutView();
  }

  @NonNull
  public static NavDirections actionGlobalIncidentHub() {
    return CreateAlertViewDirections.actionGlobalIncidentHub();
  }

  @NonNull
  public static NavDirections actionGlobalChatView() {
    return CreateAlertViewDirections.actionGlobalChatView();
  }

  @NonNull
  public static NavDirections actionGlobalMapView() {
    return CreateAlertViewDirections.actionGlobalMapView();
  }

  @NonNull
  public static NavDirections actionGlobalRichMediaViewer() {
    return CreateAlertViewDirections.actionGlobalRichMediaViewer();
  }

  @NonNull
  public static NavDirections actionGlobalPersonnelView() {
    return CreateAlertViewDirections.actionGlobalPersonnelView();
  }

  @NonNull
  public static NavDirections actionGlobalCreateAlertView() {
    return CreateAlertViewDirections.actionGlobalCreateAlertView();
  }

  @NonNull
  public static NavDirections actionGlobalAlertDetailsView() {
    return CreateAlertViewDirections.actionGlobalAlertDetailsView();
  }

  @NonNull
  public static NavDirections actionGlobalResourceFragment() {
    return CreateAlertViewDirections.actionGlobalResourceFragment();
  }

  @NonNull
  public static NavDirections actionGlobalSettingsView() {
    return CreateAlertViewDirections.actionGlobalSettingsView();
  }
}
