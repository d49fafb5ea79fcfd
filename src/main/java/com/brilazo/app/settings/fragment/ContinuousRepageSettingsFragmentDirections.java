/*
 * Static navigation entry points available from the continuous repage settings screen. Every
 * global action returns what the matching SettingsViewDirections factory returns, so its target
 * and arguments are decided there. The one local action returns an argument-free direction to the
 * general settings screen, identified by its action ID.
 */
package com.brilazo.app.settings.fragment;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.brilazo.app.R;
import com.brilazo.app.SettingsViewDirections;

@SuppressWarnings("all")
public class ContinuousRepageSettingsFragmentDirections {
  /**
   * The private constructor leaves only the static factories in use.
   */
  private ContinuousRepageSettingsFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalSettingsView() {
    return SettingsViewDirections.actionGlobalSettingsView();
  }

  @NonNull
  public static SettingsViewDirections.ActionGlobalContinuousRepageSettingsFragment actionGlobalContinuousRepageSettingsFragment(
      int agencyId) {
    // The agency ID is passed through unchanged and becomes the argument of the returned action.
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

  @NonNull
  public static NavDirections actionContinuousRepageSettingsFragmentToGeneralSettingsFragment() {
    // ActionOnlyNavDirections carries only the action ID and an empty argument bundle.
    return new ActionOnlyNavDirections(R.id.action_continuousRepageSettingsFragment_to_generalSettingsFragment);
  }
}
