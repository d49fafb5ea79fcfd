/*
 * Holds one integer navigation argument, "alert_id", in a map and converts it between a Bundle, a
 * SavedStateHandle and this object. fromBundle and fromSavedStateHandle read the key if it is
 * present and otherwise store -1, so objects built that way always carry a value. toBundle and
 * toSavedStateHandle write the value back, again using -1 when the map lacks the key. The nested
 * Builder starts empty or from a copy of an existing instance's map, and build hands its map to
 * the private constructor, which copies the entries.
 */
package com.brilazo.app.alert_detail.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;

import java.util.HashMap;
import java.util.Objects;

public class AlertFragmentArgs {
  /**
   * Keyed by the string "alert_id"; values are boxed Integers, read back by casting to int.
   */
  private final HashMap arguments = new HashMap();

  private AlertFragmentArgs() {
  }

  private AlertFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static AlertFragmentArgs fromBundle(@NonNull Bundle bundle) {
    AlertFragmentArgs __result = new AlertFragmentArgs();
    // Sets this app's class loader on the Bundle before any value is read from it.
    bundle.setClassLoader(AlertFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("alert_id")) {
      int alertId;
      alertId = bundle.getInt("alert_id");
      __result.arguments.put("alert_id", alertId);
    } else {
      // A missing key falls back to -1, so getAlertId on the result returns -1 rather than
      // failing.
      __result.arguments.put("alert_id", -1);
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static AlertFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    AlertFragmentArgs __result = new AlertFragmentArgs();
    if (savedStateHandle.contains("alert_id")) {
      Integer alertId;
      alertId = savedStateHandle.get("alert_id");
      // A key that is present but holds null throws NullPointerException here instead of storing
      // null.
      Objects.requireNonNull(alertId);
      __result.arguments.put("alert_id", alertId);
    } else {
      __result.arguments.put("alert_id", -1);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public int getAlertId() {
    return (int) arguments.get("alert_id");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("alert_id")) {
      int alertId = (int) arguments.get("alert_id");
      __result.putInt("alert_id", alertId);
    } else {
      __result.putInt("alert_id", -1);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("alert_id")) {
      int alertId = (int) arguments.get("alert_id");
      __result.set("alert_id", alertId);
    } else {
      __result.set("alert_id", -1);
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    AlertFragmentArgs that = (AlertFragmentArgs) object;
    // Two instances differ when only one of them holds the key, before the values are even
    // compared.
    if (arguments.containsKey("alert_id") != that.arguments.containsKey("alert_id")) {
      return false;
    }
    if (getAlertId() != that.getAlertId()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Only the alert id feeds the hash: id 7 gives 31 * 1 + 7 = 38.
    result = 31 * result + getAlertId();
    return result;
  }

  @Override
  public String toString() {
    return "AlertFragmentArgs{"
        + "alertId=" + getAlertId()
        + "}";
  }

  public static final class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Starts from a copy of the original's entries, so later setAlertId calls do not change the
     * original.
     */
    public Builder(@NonNull AlertFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder() {
    }

    @NonNull
    public AlertFragmentArgs build() {
      // The private constructor copies this map, so changes made to the builder afterwards do not
      // reach the built object.
      AlertFragmentArgs result = new AlertFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setAlertId(int alertId) {
      this.arguments.put("alert_id", alertId);
      return this;
    }

    @SuppressWarnings("unchecked")
    public int getAlertId() {
      return (int) arguments.get("alert_id");
    }
  }
}
