/*
 * Declares the data-binding contract for a settings row with an on/off switch. It holds the row's
 * root ConstraintLayout, its name TextView and its SwitchCompat, plus two bound variables: the
 * name text and a divider flag. The switch is exposed only as a view; neither bound variable
 * drives its checked state.
 */
package com.pelvivio.nyota.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class AgencyNotificationsSettingsToggleBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final TextView settingNameText;

  @NonNull
  public final SwitchCompat toggle;

  public String mSettingName;

  public Boolean mShowDivider;

  public AgencyNotificationsSettingsToggleBinding(DataBindingComponent _bindingComponent, View _root,
      ConstraintLayout layout, TextView settingNameText,
      SwitchCompat toggle) {
    // The 0 local-field count means no observable object is tracked for this row; changes arrive
    // only through the setters.
    super((Object) _bindingComponent, _root, 0);
    this.layout = layout;
    this.settingNameText = settingNameText;
    this.toggle = toggle;
  }

  public abstract void setSettingName(@Nullable String settingName);

  public abstract void setShowDivider(@Nullable Boolean showDivider);
}
