/*
 * Navigation helpers for the advanced settings screen. Every method except
 * navigateToMarkerSizeSetting returns the same-named global action from SettingsViewDirections.
 * navigateToMarkerSizeSetting builds an argument-free action from its own action id. The class is
 * only a holder for static methods.
 */
package com.brilazo.app.settings.fragment;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.brilazo.app.R;
import com.brilazo.app.SettingsViewDirections;

public class AdvancedSettingsFragmentDirections {
  /**
   * A private constructor so the class cannot be instantiated.
   */
  private AdvancedSettingsFragmentDirections() {
  }

  public static NavDirections actionGlobalAboutView() {
    return SettingsViewDirections.actionGlobalAboutView();
  }

  public static NavDirections actionGlobalAgencyAlertsView() {
    return SettingsViewDirections.actionGlobalAgencyAlertsView();
  }

  public static NavDirections actionGlobalAlertDetailsView() {
    return SettingsViewDirections.actionGlobalAlertDetailsView();
  }

  public static NavDirections actionGlobalChatView() {
    return SettingsViewDirections.actionGlobalChatView();
  }

  /**
   * This is the only action that takes an argument; agencyId is passed through unchanged, and the
   * typed result lets the caller read or adjust it before navigating.
   */
  public static SettingsViewDirections.ActionGlobalContinuousRepageSettingsFragment
      actionGlobalContinuousRepageSettingsFragment(int agencyId) {
    return SettingsViewDirections.actionGlobalContinuousRepageSettingsFragment(agencyId);
  }

  public static NavDirections actionGlobalCreateAlertView() {
    return SettingsViewDirections.actionGlobalCreateAlertView();
  }

  public static NavDirections actionGlobalIncidentHub() {
    return SettingsViewDirections.actionGlobalIncidentHub();
  }

  public static NavDirections actionGlobalMapView() {
    return SettingsViewDirections.actionGlobalMapView();
  }

  public static NavDirections actionGlobalPersonnelView() {
    return SettingsViewDirections.actionGlobalPersonnelView();
  }

  public static NavDirections actionGlobalResourceFragment() {
    return SettingsViewDirections.actionGlobalResourceFragment();
  }

  public static NavDirections actionGlobalRichMediaViewer() {
    return SettingsViewDirections.actionGlobalRichMediaViewer();
  }

  public static NavDirections actionGlobalSettingsView() {
    return SettingsViewDirections.actionGlobalSettingsView();
  }

  /**
   * The action carries no arguments, so ActionOnlyNavDirections wraps just the action id.
   */
  public static NavDirections navigateToMarkerSizeSetting() {
    return new ActionOnlyNavDirections(R.id.navigate_to_marker_size_setting);
  }
}
