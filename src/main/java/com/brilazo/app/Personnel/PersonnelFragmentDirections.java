/*
 * Static navigation helpers for the personnel screen. Each actionGlobal method returns whatever
 * PersonnelViewDirections builds for the same global action, so callers here get the same
 * directions as from that class. The last method builds its own directions for the
 * create-assignment destination, and the private constructor keeps the class from being
 * instantiated.
 */
package com.brilazo.app.Personnel;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.brilazo.app.PersonnelViewDirections;
import com.brilazo.app.R;

public class PersonnelFragmentDirections {
  private PersonnelFragmentDirections() {}

  @NonNull
  public static NavDirections actionGlobalAboutView() {
    return PersonnelViewDirections.actionGlobalAboutView();
  }

  @NonNull
  public static NavDirections actionGlobalAgencyAlertsView() {
    return PersonnelViewDirections.actionGlobalAgencyAlertsView();
  }

  @NonNull
  public static NavDirections actionGlobalAlertDetailsView() {
    return PersonnelViewDirections.actionGlobalAlertDetailsView();
  }

  @NonNull
  public static NavDirections actionGlobalChatView() {
    return PersonnelViewDirections.actionGlobalChatView();
  }

  @NonNull
  public static NavDirections actionGlobalCreateAlertView() {
    return PersonnelViewDirections.actionGlobalCreateAlertView();
  }

  @NonNull
  public static NavDirections actionGlobalIncidentHub() {
    return PersonnelViewDirections.actionGlobalIncidentHub();
  }

  @NonNull
  public static NavDirections actionGlobalMapView() {
    return PersonnelViewDirections.actionGlobalMapView();
  }

  @NonNull
  public static NavDirections actionGlobalPersonnelView() {
    return PersonnelViewDirections.actionGlobalPersonnelView();
  }

  @NonNull
  public static NavDirections actionGlobalResourceFragment() {
    return PersonnelViewDirections.actionGlobalResourceFragment();
  }

  @NonNull
  public static NavDirections actionGlobalRichMediaViewer() {
    return PersonnelViewDirections.actionGlobalRichMediaViewer();
  }

  @NonNull
  public static NavDirections actionGlobalSettingsView() {
    return PersonnelViewDirections.actionGlobalSettingsView();
  }

  @NonNull
  public static NavDirections navigateToCreateAssignmentFragment() {
    // Unlike the other methods, this one is not delegated; ActionOnlyNavDirections holds just the
    // action id, so navigating with it passes an empty argument bundle.
    return new ActionOnlyNavDirections(R.id.navigate_to_create_assignment_fragment);
  }
}
