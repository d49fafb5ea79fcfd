/*
 * Supplies the settings view's navigation actions: most forward to MainNavigationGraphDirections
 * with no arguments, while the continuous-repage action is built here and carries an agency id.
 * That action stores its argument in a map and turns it into a Bundle only when getArguments is
 * called. It defines equality and hashing from the agency id and the action id.
 */
package com.brilazo.app;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

public class SettingsViewDirections {
  private SettingsViewDirections() {
  }

  public static NavDirections actionGlobalAboutView() {
    return MainNavigationGraphDirections.actionGlobalAboutView();
  }

  public static NavDirections actionGlobalAgencyAlertsView() {
    return MainNavigationGraphDirections.actionGlobalAgencyAlertsView();
  }

  public static NavDirections actionGlobalAlertDetailsView() {
    return MainNavigationGraphDirections.actionGlobalAlertDetailsView();
  }

  public static NavDirections actionGlobalChatView() {
    return MainNavigationGraphDirections.actionGlobalChatView();
  }

  /**
   * The only factory here that takes an argument; the returned object can be changed further
   * through setAgencyId before navigating.
   */
  public static ActionGlobalContinuousRepageSettingsFragment actionGlobalContinuousRepageSettingsFragment(
      int agencyId) {
    return new ActionGlobalContinuousRepageSettingsFragment(agencyId);
  }

  public static NavDirections actionGlobalCreateAlertView() {
    return MainNavigationGraphDirections.actionGlobalCreateAlertView();
  }

  public static NavDirections actionGlobalIncidentHub() {
    return MainNavigationGraphDirections.actionGlobalIncidentHub();
  }

  public static NavDirections actionGlobalMapView() {
    return MainNavigationGraphDirections.actionGlobalMapView();
  }

  public static NavDirections actionGlobalPersonnelView() {
    return MainNavigationGraphDirections.actionGlobalPersonnelView();
  }

  public static NavDirections actionGlobalResourceFragment() {
    return MainNavigationGraphDirections.actionGlobalResourceFragment();
  }

  public static NavDirections actionGlobalRichMediaViewer() {
    return MainNavigationGraphDirections.actionGlobalRichMediaViewer();
  }

  public static NavDirections actionGlobalSettingsView() {
    return MainNavigationGraphDirections.actionGlobalSettingsView();
  }

  public static class ActionGlobalContinuousRepageSettingsFragment implements NavDirections {
    /**
     * Keyed by argument name; the constructor always puts agency_id, so getAgencyId can unbox it
     * without a null check.
     */
    private final HashMap arguments = new HashMap();

    private ActionGlobalContinuousRepageSettingsFragment(int agencyId) {
      this.arguments.put("agency_id", agencyId);
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalContinuousRepageSettingsFragment that = (ActionGlobalContinuousRepageSettingsFragment) object;
      // Two actions differ if only one of them holds agency_id, then if the agency ids differ,
      // then if the action ids differ.
      if (arguments.containsKey("agency_id") != that.arguments.containsKey("agency_id")) {
        return false;
      }
      if (getAgencyId() != that.getAgencyId()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // For agency id 5 the running value becomes 31 * 1 + 5 = 36, and the next line yields 31 *
      // 36 + actionId = 1116 + actionId.
      result = 31 * result + getAgencyId();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public int getActionId() {
      return R.id.action_global_continuousRepageSettingsFragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // Copies agency_id into the Bundle under the same key, skipping it only if the map lacks the
      // key.
      if (arguments.containsKey("agency_id")) {
        int agencyId = (int) arguments.get("agency_id");
        __result.putInt("agency_id", agencyId);
      }
      return __result;
    }

    public int getAgencyId() {
      return (int) arguments.get("agency_id");
    }

    public ActionGlobalContinuousRepageSettingsFragment setAgencyId(int agencyId) {
      // Returns this so calls can be chained on the factory result.
      this.arguments.put("agency_id", agencyId);
      return this;
    }

    @Override
    public String toString() {
      return "ActionGlobalContinuousRepageSettingsFragment(actionId=" + getActionId() + "){"
          + "agencyId=" + getAgencyId()
          + "}";
    }
  }
}
