/*
 * Binds the fragment_layer_selection views with no variables or expressions. The static id table
 * gives each view a slot, mapBindings fills a ten-slot array from the root, and the constructor
 * hands slots 1 to 9 to the base class while keeping slot 0, the root. After that only mDirtyFlags
 * changes: invalidateAll sets it and requests a rebind, executeBindings clears it, and
 * hasPendingBindings reports whether it is set.
 */
package com.brilazo.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.R;

public class FragmentLayerSelectionBindingImpl extends FragmentLayerSelectionBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Values are indices into the array mapBindings returns, and the constructor's casts must
        // use the same indices, e.g. base_layer_selector at 2 becomes baseLayerSelector.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.base_layer_title, 1);
        sViewsWithIds.put(R.id.base_layer_selector, 2);
        sViewsWithIds.put(R.id.road_layer_preview, 3);
        sViewsWithIds.put(R.id.satellite_layer_preview, 4);
        sViewsWithIds.put(R.id.hybrid_layer_preview, 5);
        sViewsWithIds.put(R.id.density_title, 6);
        sViewsWithIds.put(R.id.density_selector, 7);
        sViewsWithIds.put(R.id.traffic_title, 8);
        sViewsWithIds.put(R.id.traffic_selector, 9);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public FragmentLayerSelectionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 is the array length: slot 0 for the root plus the nine ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentLayerSelectionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.TextView) bindings[8]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Slot 0, the root RelativeLayout, has no entry in the id table; its tag is cleared once
        // the views are resolved.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Replaces the all-ones starting value of mDirtyFlags with the single bit 0x1 and
        // schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is registered for observation here, so no field change can ask for a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
