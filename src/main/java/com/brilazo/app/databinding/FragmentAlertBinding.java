/*
 * Holds final, typed references to the 35 views of the fragment_alert layout so code can reach
 * each one through a field. They cover address and city, agency and details headers, two rows of
 * response buttons, and responder and report rows, each with an icon, a value and a spinner. They
 * also cover the nearby events, nearby buildings, nearest markers and external links sections.
 * Views are obtained by inflating the layout or by binding a tree that already exists. Each
 * overload without a component forwards to a deprecated twin with
 * DataBindingUtil.getDefaultComponent(), and ViewDataBinding then produces the concrete binding
 * whose constructor fills every field once.
 */
package com.brilazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.brilazo.app.R;

public abstract class FragmentAlertBinding extends ViewDataBinding {
  /**
   * The concrete binding takes this view from slot 1, which has no entry in its id table. Apart
   * from the root, it is the only view whose tag that binding clears.
   */
  @NonNull
  public final RelativeLayout alertAddressClickable;

  @NonNull
  public final TextView alertAddressView;

  @NonNull
  public final TextView alertAgencyHeader;

  @NonNull
  public final RelativeLayout alertBannerContainer;

  @NonNull
  public final TextView alertCityView;

  @NonNull
  public final TextView alertDetailsHeader;

  @NonNull
  public final TableLayout alertDetailsTable;

  @NonNull
  public final LinearLayout alertExternalLinks;

  @NonNull
  public final TextView alertExternalLinksHeader;

  @NonNull
  public final LinearLayout alertFragmentResponseButtonsRow1;

  @NonNull
  public final LinearLayout alertFragmentResponseButtonsRow2;

  @NonNull
  public final ScrollView alertFragmentScrollView;

  @NonNull
  public final LinearLayout alertNearbyBuildings;

  @NonNull
  public final TextView alertNearbyBuildingsHeader;

  @NonNull
  public final LinearLayout alertNearbyEvents;

  @NonNull
  public final TextView alertNearbyEventsHeader;

  @NonNull
  public final LinearLayout alertNearestMarkers;

  @NonNull
  public final TextView alertNearestMarkersHeader;

  @NonNull
  public final TextView alertNearestMarkersTapAndHold;

  @NonNull
  public final RelativeLayout alertReportContent;

  @NonNull
  public final ImageView alertReportIcon;

  @NonNull
  public final Spinner alertReportSpinner;

  @NonNull
  public final TextView alertReportValue;

  @NonNull
  public final RelativeLayout alertRespondersContent;

  @NonNull
  public final ImageView alertRespondersIcon;

  @NonNull
  public final Spinner alertRespondersSpinner;

  @NonNull
  public final TextView alertRespondersValue;

  @NonNull
  public final LinearLayout buttonProcessingPlaceholder;

  /**
   * Only the container is held here. Any fragment shown inside it belongs to a FragmentManager and
   * is not reached through this field.
   */
  @NonNull
  public final FragmentContainerView incidentHubLinkFragment;

  /**
   * Unlike the other fields, this one is typed as plain View, so any widget-specific call needs a
   * cast by the caller.
   */
  @NonNull
  public final View navButtons;

  @NonNull
  public final TableLayout nearbyBuildingsTableLayout;

  @NonNull
  public final TableLayout nearbyEventsTableLayout;

  @NonNull
  public final ProgressBar nearestMarkerProgressLoader;

  @NonNull
  public final TableRow nearestMarkerSpinnerTableRow;

  @NonNull
  public final TableLayout nearestMarkerTableLayout;

