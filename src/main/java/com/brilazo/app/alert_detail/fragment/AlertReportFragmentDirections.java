/*
 * Supplies the NavDirections available from the alert report screen. Apart from
 * navigateToAlertDetailFragment, every static method forwards to the same-named method on
 * AlertDetailsViewDirections. NavigateToAlertDetailFragment is the one direction here that carries
 * an argument. setAlertId stores alert_id in its map, getArguments turns that map into a Bundle,
 * and getActionId names the navigate_to_alert_detail_fragment action. The bundle uses the same
 * alert_id key and -1 default that AlertFragmentArgs.fromBundle reads.
 */
package com.brilazo.app.alert_detail.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.brilazo.app.AlertDetailsViewDirections;
import com.brilazo.app.R;

import java.util.HashMap;

public class AlertReportFragmentDirections {
  private AlertReportFragmentDirections() {
  }

  @NonNull
  public static NavigateToAlertDetailFragment navigateToAlertDetailFragment() {
    // The returned object holds no alert_id until setAlertId is called; without one, getArguments
    // supplies -1.
    return new NavigateToAlertDetailFragment();
  }

  @NonNull
  public static NavDirections actionGlobalAboutView() {
    return AlertDetailsViewDirections.actionGlobalAboutView();
  }

  @NonNull
  public static NavDirections actionGlobalPersonnelView() {
    return AlertDetailsViewDirections.actionGlobalPersonnelView();
  }

  @NonNull
  public static NavDirections actionGlobalCreateAlertView() {
    return AlertDetailsViewDirections.actionGlobalCreateAlertView();
  }

  @NonNull
  public static NavDirections actionGlobalSettingsView() {
    return AlertDetailsViewDirections.actionGlobalSettingsView();
  }

  @NonNull
  public static NavDirections actionGlobalAlertDetailsView() {
    return AlertDetailsViewDirections.actionGlobalAlertDetailsView();
  }

  @NonNull
  public static NavDirections actionGlobalMapView() {
    return AlertDetailsViewDirections.actionGlobalMapView();
  }

  @NonNull
  public static NavDirections actionGlobalIncidentHub() {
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

  public static class NavigateToAlertDetailFragment implements NavDirections {
    /**
     * Same key scheme as AlertFragmentArgs: "alert_id" mapped to a boxed Integer.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private NavigateToAlertDetailFragment() {
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public NavigateToAlertDetailFragment setAlertId(int alertId) {
      this.arguments.put("alert_id", alertId);
      // Returns this so the call can be chained onto navigateToAlertDetailFragment().
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("alert_id")) {
        int alertId = (int) arguments.get("alert_id");
        __result.putInt("alert_id", alertId);
      } else {
        // The -1 default matches the fallback in AlertFragmentArgs.fromBundle, so a missing id
        // reads the same on both sides.
        __result.putInt("alert_id", -1);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // The action id is the same for every instance, so equality and hashing vary only with the
      // alert id.
      return R.id.navigate_to_alert_detail_fragment;
    }

    @SuppressWarnings("unchecked")
    public int getAlertId() {
      return (int) arguments.get("alert_id");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      NavigateToAlertDetailFragment that = (NavigateToAlertDetailFragment) object;
      // An instance with an explicitly set id and one relying on the default are unequal before
      // their values are compared.
      if (arguments.containsKey("alert_id") != that.arguments.containsKey("alert_id")) {
        return false;
      }
      if (getAlertId() != that.getAlertId()) {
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
      // Alert id 5 gives 31 * 1 + 5 = 36, which is then multiplied by 31 and added to the action
      // id.
      result = 31 * result + getAlertId();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "NavigateToAlertDetailFragment(actionId=" + getActionId() + "){"
          + "alertId=" + getAlertId()
          + "}";
    }
  }
}
