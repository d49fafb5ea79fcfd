/*
 * Navigation directions for the external data destination: static factories return action-only
 * directions for this screen's own actions, pass the global actions through to
 * AlertDetailsViewDirections, and hand out a NavigateToAlertDetailFragment builder. That builder
 * keeps an optional alert_id in a map and turns it into a Bundle for the navigation library.
 */
package com.brilazo.app.alert_detail.fragment;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.brilazo.app.AlertDetailsViewDirections;
import com.brilazo.app.R;

import java.util.HashMap;

/**
 * Holds only static factories, so the private constructor blocks instances.
 */
public class ExternalDataFragmentDirections {
  private ExternalDataFragmentDirections() {
  }

  @NonNull
  public static NavDirections navigateToExternalDataFragment() {
    return new ActionOnlyNavDirections(R.id.navigate_to_externalDataFragment);
  }

  @NonNull
  public static NavDirections navigateToMapView() {
    return new ActionOnlyNavDirections(R.id.navigate_to_map_view);
  }

  @NonNull
  public static NavigateToAlertDetailFragment navigateToAlertDetailFragment() {
    return new NavigateToAlertDetailFragment();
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
  public static NavDirections actionGlobalCreateAlertView() {
    return AlertDetailsViewDirections.actionGlobalCreateAlertView();
  }

  @NonNull
  public static NavDirections actionGlobalMapView() {
    return AlertDetailsViewDirections.actionGlobalMapView();
  }

  @NonNull
  public static NavDirections actionGlobalAlertDetailsView() {
    return AlertDetailsViewDirections.actionGlobalAlertDetailsView();
  }

  @NonNull
  public static NavDirections actionGlobalSettingsView() {
    return AlertDetailsViewDirections.actionGlobalSettingsView();
  }

  @NonNull
  public static NavDirections actionGlobalRichMediaViewer() {
    return AlertDetailsViewDirections.actionGlobalRichMediaViewer();
  }

  @NonNull
  public static NavDirections actionGlobalPersonnelView() {
    return AlertDetailsViewDirections.actionGlobalPersonnelView();
  }

  @NonNull
  public static NavDirections actionGlobalAboutView() {
    return AlertDetailsViewDirections.actionGlobalAboutView();
  }

  @NonNull
  public static NavDirections actionGlobalIncidentHub() {
    return AlertDetailsViewDirections.actionGlobalIncidentHub();
  }

  @NonNull
  public static NavDirections actionGlobalResourceFragment() {
    return AlertDetailsViewDirections.actionGlobalResourceFragment();
  }

  public static class NavigateToAlertDetailFragment implements NavDirections {
    /**
     * Holds only the keys that were set, so a missing key means "not set" rather than a default
     * value.
     */
    private final HashMap arguments = new HashMap();

    private NavigateToAlertDetailFragment() {
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // An unset alert id is sent as -1 rather than left out of the bundle.
      Bundle __outArguments = new Bundle();
      if (arguments.containsKey("alert_id")) {
        int alertId = (int) arguments.get("alert_id");
        __outArguments.putInt("alert_id", alertId);
      }
      else {
        __outArguments.putInt("alert_id", -1);
      }
      return __outArguments;
    }

    @Override
    @IdRes
    public int getActionId() {
      return R.id.navigate_to_alert_detail_fragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public NavigateToAlertDetailFragment setAlertId(int alertId) {
      this.arguments.put("alert_id", alertId);
      return this;
    }

    @SuppressWarnings({"unchecked", "CheckResult"})
    public int getAlertId() {
      return (int) this.arguments.get("alert_id");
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
      if (arguments.containsKey("alert_id") != that.arguments.containsKey("alert_id")) {
        return false;
      }
      if (arguments.containsKey("alert_id") && getAlertId() != that.getAlertId()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Uses 0 for an unset id so it matches equals; with alert id 5 the result is 31 * (31 + 5) +
      // actionId, which is 1116 + actionId.
      int result = 1;
      result = 31 * result + (arguments.containsKey("alert_id") ? getAlertId() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // An unset alert id prints as "null", because the raw map value is used here instead of
      // getAlertId.
      return "NavigateToAlertDetailFragment(actionId=" + getActionId() + "){"
          + "alertId=" + arguments.get("alert_id")
          + "}";
    }
  }
}
