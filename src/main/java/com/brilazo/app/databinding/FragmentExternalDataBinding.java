/*
 * Holds the views of the fragment_external_data layout: public final fields for its text cells,
 * tables, headers and navigation view, all set once by the constructor. The static bind and
 * inflate methods pass that layout resource to the ViewDataBinding helpers and cast the result to
 * this type. The shorter overloads forward a null binding component to the longer ones, so callers
 * need not supply one.
 */
package com.brilazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.brilazo.app.R;

/**
 * Declares no bindable variables or expressions; the abstract binding work of ViewDataBinding is
 * left to a subclass.
 */
public abstract class FragmentExternalDataBinding extends ViewDataBinding {

	public final TextView alertNearbyBuildingsHeader;

	public final TextView buildingNameDataValue;

	public final TextView cityDataValue;

	public final TextView contactDataValue;

	public final TextView eventDescriptionDataValue;

	public final TextView eventSourceDataValue;

	public final TextView eventTimeDataValue;

	public final TextView honeywellBuildingDetailHeader;

	public final TableLayout honeywellBuildingDetailTable;

	public final TextView honeywellEventDetailHeader;

	public final TableLayout honeywellEventDetailTable;

	public final View navButtons;

	public final TableLayout nearbyBuildingsTableLayout;

	public final TextView pointDescriptionDataValue;

	public final TextView pointTypeDataValue;

	public final TextView streetDataValue;

	public final TextView zoneLabelDataValue;

	/**
	 * Takes the views in field order, so each argument must be the view meant for the field of the
	 * same name. localFieldCount goes to the base class as the number of observable slots to
	 * reserve.
	 */
	public FragmentExternalDataBinding(Object bindingComponent, View root, int localFieldCount,
			TextView alertNearbyBuildingsHeader, TextView buildingNameDataValue, TextView cityDataValue,
			TextView contactDataValue, TextView eventDescriptionDataValue, TextView eventSourceDataValue,
			TextView eventTimeDataValue, TextView honeywellBuildingDetailHeader,
			TableLayout honeywellBuildingDetailTable, TextView honeywellEventDetailHeader,
			TableLayout honeywellEventDetailTable, View navButtons, TableLayout nearbyBuildingsTableLayout,
			TextView pointDescriptionDataValue, TextView pointTypeDataValue, TextView streetDataValue,
			TextView zoneLabelDataValue) {
		super(bindingComponent, root, localFieldCount);
		this.alertNearbyBuildingsHeader = alertNearbyBuildingsHeader;
		this.buildingNameDataValue = buildingNameDataValue;
		this.cityDataValue = cityDataValue;
		this.contactDataValue = contactDataValue;
		this.eventDescriptionDataValue = eventDescriptionDataValue;
		this.eventSourceDataValue = eventSourceDataValue;
		this.eventTimeDataValue = eventTimeDataValue;
		this.honeywellBuildingDetailHeader = honeywellBuildingDetailHeader;
		this.honeywellBuildingDetailTable = honeywellBuildingDetailTable;
		this.honeywellEventDetailHeader = honeywellEventDetailHeader;
		this.honeywellEventDetailTable = honeywellEventDetailTable;
		this.navButtons = navButtons;
		this.nearbyBuildingsTableLayout = nearbyBuildingsTableLayout;
		this.pointDescriptionDataValue = pointDescriptionDataValue;
		this.pointTypeDataValue = pointTypeDataValue;
		this.streetDataValue = streetDataValue;
		this.zoneLabelDataValue = zoneLabelDataValue;
	}

	/**
	 * Binds an already inflated view tree with no binding component.
	 */
	public static FragmentExternalDataBinding bind(View root) {
		return bind(root, null);
	}

	@Deprecated
	public static FragmentExternalDataBinding bind(View root, Object bindingComponent) {
		// The layout id tells the helper which layout the root came from; the cast throws
		// ClassCastException if the returned binding is of another type.
		return (FragmentExternalDataBinding) bind(bindingComponent, root, R.layout.fragment_external_data);
	}

	public static FragmentExternalDataBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
		// Inflates under root, attaching to it only when attachToRoot is true, with no binding
		// component.
		return inflate(inflater, root, attachToRoot, null);
	}

	@Deprecated
	public static FragmentExternalDataBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
			Object bindingComponent) {
		// Routes inflation through inflateInternal with this layout's resource id, so the returned
		// binding already holds the new views.
		return (FragmentExternalDataBinding) inflateInternal(inflater, R.layout.fragment_external_data, root, attachToRoot, bindingComponent);
	}

	public static FragmentExternalDataBinding inflate(LayoutInflater inflater) {
		// Inflates with no parent and without attaching, so the caller must place the returned
		// root view itself.
		return inflate(inflater, null);
	}

	@Deprecated
	public static FragmentExternalDataBinding inflate(LayoutInflater inflater, Object bindingComponent) {
		// A null parent means no layout parameters from a parent are applied during inflation.
		return (FragmentExternalDataBinding) inflateInternal(inflater, R.layout.fragment_external_data, null, false, bindingComponent);
	}
}
