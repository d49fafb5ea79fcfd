/*
 * Exposes final, typed references to the views of the fragment_map layout, plus static factories
 * that inflate that layout or bind a view already inflated from it. Unlike the login binding it
 * declares no bindable variable, so it carries views only. As in the other bindings, the short
 * inflate and bind overloads forward a null component to the deprecated ones, which alone pass
 * R.layout.fragment_map to ViewDataBinding.
 */
package com.brilazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.R;

/**
 * Abstract: a concrete subclass supplies the views through the constructor and implements
 * ViewDataBinding's binding methods.
 */
public abstract class FragmentMapBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton centerMapButton;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final Button closePolylineButton;

  /**
   * Typed as plain View, as is filterButtonBackground, so anything beyond View methods needs a
   * cast.
   */
  @NonNull
  public final View cornerButtonGroup;

  @NonNull
  public final Button createAlertButton;

  @NonNull
  public final Button createLocationButton;

  @NonNull
  public final Button directionsMapButton;

  @NonNull
  public final LinearLayout distanceMapButtons;

  @NonNull
  public final Button drawPolylineButton;

  @NonNull
  public final LinearLayout drawPolylineButtons;

  @NonNull
  public final View filterButtonBackground;

  /**
   * googleMapFragmentContainer and mapFragmentRoot are both FrameLayouts; only the constructor's
   * argument position tells them apart.
   */
  @NonNull
  public final FrameLayout googleMapFragmentContainer;

  @NonNull
  public final Button listClosestButton;

  @NonNull
  public final Button locationCancelButton;

  @NonNull
  public final Button locationDeleteButton;

  @NonNull
  public final LinearLayout locationEditButtons;

  @NonNull
  public final TextView locationEditTitle;

  @NonNull
  public final Button locationSaveButton;

  @NonNull
  public final Button locationUpdateButton;

  @NonNull
  public final ImageButton mapFiltersButton;

  @NonNull
  public final FrameLayout mapFragmentRoot;

  @NonNull
  public final RelativeLayout mapInfoText;

  @NonNull
  public final ImageButton mapLayersButton;

  @NonNull
  public final TextView polylineDistanceTitle;

  @NonNull
  public final Button refreshMapButton;

  @NonNull
  public final RelativeLayout secondaryMapButtons;

  @NonNull
  public final LinearLayout standardMapButtons;

  @NonNull
  public final TextView userMarkerLocationTitle;

  /**
   * Parameters follow the alphabetical order of the field names, not the layout; many share a
   * type, e.g. the Buttons and LinearLayouts, so a swapped argument would compile and bind the
   * wrong view.
   */
  public FragmentMapBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton centerMapButton, Button closeButton, Button closePolylineButton,
      View cornerButtonGroup, Button createAlertButton, Button createLocationButton,
      Button directionsMapButton, LinearLayout distanceMapButtons, Button drawPolylineButton,
      LinearLayout drawPolylineButtons, View filterButtonBackground,
      FrameLayout googleMapFragmentContainer, Button listClosestButton,
      Button locationCancelButton, Button locationDeleteButton, LinearLayout locationEditButtons,
      TextView locationEditTitle, Button locationSaveButton, Button locationUpdateButton,
      ImageButton mapFiltersButton, FrameLayout mapFragmentRoot, RelativeLayout mapInfoText,
      ImageButton mapLayersButton, TextView polylineDistanceTitle, Button refreshMapButton,
      RelativeLayout secondaryMapButtons, LinearLayout standardMapButtons,
      TextView userMarkerLocationTitle) {
    // _localFieldCount tells ViewDataBinding how many observable slots the subclass will register.
    super(_bindingComponent, _root, _localFieldCount);
    this.centerMapButton = centerMapButton;
    this.closeButton = closeButton;
    this.closePolylineButton = closePolylineButton;
    this.cornerButtonGroup = cornerButtonGroup;
    this.createAlertButton = createAlertButton;
    this.createLocationButton = createLocationButton;
    this.directionsMapButton = directionsMapButton;
    this.distanceMapButtons = distanceMapButtons;
    this.drawPolylineButton = drawPolylineButton;
    this.drawPolylineButtons = drawPolylineButtons;
    this.filterButtonBackground = filterButtonBackground;
    this.googleMapFragmentContainer = googleMapFragmentContainer;
    this.listClosestButton = listClosestButton;
    this.locationCancelButton = locationCancelButton;
    this.locationDeleteButton = locationDeleteButton;
    this.locationEditButtons = locationEditButtons;
    this.locationEditTitle = locationEditTitle;
    this.locationSaveButton = locationSaveButton;
    this.locationUpdateButton = locationUpdateButton;
    this.mapFiltersButton = mapFiltersButton;
    this.mapFragmentRoot = mapFragmentRoot;
    this.mapInfoText = mapInfoText;
    this.mapLayersButton = mapLayersButton;
    this.polylineDistanceTitle = polylineDistanceTitle;
    this.refreshMapButton = refreshMapButton;
    this.secondaryMapButtons = secondaryMapButtons;
    this.standardMapButtons = standardMapButtons;
    this.userMarkerLocationTitle = userMarkerLocationTitle;
  }

  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // A null component keeps the default binding component.
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater) {
    // Resolves to the (LayoutInflater, Object) overload with a null component, so the map layout
    // is inflated with no parent and not attached.
    return inflate(inflater, null);
  }

  @NonNull
  public static FragmentMapBinding bind(@NonNull View view) {
    // Resolves to bind(View, Object) with a null component; the view is expected to be the root of
    // an inflated fragment_map layout.
    return bind(view, null);
  }

  @Deprecated
  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters for the inflated view.
    return ViewDataBinding.<FragmentMapBinding>inflateInternal(inflater, R.layout.fragment_map, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with no parent and attachToRoot false.
    return ViewDataBinding.<FragmentMapBinding>inflateInternal(inflater, R.layout.fragment_map, null, false, component);
  }

  @Deprecated
  @NonNull
  public static FragmentMapBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the plain ViewDataBinding that the inherited helper returns.
    return (FragmentMapBinding)bind(component, view, R.layout.fragment_map);
  }
}
