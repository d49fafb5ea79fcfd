/*
 * Declares the binding for a conditional-unmuting settings screen inside a NestedScrollView. It
 * holds an alert-unmuting switch with its description, a RecyclerView for tone selection and a
 * text view for when no tones are shown. It has no bound variables, so it only exposes these views
 * as typed fields.
 */
package com.pelvivio.nyota.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ConditionalUnmutingSettingsBinding extends ViewDataBinding {
  @NonNull
  public final TextView alertUnmutingDescription;

  @NonNull
  public final SwitchCompat alertUnmutingSwitch;

  @NonNull
  public final NestedScrollView layout;

  @NonNull
  public final AppCompatTextView toneDetectionEmptyText;

  @NonNull
  public final RecyclerView toneSelectionRecyclerView;

  public ConditionalUnmutingSettingsBinding(DataBindingComponent _bindingComponent, View _root,
      TextView alertUnmutingDescription, SwitchCompat alertUnmutingSwitch,
      NestedScrollView layout, AppCompatTextView toneDetectionEmptyText,
      RecyclerView toneSelectionRecyclerView) {
    // A local-field count of 0 means this binding watches no observable objects.
    super((Object) _bindingComponent, _root, 0);
    this.alertUnmutingDescription = alertUnmutingDescription;
    this.alertUnmutingSwitch = alertUnmutingSwitch;
    this.layout = layout;
    this.toneDetectionEmptyText = toneDetectionEmptyText;
    this.toneSelectionRecyclerView = toneSelectionRecyclerView;
  }
}
