/*
 * Declares the typed handle for the edit-location-marker layout, holding eighteen view references
 * as public final fields. The constructor takes them in a fixed order and assigns each one once,
 * so a subclass that looks up the views must pass them in that same order. The short static
 * factories pass DataBindingUtil's default component to the deprecated overloads. Those overloads
 * inflate R.layout.fragment_edit_location_marker, or wrap an existing view, through
 * ViewDataBinding.
 */
package com.brilazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.R;

public abstract class FragmentEditLocationMarkerBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout bannerFragmentContainer;
    @NonNull
    public final RelativeLayout createA911LocationAgency;
    @NonNull
    public final ImageView createA911LocationAgencyChevron;
    @NonNull
    public final TextView createA911LocationAgencyText;
    @NonNull
    public final EditText createA911LocationDescription;
    /**
     * This class sets no adapter or listener on its Spinner fields, so any such setup happens
     * outside the binding.
     */
    @NonNull
    public final Spinner createA911LocationIconColor;
    @NonNull
    public final Button createA911LocationIconType;
    @NonNull
    public final Spinner createA911LocationKeepFor;
    @NonNull
    public final LinearLayout createA911LocationKeepForSection;
    /**
     * These two EditText fields hold raw text, and nothing in this class parses or checks it.
     */
    @NonNull
    public final EditText createA911LocationLat;
    @NonNull
    public final EditText createA911LocationLon;
    @NonNull
    public final EditText createA911LocationName;
    @NonNull
    public final TextView createA911LocationNameLabel;
    @NonNull
    public final RelativeLayout createA911LocationResourceList;
    @NonNull
    public final Button createA911LocationSubmitButton;
    @NonNull
    public final RelativeLayout createA911Overlay;
    /**
     * This field is typed as ScrollView, unlike the FrameLayout fields, so it scrolls its single
     * child.
     */
    @NonNull
    public final ScrollView locationFragmentContainer;
    @NonNull
    public final FrameLayout markerIconSelectionContainer;

    /**
     * _localFieldCount tells the base class how many observables the subclass will track, and the
     * views arrive already resolved from the inflated layout.
     */
    public FragmentEditLocationMarkerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , FrameLayout bannerFragmentContainer
        , RelativeLayout createA911LocationAgency
        , ImageView createA911LocationAgencyChevron
        , TextView createA911LocationAgencyText
        , EditText createA911LocationDescription
        , Spinner createA911LocationIconColor
        , Button createA911LocationIconType
        , Spinner createA911LocationKeepFor
        , LinearLayout createA911LocationKeepForSection
        , EditText createA911LocationLat
        , EditText createA911LocationLon
        , EditText createA911LocationName
        , TextView createA911LocationNameLabel
        , RelativeLayout createA911LocationResourceList
        , Button createA911LocationSubmitButton
        , RelativeLayout createA911Overlay
        , ScrollView locationFragmentContainer
        , FrameLayout markerIconSelectionContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bannerFragmentContainer = bannerFragmentContainer;
        this.createA911LocationAgency = createA911LocationAgency;
        this.createA911LocationAgencyChevron = createA911LocationAgencyChevron;
        this.createA911LocationAgencyText = createA911LocationAgencyText;
        this.createA911LocationDescription = createA911LocationDescription;
        this.createA911LocationIconColor = createA911LocationIconColor;
        this.createA911LocationIconType = createA911LocationIconType;
        this.createA911LocationKeepFor = createA911LocationKeepFor;
        this.createA911LocationKeepForSection = createA911LocationKeepForSection;
        this.createA911LocationLat = createA911LocationLat;
        this.createA911LocationLon = createA911LocationLon;
        this.createA911LocationName = createA911LocationName;
        this.createA911LocationNameLabel = createA911LocationNameLabel;
        this.createA911LocationResourceList = createA911LocationResourceList;
        this.createA911LocationSubmitButton = createA911LocationSubmitButton;
        this.createA911Overlay = createA911Overlay;
        this.locationFragmentContainer = locationFragmentContainer;
        this.markerIconSelectionContainer = markerIconSelectionContainer;
    }

    @NonNull
    public static FragmentEditLocationMarkerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default component; as in LayoutInflater, the new root joins root only
        // when attachToRoot is true.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentEditLocationMarkerBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root comes back detached.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentEditLocationMarkerBinding bind(@NonNull View view) {
        // Wraps a view that is already the root of this layout instead of inflating a new one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentEditLocationMarkerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentEditLocationMarkerBinding>inflateInternal(inflater, R.layout.fragment_edit_location_marker, root, attachToRoot, component);
    }
    @Deprecated
    @NonNull
    public static FragmentEditLocationMarkerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent with attachToRoot false means no parent layout params are applied to the
        // inflated root.
        return ViewDataBinding.<FragmentEditLocationMarkerBinding>inflateInternal(inflater, R.layout.fragment_edit_location_marker, null, false, component);
    }
    @Deprecated
    @NonNull
    public static FragmentEditLocationMarkerBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast holds only when the view came from R.layout.fragment_edit_location_marker, the
        // layout id passed to the lookup.
        return (FragmentEditLocationMarkerBinding)bind(component, view, R.layout.fragment_edit_location_marker);
    }
}
