/*
 * Exposes the marker-size settings screen's views as typed, non-null fields and gives callers
 * static factories that inflate the fragment_marker_size_setting layout or bind an existing view
 * of it. Every factory ends in the data-binding runtime: the inflate overloads go through
 * inflateInternal with that layout id, and the bind overloads go through ViewDataBinding.bind.
 * Overloads without a component argument pass DataBindingUtil.getDefaultComponent() and forward to
 * the deprecated forms that take one.
 */
package com.brilazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.R;
import com.google.android.material.imageview.ShapeableImageView;

public abstract class FragmentMarkerSizeSettingBinding extends ViewDataBinding {
  @NonNull
  public final ImageView exampleMarker;

  @NonNull
  public final ImageView examplePersonnel;

  @NonNull
  public final ImageView exampleUnit;

  @NonNull
  public final FrameLayout mapElementSizeSectionPadding;

  @NonNull
  public final ConstraintLayout mapLayout;

  @NonNull
  public final ShapeableImageView mapPreview;

  @NonNull
  public final TextView mapPreviewTitle;

  @NonNull
  public final FrameLayout markerSliderHolder;

  @NonNull
  public final TextView markerTitle;

  @NonNull
  public final FrameLayout personnelSliderHolder;

  @NonNull
  public final TextView personnelTitle;

  /**
   * section is typed as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View section;

  @NonNull
  public final FrameLayout unitSliderHolder;

  @NonNull
  public final TextView unitTitle;

  /**
   * The fields are final and set once here, from views the subclass has already found in the
   * inflated tree.
   */
  public FragmentMarkerSizeSettingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView exampleMarker, ImageView examplePersonnel,
      ImageView exampleUnit, FrameLayout mapElementSizeSectionPadding, ConstraintLayout mapLayout,
      ShapeableImageView mapPreview, TextView mapPreviewTitle, FrameLayout markerSliderHolder,
      TextView markerTitle, FrameLayout personnelSliderHolder, TextView personnelTitle, View section,
      FrameLayout unitSliderHolder, TextView unitTitle) {
    // _localFieldCount sizes the runtime's table of observed fields; the subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.exampleMarker = exampleMarker;
    this.examplePersonnel = examplePersonnel;
    this.exampleUnit = exampleUnit;
    this.mapElementSizeSectionPadding = mapElementSizeSectionPadding;
    this.mapLayout = mapLayout;
    this.mapPreview = mapPreview;
    this.mapPreviewTitle = mapPreviewTitle;
    this.markerSliderHolder = markerSliderHolder;
    this.markerTitle = markerTitle;
    this.personnelSliderHolder = personnelSliderHolder;
    this.personnelTitle = personnelTitle;
    this.section = section;
    this.unitSliderHolder = unitSliderHolder;
    this.unitTitle = unitTitle;
  }

  @NonNull
  public static FragmentMarkerSizeSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with the process-wide default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentMarkerSizeSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add getRoot() to a
    // container itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMarkerSizeSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // If root is non-null and attachToRoot is false, root only supplies layout parameters. If
    // attachToRoot is true, the new tree is added to root.
    return ViewDataBinding.<FragmentMarkerSizeSettingBinding>inflateInternal(inflater, R.layout.fragment_marker_size_setting, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentMarkerSizeSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Behaves like the overload above with a null parent and attachToRoot false.
    return ViewDataBinding.<FragmentMarkerSizeSettingBinding>inflateInternal(inflater, R.layout.fragment_marker_size_setting, null, false, component);
  }

  public static FragmentMarkerSizeSettingBinding bind(@NonNull View view) {
    // Binds a view that was already inflated from this layout, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMarkerSizeSettingBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Passing the layout id lets the runtime build the binding for that layout. The cast narrows
    // the base type it returns.
    return (FragmentMarkerSizeSettingBinding)bind(component, view, R.layout.fragment_marker_size_setting);
  }
}
