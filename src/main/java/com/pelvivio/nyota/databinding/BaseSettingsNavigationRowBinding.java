/*
 * Declares the data-binding contract for a settings navigation row. The row has an icon, a label,
 * a badge card and one bound variable, showBadge, which a subclass turns into the badge's
 * visibility. The badge field is marked @Nullable, so code that uses this type must allow for it
 * being absent.
 */
package com.pelvivio.nyota.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

public abstract class BaseSettingsNavigationRowBinding extends ViewDataBinding {
  @Nullable
  public final MaterialCardView badge;

  @NonNull
  public final ImageView settingsIcon;

  @NonNull
  public final TextView settingsText;

  public Boolean mShowBadge;

  public BaseSettingsNavigationRowBinding(DataBindingComponent _bindingComponent, View _root,
      MaterialCardView badge, ImageView settingsIcon, TextView settingsText) {
    // 0 local fields are observed; showBadge changes only through its setter.
    super((Object) _bindingComponent, _root, 0);
    this.badge = badge;
    this.settingsIcon = settingsIcon;
    this.settingsText = settingsText;
  }

  public abstract void setShowBadge(@Nullable Boolean showBadge);
}