  /**
   * Parameters are in alphabetical order of field name, matching the declarations above. The
   * concrete binding passes its 35 views in exactly this order, so adding or renaming a view means
   * updating the field, this list and that argument list together.
   */
  public FragmentAlertBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout alertAddressClickable, TextView alertAddressView, TextView alertAgencyHeader,
      RelativeLayout alertBannerContainer, TextView alertCityView, TextView alertDetailsHeader,
      TableLayout alertDetailsTable, LinearLayout alertExternalLinks,
      TextView alertExternalLinksHeader, LinearLayout alertFragmentResponseButtonsRow1,
      LinearLayout alertFragmentResponseButtonsRow2, ScrollView alertFragmentScrollView,
      LinearLayout alertNearbyBuildings, TextView alertNearbyBuildingsHeader,
      LinearLayout alertNearbyEvents, TextView alertNearbyEventsHeader,
      LinearLayout alertNearestMarkers, TextView alertNearestMarkersHeader,
      TextView alertNearestMarkersTapAndHold, RelativeLayout alertReportContent,
      ImageView alertReportIcon, Spinner alertReportSpinner, TextView alertReportValue,
      RelativeLayout alertRespondersContent, ImageView alertRespondersIcon,
      Spinner alertRespondersSpinner, TextView alertRespondersValue,
      LinearLayout buttonProcessingPlaceholder, FragmentContainerView incidentHubLinkFragment,
      View navButtons, TableLayout nearbyBuildingsTableLayout,
      TableLayout nearbyEventsTableLayout, ProgressBar nearestMarkerProgressLoader,
      TableRow nearestMarkerSpinnerTableRow, TableLayout nearestMarkerTableLayout) {
    // The concrete binding passes 0 for _localFieldCount because the layout has no observed
    // fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.alertAddressClickable = alertAddressClickable;
    this.alertAddressView = alertAddressView;
    this.alertAgencyHeader = alertAgencyHeader;
    this.alertBannerContainer = alertBannerContainer;
    this.alertCityView = alertCityView;
    this.alertDetailsHeader = alertDetailsHeader;
    this.alertDetailsTable = alertDetailsTable;
    this.alertExternalLinks = alertExternalLinks;
    this.alertExternalLinksHeader = alertExternalLinksHeader;
    this.alertFragmentResponseButtonsRow1 = alertFragmentResponseButtonsRow1;
    this.alertFragmentResponseButtonsRow2 = alertFragmentResponseButtonsRow2;
    this.alertFragmentScrollView = alertFragmentScrollView;
    this.alertNearbyBuildings = alertNearbyBuildings;
    this.alertNearbyBuildingsHeader = alertNearbyBuildingsHeader;
    this.alertNearbyEvents = alertNearbyEvents;
    this.alertNearbyEventsHeader = alertNearbyEventsHeader;
    this.alertNearestMarkers = alertNearestMarkers;
    this.alertNearestMarkersHeader = alertNearestMarkersHeader;
    this.alertNearestMarkersTapAndHold = alertNearestMarkersTapAndHold;
    this.alertReportContent = alertReportContent;
    this.alertReportIcon = alertReportIcon;
    this.alertReportSpinner = alertReportSpinner;
    this.alertReportValue = alertReportValue;
    this.alertRespondersContent = alertRespondersContent;
    this.alertRespondersIcon = alertRespondersIcon;
    this.alertRespondersSpinner = alertRespondersSpinner;
    this.alertRespondersValue = alertRespondersValue;
    this.buttonProcessingPlaceholder = buttonProcessingPlaceholder;
    this.incidentHubLinkFragment = incidentHubLinkFragment;
    this.navButtons = navButtons;
    this.nearbyBuildingsTableLayout = nearbyBuildingsTableLayout;
    this.nearbyEventsTableLayout = nearbyEventsTableLayout;
    this.nearestMarkerProgressLoader = nearestMarkerProgressLoader;
    this.nearestMarkerSpinnerTableRow = nearestMarkerSpinnerTableRow;
    this.nearestMarkerTableLayout = nearestMarkerTableLayout;
  }

  @NonNull
  public static FragmentAlertBinding inflate(@NonNull LayoutInflater inflater) {
    // Chains to the deprecated two-argument overload with the default component, which inflates
    // with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Keeps root and attachToRoot unchanged and adds only the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With a null root, or with attachToRoot false, the tree comes back detached and the caller
    // must attach it, for example by returning it from onCreateView. With attachToRoot true, it is
    // added to root at once.
    return ViewDataBinding.<FragmentAlertBinding>inflateInternal(inflater, R.layout.fragment_alert, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing a null parent with attachToRoot false means the root element's XML layout params are
    // not resolved against any container.
    return ViewDataBinding.<FragmentAlertBinding>inflateInternal(inflater, R.layout.fragment_alert, null, false, component);
  }

  public static FragmentAlertBinding bind(@NonNull View view) {
    // Adds the default component and defers to the deprecated overload below.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAlertBinding bind(@NonNull View view, @Nullable Object component) {
    // Passes R.layout.fragment_alert so the library knows which layout the view comes from. The
    // cast then requires the view to be the root of a fragment_alert tree.
    return (FragmentAlertBinding)bind(component, view, R.layout.fragment_alert);
  }
}
