/*
 * Concrete binding for the fragment_external_data layout, which has no variables or expressions.
 * It finds nineteen views, hands them to the parent constructor and keeps only a dirty mask. Views
 * are found through the id table built in the static block. Setting a variable, observing fields
 * and executing bindings then do nothing beyond handling that mask.
 */
package com.brilazo.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.R;

public class FragmentExternalDataBindingImpl extends FragmentExternalDataBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes =
			null;

	@Nullable
	private static final SparseIntArray sViewsWithIds;

	static {
		// Maps each view id to its slot in the bindings array; slots 0 and 1 hold the root scroll
		// view and its inner container, so the ids start at slot 2.
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.nav_buttons, 2);
		sViewsWithIds.put(R.id.honeywell_event_detail_header, 3);
		sViewsWithIds.put(R.id.honeywell_event_detail_table, 4);
		sViewsWithIds.put(R.id.event_description_data_value, 5);
		sViewsWithIds.put(R.id.zone_label_data_value, 6);
		sViewsWithIds.put(R.id.point_description_data_value, 7);
		sViewsWithIds.put(R.id.point_type_data_value, 8);
		sViewsWithIds.put(R.id.event_time_data_value, 9);
		sViewsWithIds.put(R.id.event_source_data_value, 10);
		sViewsWithIds.put(R.id.honeywell_building_detail_header, 11);
		sViewsWithIds.put(R.id.honeywell_building_detail_table, 12);
		sViewsWithIds.put(R.id.city_data_value, 13);
		sViewsWithIds.put(R.id.building_name_data_value, 14);
		sViewsWithIds.put(R.id.street_data_value, 15);
		sViewsWithIds.put(R.id.contact_data_value, 16);
		sViewsWithIds.put(R.id.alert_nearby_buildings_header, 17);
		sViewsWithIds.put(R.id.nearby_buildings_table_layout, 18);
	}

	@NonNull
	private final ScrollView mboundView0;

	@NonNull
	private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

	private long mDirtyFlags = -1L;

	public FragmentExternalDataBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
		// mapBindings fills a 19-slot array, one entry for each slot from 0 to 18.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
	}

	private FragmentExternalDataBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
			Object[] bindings) {
		// Arguments follow the parent's parameter order, not slot order. For example, slot 17
		// (alert_nearby_buildings_header) comes first because that field is first. No observable
		// slots are reserved.
		super(bindingComponent, root, 0
				, (android.widget.TextView) bindings[17]
				, (android.widget.TextView) bindings[14]
				, (android.widget.TextView) bindings[13]
				, (android.widget.TextView) bindings[16]
				, (android.widget.TextView) bindings[5]
				, (android.widget.TextView) bindings[10]
				, (android.widget.TextView) bindings[9]
				, (android.widget.TextView) bindings[11]
				, (android.widget.TableLayout) bindings[12]
				, (android.widget.TextView) bindings[3]
				, (android.widget.TableLayout) bindings[4]
				, (android.view.View) bindings[2]
				, (android.widget.TableLayout) bindings[18]
				, (android.widget.TextView) bindings[7]
				, (android.widget.TextView) bindings[8]
				, (android.widget.TextView) bindings[15]
				, (android.widget.TextView) bindings[6]
		);
		// The two container views have no public field and are kept only here.
		this.mboundView0 = (android.widget.ScrollView) bindings[0];
		this.mboundView0.setTag(null);
		this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
		this.mboundView1.setTag(null);
		// Tags the root view with this binding so the binding can later be fetched from the view.
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// One bit is enough with no expressions; it keeps hasPendingBindings true until
			// executeBindings runs.
			mDirtyFlags = 0x1L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		// Accepts any id and value, stores nothing and reports true.
		boolean variableSet = true;
		return variableSet;
	}

	@Override
	public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// With no registered observables, no field change ever calls for a rebind.
		return false;
	}

	@Override
	public void executeBindings() {
		// Nothing needs to be written to the views; clearing the mask only ends the pending state.
		synchronized (this) {
			mDirtyFlags = 0;
		}
	}
}
