/*
 * Builds navigation actions for the responders screen. Most methods delegate to the same-named
 * method of AlertDetailsViewDirections and return its result unchanged. The one exception is
 * navigateToAlertDetailFragment, which returns a locally defined action object. That object can
 * carry an alert id, which is turned into a Bundle under the "alert_id" key.
 */
package com.brilazo.app.alert_detail.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.brilazo.app.AlertDetailsViewDirections;
import com.brilazo.app.R;

import java.util.HashMap;

public class RespondersFragmentDirections {
  private RespondersFragmentDirections() {
  }

  public static NavDirections actionGlobalAboutView() {
    return AlertDetailsViewDirections.actionGlobalAboutView();
  }

  /**
   * Returns a new action with no id set; chain setAlertId on it before navigating, or the Bundle
   * will carry -1.
   */
  public static NavigateToAlertDetailFragment navigateToAlertDetailFragment() {
    return new NavigateToAlertDetailFragment();
  }

  public static NavDirections actionGlobalChatView() {
    return AlertDetailsViewDirections.actionGlobalChatView();
  }

  public static NavDirections actionGlobalCreateAlertView() {
    return AlertDetailsViewDirections.actionGlobalCreateAlertView();
  }

  public static NavDirections actionGlobalIncidentHub() {
    return AlertDetailsViewDirections.actionGlobalIncidentHub();
  }

  public static NavDirections actionGlobalMapView() {
    return AlertDetailsViewDirections.actionGlobalMapView();
  }

  public static NavDirections actionGlobalSettingsView() {
    return AlertDetailsViewDirections.actionGlobalSettingsView();
  }

  public static NavDirections actionGlobalResourceFragment() {
    return AlertDetailsViewDirections.actionGlobalResourceFragment();
  }

  public static NavDirections actionGlobalAlertDetailsView() {
    return AlertDetailsViewDirections.actionGlobalAlertDetailsView();
  }

  public static NavDirections actionGlobalAgencyAlertsView() {
    return AlertDetailsViewDirections.actionGlobalAgencyAlertsView();
  }

  public static NavDirections actionGlobalPersonnelView() {
    return AlertDetailsViewDirections.actionGlobalPersonnelView();
  }

  public static NavDirections actionGlobalRichMediaViewer() {
    return AlertDetailsViewDirections.actionGlobalRichMediaViewer();
  }

  /**
   * Action towards the alert detail destination, keeping its optional argument in a raw map until
   * getArguments copies it into a Bundle.
   */
  public static class NavigateToAlertDetailFragment implements NavDirections {
    /**
     * Holds at most one entry, "alert_id", boxed as an Integer; the entry exists only if
     * setAlertId was called.
     */
    private final HashMap arguments = new HashMap();

    private NavigateToAlertDetailFragment() {
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public NavigateToAlertDetailFragment setAlertId(int alertId) {
      // Calling again replaces the earlier id; returning this lets the call be chained onto the
      // factory method.
      this.arguments.put("alert_id", alertId);
      return this;
    }

    @NonNull
    @Override
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      // An unset id is written as -1, so the receiving screen always finds an int under
      // "alert_id".
      if (arguments.containsKey("alert_id")) {
        int alertId = (int) arguments.get("alert_id");
        __outBundle.putInt("alert_id", alertId);
      } else {
        __outBundle.putInt("alert_id", -1);
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.navigate_to_alert_detail_fragment;
    }

    @SuppressWarnings("unchecked")
    public int getAlertId() {
      // Unboxes the stored entry, so setAlertId must have been called first. equals, hashCode and
      // toString all go through this method and share that precondition.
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
      // Compares presence of the id before its value, so a set id and an unset id are never
      // treated as equal.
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
      // With id 5 the running value is 31*1+5 = 36, and the next line then gives 31*36 + actionId
      // = 1116 + actionId.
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
