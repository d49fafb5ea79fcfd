/*
 * Static navigation entry points from the general settings screen. Global actions delegate to
 * SettingsViewDirections. The local actions to pagegroup, ringtone and advanced settings carry no
 * arguments. The action to continuous repage settings returns a NavigateToContinuousRepageSettings
 * holding an agency ID, and its getArguments writes the ID under "agency_id", the key that
 * ContinuousRepageSettingsFragmentArgs.fromBundle requires on the receiving side.
 */
package com.brilazo.app.settings.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.brilazo.app.R;
import com.brilazo.app.SettingsViewDirections;

import java.util.HashMap;

@SuppressWarnings("all")
public class GeneralSettingsFragmentDirections {
  /**
   * The private constructor leaves only the static factories in use.
   */
  private GeneralSettingsFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalSettingsView() {
    return SettingsViewDirections.actionGlobalSettingsView();
  }

  @NonNull
  public static SettingsViewDirections.ActionGlobalContinuousRepageSettingsFragment actionGlobalContinuousRepageSettingsFragment(
      int agencyId) {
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
  public static NavDirections navigateToPagegroupSettings() {
    return new ActionOnlyNavDirections(R.id.navigate_to_pagegroup_settings);
  }

  @NonNull
  public static NavigateToContinuousRepageSettings navigateToContinuousRepageSettings(
      int agencyId) {
    // This is the only way to create the action, since its constructor is private; agencyId is
    // required up front.
    return new NavigateToContinuousRepageSettings(agencyId);
  }

  @NonNull
  public static NavDirections navigateToRingtoneSettings() {
    return new ActionOnlyNavDirections(R.id.navigate_to_ringtone_settings);
  }

  @NonNull
  public static NavDirections navigateToAdvancedSettings() {
    return new ActionOnlyNavDirections(R.id.navigate_to_advanced_settings);
  }

  /**
   * A NavDirections whose action ID is fixed and whose only argument is the agency ID, kept in a
   * raw map keyed "agency_id".
   */
  public static class NavigateToContinuousRepageSettings implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private NavigateToContinuousRepageSettings(int agencyId) {
      this.arguments.put("agency_id", agencyId);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public NavigateToContinuousRepageSettings setAgencyId(int agencyId) {
      // Returns this so calls can be chained; a later call replaces the earlier ID.
      this.arguments.put("agency_id", agencyId);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // A fresh Bundle is built on each call, so changing the returned bundle does not change the
      // action.
      Bundle __result = new Bundle();
      if (arguments.containsKey("agency_id")) {
        int agencyId = (int) arguments.get("agency_id");
        __result.putInt("agency_id", agencyId);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.navigate_to_continuous_repage_settings;
    }

    @SuppressWarnings("unchecked")
    public int getAgencyId() {
      // The key is set in the constructor and never removed, so the cast always finds a value.
      return (int) arguments.get("agency_id");
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "rawtypes"
    })
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      NavigateToContinuousRepageSettings that = (NavigateToContinuousRepageSettings) object;
      if (arguments.containsKey("agency_id") != that.arguments.containsKey("agency_id")) {
        return false;
      }
      if (getAgencyId() != that.getAgencyId()) {
        return false;
      }
      // Equality needs the same agency ID and the same action ID; the action ID here is a
      // constant, so in practice the agency ID decides.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int hashCode() {
      int __result = 1;
      __result = 31 * __result + getAgencyId();
      // For example, agencyId 5 gives 31*1+5 = 36, and the result is then 31*36 plus the action
      // ID.
      __result = 31 * __result + getActionId();
      return __result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public String toString() {
      // Output has the form NavigateToContinuousRepageSettings(actionId=<id>){agencyId=5}.
      return "NavigateToContinuousRepageSettings(actionId=" + getActionId() + "){"
          + "agencyId=" + getAgencyId()
          + "}";
    }
  }
}
