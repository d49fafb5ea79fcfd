/*
 * Concrete binding for the fragment_filter_selection layout, which has no variables or
 * expressions. It finds twenty-two views, hands every view except the root to the parent
 * constructor and keeps a dirty mask. Views are found through the id table built in the static
 * block. Setting a variable, observing fields and executing bindings then do nothing beyond
 * handling that mask.
 */
package com.brilazo.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.R;

public class FragmentFilterSelectionBindingImpl extends FragmentFilterSelectionBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes =
			null;

	@Nullable
	private static final SparseIntArray sViewsWithIds;

	static {
		// Maps each view id to its slot in the bindings array; slot 0 is the root layout, so the
		// ids fill slots 1 to 21.
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.leftAnchor, 1);
		sViewsWithIds.put(R.id.rightAnchor, 2);
		sViewsWithIds.put(R.id.leftBarrier, 3);
		sViewsWithIds.put(R.id.rightBarrier, 4);
		sViewsWithIds.put(R.id.title, 5);
		sViewsWithIds.put(R.id.resetButton, 6);
		sViewsWithIds.put(R.id.resetButtonRight, 7);
		sViewsWithIds.put(R.id.backButton, 8);
		sViewsWithIds.put(R.id.mainFilters, 9);
		sViewsWithIds.put(R.id.agencyLabel, 10);
		sViewsWithIds.put(R.id.agencySelectTrigger, 11);
		sViewsWithIds.put(R.id.agencyName, 12);
		sViewsWithIds.put(R.id.downChevron, 13);
		sViewsWithIds.put(R.id.filterTypeLabel, 14);
		sViewsWithIds.put(R.id.filterTypeSection, 15);
		sViewsWithIds.put(R.id.icon_filters_title, 16);
		sViewsWithIds.put(R.id.personnel_filter_label, 17);
		sViewsWithIds.put(R.id.units_filter_label, 18);
		sViewsWithIds.put(R.id.devices_enabled_switch, 19);
		sViewsWithIds.put(R.id.units_enabled_switch, 20);
		sViewsWithIds.put(R.id.marker_icon_selection_container, 21);
	}

	@NonNull
	private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

	private long mDirtyFlags = -1L;

	public FragmentFilterSelectionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
			@NonNull View root) {
		// mapBindings fills a 22-slot array, one entry for each slot from 0 to 21.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
	}

	private FragmentFilterSelectionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
			Object[] bindings) {
		// Arguments follow the parent's parameter order, not slot order. For example, slot 10
		// (agencyLabel) comes first and slot 1 (leftAnchor) tenth. No observable slots are
		// reserved.
		super(bindingComponent, root, 0
				, (android.widget.TextView) bindings[10]
				, (android.widget.TextView) bindings[12]
				, (android.view.View) bindings[11]
				, (android.widget.TextView) bindings[8]
				, (android.widget.RelativeLayout) bindings[19]
				, (android.widget.ImageView) bindings[13]
				, (android.widget.TextView) bindings[14]
				, (android.view.View) bindings[15]
				, (android.view.View) bindings[16]
				, (android.widget.Space) bindings[1]
				, (androidx.constraintlayout.widget.Barrier) bindings[3]
				, (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
				, (android.widget.FrameLayout) bindings[21]
				, (android.widget.TextView) bindings[17]
				, (android.widget.TextView) bindings[6]
				, (android.widget.TextView) bindings[7]
				, (android.widget.Space) bindings[2]
				, (androidx.constraintlayout.widget.Barrier) bindings[4]
				, (android.widget.TextView) bindings[5]
				, (android.widget.RelativeLayout) bindings[20]
				, (android.widget.TextView) bindings[18]
		);
		// The root layout has no public field and is kept only here.
		this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
		this.mboundView0.setTag(null);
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
