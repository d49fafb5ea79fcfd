/*
 * Supplies the NavDirections that can be taken from the alert screen. Most methods forward to the
 * same-named method on AlertDetailsViewDirections. The rest each wrap one local action id from
 * R.id in an ActionOnlyNavDirections, which carries that id and no arguments. The class keeps no
 * state.
 */
package com.brilazo.app.alert_detail.fragment;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.brilazo.app.AlertDetailsViewDirections;
import com.brilazo.app.R;

public class AlertFragmentDirections {
  /**
   * The constructor is private because only the static factories are meant to be called.
   */
  private AlertFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalAboutView() {
    // Delegating makes this action the same one that AlertDetailsViewDirections returns for the
    // same name.
    return AlertDetailsViewDirections.actionGlobalAboutView();
  }

  @NonNull
  public static NavDirections actionGlobalAlertDetailsView() {
    return AlertDetailsViewDirections.actionGlobalAlertDetailsView();
  }

  @NonNull
  public static NavDirections actionGlobalSettingsView() {
    return AlertDetailsViewDirections.actionGlobalSettingsView();
  }

  @NonNull
  public static NavDirections actionGlobalCreateAlertView() {
    return AlertDetailsViewDirections.actionGlobalCreateAlertView();
  }

  @NonNull
  public static NavDirections actionGlobalPersonnelView() {
    return AlertDetailsViewDirections.actionGlobalPersonnelView();
  }

  @NonNull
  public static NavDirections actionAlertFragmentToCreateAlertFragment() {
    // Carries only the action id; the destination receives no arguments from this object.
    return new androidx.navigation.ActionOnlyNavDirections(R.id.action_alertFragment_to_createAlertFragment);
  }

  @NonNull
  public static NavDirections actionAlertFragmentToExternalDataFragment() {
    return new androidx.navigation.ActionOnlyNavDirections(R.id.action_alertFragment_to_externalDataFragment);
  }

  @NonNull
  public static NavDirections actionGlobalMapView() {
    return AlertDetailsViewDirections.actionGlobalMapView();
  }

  @NonNull
  public static NavDirections navigateToMapView() {
    // The navigate_to_ actions, like the two actions above, wrap ids directly instead of
    // delegating.
    return new androidx.navigation.ActionOnlyNavDirections(R.id.navigate_to_map_view);
  }

  @NonNull
  public static NavDirections navigateToRespondersFragment() {
    return new androidx.navigation.ActionOnlyNavDirections(R.id.navigate_to_responders_fragment);
  }

  @NonNull
  public static NavDirections navigateToLocationFragment() {
    return new androidx.navigation.ActionOnlyNavDirections(R.id.navigate_to_location_fragment);
  }

  @NonNull
  public static NavDirections navigateToAlertReportFragment() {
    // This direction itself carries no alert_id, while AlertReportFragment.onCreate reads that key
    // from its arguments.
    return new androidx.navigation.ActionOnlyNavDirections(R.id.navigate_to_alert_report_fragment);
  }

  @NonNull
  public static NavDirections actionGlobalIncidentHub() {
    // The remaining global actions are forwarded in the same way as the ones above.
    return AlertDetailsViewDirections.actionGlobalIncidentHub();
  }

  @NonNull
  public static NavDirections actionGlobalRichMediaViewer() {
    return AlertDetailsViewDirections.actionGlobalRichMediaViewer();
  }

  @NonNull
  public static NavDirections actionGlobalChatView() {
    return AlertDetailsViewDirections.actionGlobalChatView();
  }

  @NonNull
  public static NavDirections actionGlobalAgencyAlertsView() {
    return AlertDetailsViewDirections.actionGlobalAgencyAlertsView();
  }

  @NonNull
  public static NavDirections actionGlobalResourceFragment() {
    return AlertDetailsViewDirections.actionGlobalResourceFragment();
  }
}
