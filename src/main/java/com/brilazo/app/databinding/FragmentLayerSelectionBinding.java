/*
 * Holds final, typed references to the views of the fragment_layer_selection layout and offers
 * static factories that inflate that layout or bind to a view already inflated from it. The short
 * inflate and bind overloads pass a null binding component to the deprecated ones, which alone
 * name the layout id and call into ViewDataBinding. FragmentLayerSelectionBindingImpl feeds the
 * views to the constructor, so each field is set once and never reassigned.
 */
package com.brilazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.R;

public abstract class FragmentLayerSelectionBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout baseLayerSelector;

  @NonNull
  public final TextView baseLayerTitle;

  @NonNull
  public final LinearLayout densitySelector;

  @NonNull
  public final TextView densityTitle;

  @NonNull
  public final LinearLayout hybridLayerPreview;

  @NonNull
  public final LinearLayout roadLayerPreview;

  @NonNull
  public final LinearLayout satelliteLayerPreview;

  @NonNull
  public final RelativeLayout trafficSelector;

  @NonNull
  public final TextView trafficTitle;

  /**
   * Parameters follow the alphabetical order of the field names; the four LinearLayouts and three
   * TextViews share types, so a swapped argument would still compile and bind the wrong view.
   */
  public FragmentLayerSelectionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout baseLayerSelector, TextView baseLayerTitle, LinearLayout densitySelector,
      TextView densityTitle, LinearLayout hybridLayerPreview, LinearLayout roadLayerPreview,
      LinearLayout satelliteLayerPreview, RelativeLayout trafficSelector, TextView trafficTitle) {
    // _localFieldCount is how many observable slots ViewDataBinding reserves;
    // FragmentLayerSelectionBindingImpl passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.baseLayerSelector = baseLayerSelector;
    this.baseLayerTitle = baseLayerTitle;
    this.densitySelector = densitySelector;
    this.densityTitle = densityTitle;
    this.hybridLayerPreview = hybridLayerPreview;
    this.roadLayerPreview = roadLayerPreview;
    this.satelliteLayerPreview = satelliteLayerPreview;
    this.trafficSelector = trafficSelector;
    this.trafficTitle = trafficTitle;
  }

  @NonNull
  public static FragmentLayerSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  public static FragmentLayerSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Resolves to the (LayoutInflater, Object) overload with a null component, so the layout is
    // inflated with no parent and not attached.
    return inflate(inflater, null);
  }

  @NonNull
  public static FragmentLayerSelectionBinding bind(@NonNull View view) {
    return bind(view, null);
  }

  @Deprecated
  @NonNull
  public static FragmentLayerSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the inflated view is left
    // unattached.
    return ViewDataBinding.<FragmentLayerSelectionBinding>inflateInternal(inflater, R.layout.fragment_layer_selection, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentLayerSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentLayerSelectionBinding>inflateInternal(inflater, R.layout.fragment_layer_selection, null, false, component);
  }

  @Deprecated
  @NonNull
  public static FragmentLayerSelectionBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the inherited bind helper returns a plain ViewDataBinding.
    return (FragmentLayerSelectionBinding)bind(component, view, R.layout.fragment_layer_selection);
  }
}
