/*
 * Holds the views of the fragment_filter_selection layout: public final fields for the labels, the
 * reset and back controls, the two enable switches, the icon container and the constraint helpers
 * used for layout. The static bind and inflate methods pass that layout resource to the
 * ViewDataBinding helpers and cast the result to this type. The shorter overloads forward a null
 * binding component to the longer ones.
 */
package com.brilazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.R;

/**
 * Declares no bindable variables or expressions; the abstract binding work of ViewDataBinding is
 * left to a subclass.
 */
public abstract class FragmentFilterSelectionBinding extends ViewDataBinding {

	public final TextView agencyLabel;

	public final TextView agencyName;

	public final View agencySelectTrigger;

	public final TextView backButton;

	public final RelativeLayout devicesEnabledSwitch;

	public final ImageView downChevron;

	public final TextView filterTypeLabel;

	public final View filterTypeSection;

	public final View iconFiltersTitle;

	/**
	 * The anchors and barriers are ConstraintLayout positioning helpers; they are exposed like the
	 * visible views but show no content.
	 */
	public final Space leftAnchor;

	public final Barrier leftBarrier;

	public final ConstraintLayout mainFilters;

	public final FrameLayout markerIconSelectionContainer;

	public final TextView personnelFilterLabel;

	public final TextView resetButton;

	public final TextView resetButtonRight;

	public final Space rightAnchor;

	public final Barrier rightBarrier;

	public final TextView title;

	public final RelativeLayout unitsEnabledSwitch;

	public final TextView unitsFilterLabel;

	/**
	 * Takes the twenty-one views in field order, so each argument must be the view meant for the
	 * field of the same name. localFieldCount goes to the base class as the number of observable
	 * slots to reserve.
	 */
	public FragmentFilterSelectionBinding(Object bindingComponent, View root, int localFieldCount,
			TextView agencyLabel, TextView agencyName, View agencySelectTrigger, TextView backButton,
			RelativeLayout devicesEnabledSwitch, ImageView downChevron, TextView filterTypeLabel,
			View filterTypeSection, View iconFiltersTitle, Space leftAnchor, Barrier leftBarrier,
			ConstraintLayout mainFilters, FrameLayout markerIconSelectionContainer, TextView personnelFilterLabel,
			TextView resetButton, TextView resetButtonRight, Space rightAnchor, Barrier rightBarrier, TextView title,
			RelativeLayout unitsEnabledSwitch, TextView unitsFilterLabel) {
		super(bindingComponent, root, localFieldCount);
		this.agencyLabel = agencyLabel;
		this.agencyName = agencyName;
		this.agencySelectTrigger = agencySelectTrigger;
		this.backButton = backButton;
		this.devicesEnabledSwitch = devicesEnabledSwitch;
		this.downChevron = downChevron;
		this.filterTypeLabel = filterTypeLabel;
		this.filterTypeSection = filterTypeSection;
		this.iconFiltersTitle = iconFiltersTitle;
		this.leftAnchor = leftAnchor;
		this.leftBarrier = leftBarrier;
		this.mainFilters = mainFilters;
		this.markerIconSelectionContainer = markerIconSelectionContainer;
		this.personnelFilterLabel = personnelFilterLabel;
		this.resetButton = resetButton;
		this.resetButtonRight = resetButtonRight;
		this.rightAnchor = rightAnchor;
		this.rightBarrier = rightBarrier;
		this.title = title;
		this.unitsEnabledSwitch = unitsEnabledSwitch;
		this.unitsFilterLabel = unitsFilterLabel;
	}

	/**
	 * Binds an already inflated view tree with no binding component.
	 */
	public static FragmentFilterSelectionBinding bind(View root) {
		return bind(root, null);
	}

	@Deprecated
	public static FragmentFilterSelectionBinding bind(View root, Object bindingComponent) {
		// The layout id tells the helper which layout the root came from; the cast throws
		// ClassCastException if the returned binding is of another type.
		return (FragmentFilterSelectionBinding) bind(bindingComponent, root, R.layout.fragment_filter_selection);
	}

	public static FragmentFilterSelectionBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
		// Inflates under root, attaching to it only when attachToRoot is true, with no binding
		// component.
		return inflate(inflater, root, attachToRoot, null);
	}

	@Deprecated
	public static FragmentFilterSelectionBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
			Object bindingComponent) {
		// Routes inflation through inflateInternal with this layout's resource id, so the returned
		// binding already holds the new views.
		return (FragmentFilterSelectionBinding) inflateInternal(inflater, R.layout.fragment_filter_selection, root, attachToRoot, bindingComponent);
	}

	public static FragmentFilterSelectionBinding inflate(LayoutInflater inflater) {
		// Inflates with no parent and without attaching, so the caller must place the returned
		// root view itself.
		return inflate(inflater, null);
	}

	@Deprecated
	public static FragmentFilterSelectionBinding inflate(LayoutInflater inflater, Object bindingComponent) {
		// A null parent means no layout parameters from a parent are applied during inflation.
		return (FragmentFilterSelectionBinding) inflateInternal(inflater, R.layout.fragment_filter_selection, null, false, bindingComponent);
	}
}
