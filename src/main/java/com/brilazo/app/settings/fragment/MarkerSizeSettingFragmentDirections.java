/*
 * Static navigation entry points from the marker size setting screen, all of them global. Each
 * method returns exactly what the same-named SettingsViewDirections factory returns, so targets
 * and arguments are defined there; this class adds no local actions.
 */
package com.brilazo.app.settings.fragment;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.brilazo.app.SettingsViewDirections;

@SuppressWarnings("all")
public class MarkerSizeSettingFragmentDirections {
  /**
   * The private constructor leaves only the static factories in use.
   */
  private MarkerSizeSettingFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalSettingsView() {
    return SettingsViewDirections.actionGlobalSettingsView();
  }

  @NonNull
  public static SettingsViewDirections.ActionGlobalContinuousRepageSettingsFragment actionGlobalContinuousRepageSettingsFragment(
      int agencyId) {
    // The agency ID passes through unchanged and becomes the argument of the returned action.
    return SettingsViewDirections.actionGlobalContinuousRepageSettingsFragment(agencyId);
  }

  @NonNull
  public static NavDirections actionGlobalAgencyAlertsView() {
    return SettingsViewDirections.actionGlobalAgencyAlertsView();
  }

  @NonNull
  public static NavDirections actionGlobalAboutView() {
    return SettingsViewDirections.actionGlobalAboutView();
  }

  @NonNull
  public static NavDirections actionGlobalAlertDetailsView() {
    return SettingsViewDirections.actionGlobalAlertDetailsView();
  }

  @NonNull
  public static NavDirections actionGlobalChatView() {
    return SettingsViewDirections.actionGlobalChatView();
  }

  @NonNull
  public static NavDirections actionGlobalCreateAlertView() {
    return SettingsViewDirections.actionGlobalCreateAlertView();
  }

  @NonNull
  public static NavDirections actionGlobalIncidentHub() {
    return SettingsViewDirections.actionGlobalIncidentHub();
  }

  @NonNull
  public static NavDirections actionGlobalMapView() {
    return SettingsViewDirections.actionGlobalMapView();
  }

  @NonNull
  public static NavDirections actionGlobalPersonnelView() {
    return SettingsViewDirections.actionGlobalPersonnelView();
  }

  @NonNull
  public static NavDirections actionGlobalResourceFragment() {
    return SettingsViewDirections.actionGlobalResourceFragment();
  }

  @NonNull
  public static NavDirections actionGlobalRichMediaViewer() {
    return SettingsViewDirections.actionGlobalRichMediaViewer();
  }
}
