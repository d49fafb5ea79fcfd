/*
 * Builds the navigation directions available from the location screen. One action,
 * navigate_to_alert_detail_fragment, carries an optional alert_id argument through
 * NavigateToAlertDetailFragment; every other method returns the matching global action from
 * AlertDetailsViewDirections. Callers create the object, optionally call setAlertId, and hand it
 * to navigation, which reads getActionId and getArguments.
 */
package com.brilazo.app.map.fragment;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.brilazo.app.AlertDetailsViewDirections;
import com.brilazo.app.R;

import java.util.HashMap;

public class LocationFragmentDirections {
  /**
   * Private so the class is used only through its static methods.
   */
  private LocationFragmentDirections() {
  }

  public static NavigateToAlertDetailFragment navigateToAlertDetailFragment() {
    return new NavigateToAlertDetailFragment();
  }

  public static NavDirections actionGlobalAlertDetailsView() {
    // Each global action is fetched from AlertDetailsViewDirections, so both classes return the
    // same destination.
    return AlertDetailsViewDirections.actionGlobalAlertDetailsView();
  }

  public static NavDirections actionGlobalAboutView() {
    return AlertDetailsViewDirections.actionGlobalAboutView();
  }

  public static NavDirections actionGlobalSettingsView() {
    return AlertDetailsViewDirections.actionGlobalSettingsView();
  }

  public static NavDirections actionGlobalPersonnelView() {
    return AlertDetailsViewDirections.actionGlobalPersonnelView();
  }

  public static NavDirections actionGlobalRichMediaViewer() {
    return AlertDetailsViewDirections.actionGlobalRichMediaViewer();
  }

  public static NavDirections actionGlobalCreateAlertView() {
    return AlertDetailsViewDirections.actionGlobalCreateAlertView();
  }

  public static NavDirections actionGlobalResourceFragment() {
    return AlertDetailsViewDirections.actionGlobalResourceFragment();
  }

  public static NavDirections actionGlobalMapView() {
    return AlertDetailsViewDirections.actionGlobalMapView();
  }

  public static NavDirections actionGlobalIncidentHub() {
    return AlertDetailsViewDirections.actionGlobalIncidentHub();
  }

  public static NavDirections actionGlobalAgencyAlertsView() {
    return AlertDetailsViewDirections.actionGlobalAgencyAlertsView();
  }

  public static NavDirections actionGlobalChatView() {
    return AlertDetailsViewDirections.actionGlobalChatView();
  }

  public static class NavigateToAlertDetailFragment implements NavDirections {
    /**
     * Holds alert_id only after setAlertId is called; otherwise the map stays empty.
     */
    private final HashMap arguments = new HashMap();

    private NavigateToAlertDetailFragment() {
    }

    @SuppressWarnings("unchecked")
    public NavigateToAlertDetailFragment setAlertId(int alertId) {
      this.arguments.put("alert_id", alertId);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // An unset alert_id is sent as -1, so the destination always receives the key.
      if (arguments.containsKey("alert_id")) {
        int alertId = (int) arguments.get("alert_id");
        __result.putInt("alert_id", alertId);
      } else {
        __result.putInt("alert_id", -1);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.navigate_to_alert_detail_fragment;
    }

    public int getAlertId() {
      // Reads the stored value directly, without the -1 default that getArguments applies.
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
      // Two directions differ if only one of them has alert_id set, and this is checked before the
      // ids are compared.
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
      // Example: alertId 7 gives 31*1+7 = 38, and the next line adds the action id to 31*38.
      result = 31 * result + getAlertId();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Produces text like NavigateToAlertDetailFragment(actionId=N){alertId=7}.
      return "NavigateToAlertDetailFragment(actionId=" + getActionId() + "){"
          + "alertId=" + getAlertId()
          + "}";
    }
  }
}
