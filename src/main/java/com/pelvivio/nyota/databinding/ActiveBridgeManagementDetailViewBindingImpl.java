/*
 * Builds the active-bridge detail binding from an inflated view tree. mapBindings fills a slot
 * array from the tagged views and the ids in sViewsWithIds, and the private constructor reads slot
 * 0 as the root layout and casts thirteen other slots into the parent's fields. No view values are
 * set here, so the dirty-flag machinery tracks a single bit. invalidateAll sets that bit and
 * requests a rebind, hasPendingBindings reports it, and executeBindings clears it without touching
 * any view.
 */
package com.pelvivio.nyota.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.brilazo.app.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

@SuppressWarnings("unchecked")
public final class ActiveBridgeManagementDetailViewBindingImpl extends ActiveBridgeManagementDetailViewBinding {

    /**
     * Maps layout view ids to slots of the 24-entry bindings array. For example,
     * R.id.bridge_update_button goes to slot 9, which the private constructor casts into
     * bridgeUpdateButton. Slots 3, 5, 8, 12, 13, 15, 17, 19, 20 and 22 are mapped, but no field
     * takes them.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bridge_name, 1);
        sViewsWithIds.put(R.id.agency_name, 2);
        sViewsWithIds.put(R.id.bridge_decoration, 3);
        sViewsWithIds.put(R.id.bridge_update_box, 4);
        sViewsWithIds.put(R.id.bridge_update_leading_container, 5);
        sViewsWithIds.put(R.id.update_status_header, 6);
        sViewsWithIds.put(R.id.update_status_subtext, 7);
        sViewsWithIds.put(R.id.bridge_update_end_container, 8);
        sViewsWithIds.put(R.id.bridge_update_button, 9);
        sViewsWithIds.put(R.id.bridge_update_retry_button, 10);
        sViewsWithIds.put(R.id.bridge_update_progress_bar, 11);
        sViewsWithIds.put(R.id.status_block, 12);
        sViewsWithIds.put(R.id.bridge_status_label, 13);
        sViewsWithIds.put(R.id.bridge_status_value, 14);
        sViewsWithIds.put(R.id.bridge_mac_label, 15);
        sViewsWithIds.put(R.id.bridge_mac_value, 16);
        sViewsWithIds.put(R.id.bridge_version_label, 17);
        sViewsWithIds.put(R.id.bridge_version_value, 18);
        sViewsWithIds.put(R.id.input_block, 19);
        sViewsWithIds.put(R.id.input1_label, 20);
        sViewsWithIds.put(R.id.input1_value, 21);
        sViewsWithIds.put(R.id.input2_label, 22);
        sViewsWithIds.put(R.id.input2_value, 23);
    }

    public ActiveBridgeManagementDetailViewBindingImpl(DataBindingComponent bindingComponent, View root,
            TextView agencyName, TextView bridgeMacValue, TextView bridgeName, TextView bridgeStatusValue,
            MaterialCardView bridgeUpdateBox, MaterialButton bridgeUpdateButton,
            ProgressBar bridgeUpdateProgressBar, MaterialButton bridgeUpdateRetryButton,
            TextView bridgeVersionValue, TextView input1Value, TextView input2Value,
            ConstraintLayout layout, TextView updateStatusHeader, TextView updateStatusSubtext) {
        super(bindingComponent, root, agencyName, bridgeMacValue, bridgeName, bridgeStatusValue, bridgeUpdateBox,
                bridgeUpdateButton, bridgeUpdateProgressBar, bridgeUpdateRetryButton, bridgeVersionValue,
                input1Value, input2Value, layout, updateStatusHeader, updateStatusSubtext);
    }

    /**
     * Binds a view inflated from the processed layout: its tagged views and the ids in
     * sViewsWithIds are collected into 24 slots and handed to the constructor above.
     */
    public ActiveBridgeManagementDetailViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, null, sViewsWithIds));
    }

    /**
     * Casts each slot to the type the parent expects, in the parent's parameter order. If a layout
     * change puts a different view class at a slot, construction fails here with
     * ClassCastException.
     */
    private ActiveBridgeManagementDetailViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root,
                (TextView) bindings[2],
                (TextView) bindings[16],
                (TextView) bindings[1],
                (TextView) bindings[14],
                (MaterialCardView) bindings[4],
                (MaterialButton) bindings[9],
                (ProgressBar) bindings[11],
                (MaterialButton) bindings[10],
                (TextView) bindings[18],
                (TextView) bindings[21],
                (TextView) bindings[23],
                (ConstraintLayout) bindings[0],
                (TextView) bindings[6],
                (TextView) bindings[7]);
        // -1L sets all dirty bits until invalidateAll below requests the first full rebind.
        mDirtyFlags = -1L;
        // Runs after the fields are stored, so this.layout is the view from slot 0. Its tag is
        // cleared after mapping, and the root is then tagged with this binding so the binding can
        // be looked up from the view.
        this.layout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, so a full invalidation replaces any pending
                // bits with bit 0, which the flag mapping below lists as having no source field.
                mDirtyFlags = 0x1L;
        }
        // Called outside the synchronized block, so scheduling the rebind never holds this
        // binding's monitor.
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the -1L set during construction.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stores nothing and returns true for every variableId.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields are observed, so no change notification ever marks this binding dirty.
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            // Only clears the pending bits and writes to no view. The visible effect of a rebind
            // is that hasPendingBindings returns false afterwards.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
