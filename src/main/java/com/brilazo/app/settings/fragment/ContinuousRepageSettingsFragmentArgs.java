/*
 * Carries the single required integer agency_id argument for the continuous repage settings
 * screen, keyed "agency_id" in an internal map. Instances come from a Bundle or a
 * SavedStateHandle, whose factories throw when the key is absent, or from Builder, whose
 * constructors always set the key, so every public instance holds agency_id. toBundle and
 * toSavedStateHandle write the value back under the same key, and equals, hashCode and toString
 * all read it through getAgencyId.
 */
package com.brilazo.app.settings.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;

import java.util.HashMap;

public class ContinuousRepageSettingsFragmentArgs {
  /**
   * Raw map from argument key to boxed value; only "agency_id" is ever stored.
   */
  private final HashMap arguments = new HashMap();

  @SuppressWarnings("unchecked")
  private ContinuousRepageSettingsFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private ContinuousRepageSettingsFragmentArgs(@NonNull HashMap argumentsMap) {
    // Copies the entries, so later changes to the builder's map don't reach this instance.
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static ContinuousRepageSettingsFragmentArgs fromBundle(@NonNull Bundle bundle) {
    ContinuousRepageSettingsFragmentArgs __result = new ContinuousRepageSettingsFragmentArgs();
    // Set before any read, so parcelled values unmarshal with the app's class loader.
    bundle.setClassLoader(ContinuousRepageSettingsFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("agency_id")) {
      int agencyId;
      // Bundle.getInt returns 0 when the key holds a value that is not an int.
      agencyId = bundle.getInt("agency_id");
      __result.arguments.put("agency_id", agencyId);
    } else {
      throw new IllegalArgumentException("Required argument \"agency_id\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static ContinuousRepageSettingsFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    ContinuousRepageSettingsFragmentArgs __result = new ContinuousRepageSettingsFragmentArgs();
    if (savedStateHandle.contains("agency_id")) {
      int agencyId;
      // Unboxes the stored Integer; a stored null would throw NullPointerException here.
      agencyId = savedStateHandle.<Integer>get("agency_id");
      __result.arguments.put("agency_id", agencyId);
    } else {
      throw new IllegalArgumentException("Required argument \"agency_id\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public int getAgencyId() {
    // The cast unboxes the stored Integer and relies on the key being present, which every
    // construction path ensures; a missing key would unbox null and throw NullPointerException.
    return (int) arguments.get("agency_id");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("agency_id")) {
      int agencyId = (int) arguments.get("agency_id");
      __result.putInt("agency_id", agencyId);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("agency_id")) {
      int agencyId = (int) arguments.get("agency_id");
      __result.set("agency_id", agencyId);
    }
    return __result;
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
    ContinuousRepageSettingsFragmentArgs that = (ContinuousRepageSettingsFragmentArgs) object;
    // Key presence is compared first; with the key always present this check passes and the value
    // comparison decides.
    if (arguments.containsKey("agency_id") != that.arguments.containsKey("agency_id")) {
      return false;
    }
    if (getAgencyId() != that.getAgencyId()) {
      return false;
    }
    return true;
  }

  @Override
  @SuppressWarnings("unchecked")
  public int hashCode() {
    int __result = 1;
    // For example, agencyId 7 gives 31*1+7 = 38; like equals, it looks only at agencyId.
    __result = 31 * __result + getAgencyId();
    return __result;
  }

  @Override
  @SuppressWarnings("unchecked")
  public String toString() {
    return "ContinuousRepageSettingsFragmentArgs{"
        + "agencyId=" + getAgencyId()
        + "}";
  }

  @SuppressWarnings({
      "unchecked",
      "DefaultAnnotationParam"
  })
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(@NonNull ContinuousRepageSettingsFragmentArgs original) {
      // Copies the original's map, so setters on the builder leave the original unchanged.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(int agencyId) {
      this.arguments.put("agency_id", agencyId);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ContinuousRepageSettingsFragmentArgs build() {
      // The private constructor copies the map, so the builder can keep being changed and reused
      // after build.
      ContinuousRepageSettingsFragmentArgs result = new ContinuousRepageSettingsFragmentArgs(arguments);
      return result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Builder setAgencyId(int agencyId) {
      this.arguments.put("agency_id", agencyId);
      return this;
    }

    @SuppressWarnings({
        "unchecked",
        "GetterOnBuilder"
    })
    public int getAgencyId() {
      return (int) arguments.get("agency_id");
    }
  }
}
