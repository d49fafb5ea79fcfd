/*
 * Exposes the global navigation actions for the create-assignment dialog by forwarding each call
 * to PersonnelViewDirections, which in turn forwards to MainNavigationGraphDirections, so every
 * method here returns the same NavDirections the main graph would. Each factory is static and
 * takes no arguments, and the class holds no state.
 */
package com.brilazo.app.Personnel;

import androidx.navigation.NavDirections;

import com.brilazo.app.PersonnelViewDirections;

public class CreateAssignmentFragmentDirections {
  /**
   * Private so the class serves only as a holder of static factories and is never instantiated.
   */
  private CreateAssignmentFragmentDirections() {
  }

  /**
   * Like every method below, this adds no arguments of its own, so a change to a global action
   * belongs in the main graph rather than here.
   */
  public static NavDirections actionGlobalAboutView() {
    return PersonnelViewDirections.actionGlobalAboutView();
  }

  public static NavDirections actionGlobalAgencyAlertsView() {
    return PersonnelViewDirections.actionGlobalAgencyAlertsView();
  }

  public static NavDirections actionGlobalAlertDetailsView() {
    return PersonnelViewDirections.actionGlobalAlertDetailsView();
  }

  public static NavDirections actionGlobalChatView() {
    return PersonnelViewDirections.actionGlobalChatView();
  }

  public static NavDirections actionGlobalCreateAlertView() {
    return PersonnelViewDirections.actionGlobalCreateAlertView();
  }

  public static NavDirections actionGlobalIncidentHub() {
    return PersonnelViewDirections.actionGlobalIncidentHub();
  }

  public static NavDirections actionGlobalMapView() {
    return PersonnelViewDirections.actionGlobalMapView();
  }

  public static NavDirections actionGlobalPersonnelView() {
    return PersonnelViewDirections.actionGlobalPersonnelView();
  }

  public static NavDirections actionGlobalResourceFragment() {
    return PersonnelViewDirections.actionGlobalResourceFragment();
  }

  public static NavDirections actionGlobalRichMediaViewer() {
    return PersonnelViewDirections.actionGlobalRichMediaViewer();
  }

  public static NavDirections actionGlobalSettingsView() {
    return PersonnelViewDirections.actionGlobalSettingsView();
  }
}
