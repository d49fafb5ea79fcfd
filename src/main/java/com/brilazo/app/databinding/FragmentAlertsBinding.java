/*
 * Holds final, typed references to the five views of the fragment_alerts layout: an
 * AgencyReorderableListView, an ExpandableListView of alerts, and three layout containers. It also
 * offers static inflate and bind factories. Each overload without a component forwards to a
 * deprecated twin with DataBindingUtil.getDefaultComponent(). Those twins hand
 * R.layout.fragment_alerts to ViewDataBinding, which produces the concrete binding and fills the
 * fields through this constructor.
 */
package com.brilazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.R;
import com.brilazo.app.shared.AgencyReorderableListView;

public abstract class FragmentAlertsBinding extends ViewDataBinding {
  @NonNull
  public final AgencyReorderableListView agencyListAlerts;

  @NonNull
  public final FrameLayout alertsFragmentContainer;

  @NonNull
  public final LinearLayout alertsLayout;

  @NonNull
  public final ExpandableListView alertsListView;

  @NonNull
  public final RelativeLayout bannerFragmentContainer;

  /**
   * Parameters follow the alphabetical field order, so any concrete binding must pass its views in
   * exactly this order. Each field is assigned once here and never reassigned.
   */
  public FragmentAlertsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AgencyReorderableListView agencyListAlerts, FrameLayout alertsFragmentContainer,
      LinearLayout alertsLayout, ExpandableListView alertsListView,
      RelativeLayout bannerFragmentContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.agencyListAlerts = agencyListAlerts;
    this.alertsFragmentContainer = alertsFragmentContainer;
    this.alertsLayout = alertsLayout;
    this.alertsListView = alertsListView;
    this.bannerFragmentContainer = bannerFragmentContainer;
  }

  @NonNull
  public static FragmentAlertsBinding inflate(@NonNull LayoutInflater inflater) {
    // Chains to the deprecated two-argument overload with the default component, which inflates
    // with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentAlertsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAlertsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With a null root, or with attachToRoot false, the inflated tree is returned detached and
    // must be attached by the caller. With attachToRoot true, it is added to root immediately.
    return ViewDataBinding.<FragmentAlertsBinding>inflateInternal(inflater, R.layout.fragment_alerts, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentAlertsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false means the root element's XML layout params are not
    // resolved against any container.
    return ViewDataBinding.<FragmentAlertsBinding>inflateInternal(inflater, R.layout.fragment_alerts, null, false, component);
  }

  public static FragmentAlertsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAlertsBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id identifies fragment_alerts to the library, and the result is cast to this
    // type, so the view should be the root of a tree inflated from that layout.
    return (FragmentAlertsBinding)bind(component, view, R.layout.fragment_alerts);
  }
}
