/*
 * Declares the data-binding contract for a settings row that leads to another screen. It holds the
 * row's root ConstraintLayout and its name TextView, and two bound variables: the row's name text
 * and whether its divider shows. A subclass supplies the setters and the logic that applies them
 * to the views.
 */
package com.pelvivio.nyota.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class AgencyNotificationsSettingsLinkBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final TextView settingName;

  public String mSettingName;

  public Boolean mShowDivider;

  public AgencyNotificationsSettingsLinkBinding(DataBindingComponent _bindingComponent, View _root,
      ConstraintLayout layout, TextView settingName) {
    // The 0 is the count of observable local fields, because neither variable is watched for its
    // own change events.
    super((Object) _bindingComponent, _root, 0);
    this.layout = layout;
    this.settingName = settingName;
  }

  public abstract void setSettingName(@Nullable String settingName);

  public abstract void setShowDivider(@Nullable Boolean showDivider);
}
