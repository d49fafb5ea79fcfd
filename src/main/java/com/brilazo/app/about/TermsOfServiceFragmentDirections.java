/*
 * Hands the terms-of-service screen the app's global navigation actions by forwarding each factory
 * method to the matching one in AboutViewDirections, so every result is the NavDirections that
 * class builds for the same action. Nothing is stored and the methods may be called in any order.
 */
package com.brilazo.app.about;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.brilazo.app.AboutViewDirections;

public class TermsOfServiceFragmentDirections {
  /**
   * Private so the class is never instantiated; callers use only the static factories.
   */
  private TermsOfServiceFragmentDirections() {
  }

  /**
   * Each method returns AboutViewDirections' result directly, so changing an action there changes
   * it here too.
   */
  @NonNull
  public static NavDirections actionGlobalAboutView() {
    return AboutViewDirections.actionGlobalAboutView();
  }

  @NonNull
  public static NavDirections actionGlobalAgencyAlertsView() {
    return AboutViewDirections.actionGlobalAgencyAlertsView();
  }

  @NonNull
  public static NavDirections actionGlobalAlertDetailsView() {
    return AboutViewDirections.actionGlobalAlertDetailsView();
  }

  @NonNull
  public static NavDirections actionGlobalChatView() {
    return AboutViewDirections.actionGlobalChatView();
  }

  @NonNull
  public static NavDirections actionGlobalCreateAlertView() {
    return AboutViewDirections.actionGlobalCreateAlertView();
  }

  @NonNull
  public static NavDirections actionGlobalIncidentHub() {
    return AboutViewDirections.actionGlobalIncidentHub();
  }

  @NonNull
  public static NavDirections actionGlobalMapView() {
    return AboutViewDirections.actionGlobalMapView();
  }

  @NonNull
  public static NavDirections actionGlobalPersonnelView() {
    return AboutViewDirections.actionGlobalPersonnelView();
  }

  @NonNull
  public static NavDirections actionGlobalResourceFragment() {
    return AboutViewDirections.actionGlobalResourceFragment();
  }

  @NonNull
  public static NavDirections actionGlobalRichMediaViewer() {
    return AboutViewDirections.actionGlobalRichMediaViewer();
  }

  @NonNull
  public static NavDirections actionGlobalSettingsView() {
    return AboutViewDirections.actionGlobalSettingsView();
  }
}
