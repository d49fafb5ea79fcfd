/*
 * Supplies one static factory per global navigation action. Each factory wraps a fixed action ID
 * in an ActionOnlyNavDirections that carries no arguments, so callers pass the result to a
 * NavController to run that action.
 */
package com.brilazo.app;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class MainNavigationGraphDirections {
  /**
   * The private constructor blocks instances; only the static factories are meant to be used.
   */
  private MainNavigationGraphDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalMapView() {
    // Each call returns a new object, and its argument Bundle is always empty because
    // ActionOnlyNavDirections holds only the action ID.
    return new ActionOnlyNavDirections(R.id.action_global_map_view);
  }

  @NonNull
  public static NavDirections actionGlobalSettingsView() {
    return new ActionOnlyNavDirections(R.id.action_global_settings_view);
  }

  @NonNull
  public static NavDirections actionGlobalAboutView() {
    return new ActionOnlyNavDirections(R.id.action_global_about_view);
  }

  @NonNull
  public static NavDirections actionGlobalChatView() {
    return new ActionOnlyNavDirections(R.id.action_global_chat_view);
  }

  @NonNull
  public static NavDirections actionGlobalIncidentHub() {
    return new ActionOnlyNavDirections(R.id.action_global_IncidentHub);
  }

  @NonNull
  public static NavDirections actionGlobalAgencyAlertsView() {
    return new ActionOnlyNavDirections(R.id.action_global_agency_alerts_view);
  }

  @NonNull
  public static NavDirections actionGlobalCreateAlertView() {
    return new ActionOnlyNavDirections(R.id.action_global_create_alert_view);
  }

  @NonNull
  public static NavDirections actionGlobalAlertDetailsView() {
    return new ActionOnlyNavDirections(R.id.action_global_alert_details_view);
  }

  @NonNull
  public static NavDirections actionGlobalRichMediaViewer() {
    return new ActionOnlyNavDirections(R.id.action_global_RichMediaViewer);
  }

  @NonNull
  public static NavDirections actionGlobalPersonnelView() {
    return new ActionOnlyNavDirections(R.id.action_global_personnel_view);
  }

  @NonNull
  public static NavDirections actionGlobalResourceFragment() {
    return new ActionOnlyNavDirections(R.id.action_global_resourceFragment);
  }
}
