/*
 * Declares the typed handle for the create-alert form layout, holding twenty-four view references
 * as public final fields. The constructor takes them in a fixed order and stores each one once, so
 * a subclass must pass its looked-up views in exactly that order. The short static factories pass
 * DataBindingUtil's default component to the deprecated overloads. Those overloads inflate
 * R.layout.fragment_create_alert, or wrap an existing view, through ViewDataBinding.
 */
package com.brilazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.R;

public abstract class FragmentCreateAlertBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout coreAlertFormItems;
    /**
     * Like the other EditText fields, this one exposes the live widget, so its text is read and
     * written directly on it; the binding holds no variables to do that.
     */
    @NonNull
    public final EditText createAlertAddress;
    @NonNull
    public final RelativeLayout createAlertAgency;
    /**
     * The chevron image and the agency text are separate fields from the createAlertAgency
     * RelativeLayout, so each can be changed on its own.
     */
    @NonNull
    public final ImageView createAlertAgencyChevron;
    @NonNull
    public final TextView createAlertAgencyText;
    @NonNull
    public final EditText createAlertCadCode;
    @NonNull
    public final EditText createAlertCity;
    @NonNull
    public final EditText createAlertContent;
    @NonNull
    public final EditText createAlertCountry;
    @NonNull
    public final EditText createAlertCrossStreet;
    @NonNull
    public final EditText createAlertId;
    @NonNull
    public final TextView createAlertIdLabel;
    @NonNull
    public final EditText createAlertMapCode;
    @NonNull
    public final LinearLayout createAlertPagegroups;
    @NonNull
    public final TextView createAlertPagegroupsLabel;
    @NonNull
    public final EditText createAlertPlace;
    @NonNull
    public final EditText createAlertPriority;
    @NonNull
    public final EditText createAlertState;
    @NonNull
    public final Button createAlertSubmitButton;
    @NonNull
    public final EditText createAlertTitle;
    @NonNull
    public final EditText createAlertUnit;
    /**
     * coreAlertFormItems and this field are both LinearLayouts, so either group can be shown or
     * hidden as a unit by setting the container's visibility.
     */
    @NonNull
    public final LinearLayout extraAlertFormItems;
    @NonNull
    public final CheckBox nonEmergencyCheckbox;
    @NonNull
    public final Button toggleFieldsButton;

    /**
     * _localFieldCount tells the base class how many observables to track, and the create-alert
     * implementation passes 0.
     */
    public FragmentCreateAlertBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout coreAlertFormItems
        , EditText createAlertAddress
        , RelativeLayout createAlertAgency
        , ImageView createAlertAgencyChevron
        , TextView createAlertAgencyText
        , EditText createAlertCadCode
        , EditText createAlertCity
        , EditText createAlertContent
        , EditText createAlertCountry
        , EditText createAlertCrossStreet
        , EditText createAlertId
        , TextView createAlertIdLabel
        , EditText createAlertMapCode
        , LinearLayout createAlertPagegroups
        , TextView createAlertPagegroupsLabel
        , EditText createAlertPlace
        , EditText createAlertPriority
        , EditText createAlertState
        , Button createAlertSubmitButton
        , EditText createAlertTitle
        , EditText createAlertUnit
        , LinearLayout extraAlertFormItems
        , CheckBox nonEmergencyCheckbox
        , Button toggleFieldsButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.coreAlertFormItems = coreAlertFormItems;
        this.createAlertAddress = createAlertAddress;
        this.createAlertAgency = createAlertAgency;
        this.createAlertAgencyChevron = createAlertAgencyChevron;
        this.createAlertAgencyText = createAlertAgencyText;
        this.createAlertCadCode = createAlertCadCode;
        this.createAlertCity = createAlertCity;
        this.createAlertContent = createAlertContent;
        this.createAlertCountry = createAlertCountry;
        this.createAlertCrossStreet = createAlertCrossStreet;
        this.createAlertId = createAlertId;
        this.createAlertIdLabel = createAlertIdLabel;
        this.createAlertMapCode = createAlertMapCode;
        this.createAlertPagegroups = createAlertPagegroups;
        this.createAlertPagegroupsLabel = createAlertPagegroupsLabel;
        this.createAlertPlace = createAlertPlace;
        this.createAlertPriority = createAlertPriority;
        this.createAlertState = createAlertState;
        this.createAlertSubmitButton = createAlertSubmitButton;
        this.createAlertTitle = createAlertTitle;
        this.createAlertUnit = createAlertUnit;
        this.extraAlertFormItems = extraAlertFormItems;
        this.nonEmergencyCheckbox = nonEmergencyCheckbox;
        this.toggleFieldsButton = toggleFieldsButton;
    }

    @NonNull
    public static FragmentCreateAlertBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Forwards to the four-argument overload with the default component. attachToRoot follows
        // LayoutInflater and adds the inflated root to the parent only when it is true.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentCreateAlertBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root comes back detached and the caller must attach it.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentCreateAlertBinding bind(@NonNull View view) {
        // Wraps a view that already holds this layout's root, using the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentCreateAlertBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentCreateAlertBinding>inflateInternal(inflater, R.layout.fragment_create_alert, root, attachToRoot, component);
    }
    @Deprecated
    @NonNull
    public static FragmentCreateAlertBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<FragmentCreateAlertBinding>inflateInternal(inflater, R.layout.fragment_create_alert, null, false, component);
    }
    @Deprecated
    @NonNull
    public static FragmentCreateAlertBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view was inflated from R.layout.fragment_create_alert, because
        // ViewDataBinding chooses the binding class by that layout id.
        return (FragmentCreateAlertBinding)bind(component, view, R.layout.fragment_create_alert);
    }
}
