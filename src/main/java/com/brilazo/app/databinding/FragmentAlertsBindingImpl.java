/*
 * Binds the alerts fragment layout to its typed view fields, with no variables or expressions. The
 * static table gives four view ids the slots 1 to 4 in the array that mapBindings fills, and slot
 * 0 holds the layout root. The private constructor casts those slots into the superclass fields
 * and then calls invalidateAll to mark the binding dirty. executeBindings only clears that mark,
 * because it has nothing to write to the views.
 */
package com.brilazo.app.databinding;

import androidx.annotation.Nullable;

import com.brilazo.app.R;

public class FragmentAlertsBindingImpl extends FragmentAlertsBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.banner_fragment_container, 1);
        sViewsWithIds.put(R.id.alerts_fragment_container, 2);
        sViewsWithIds.put(R.id.alerts_list_view, 3);
        sViewsWithIds.put(R.id.agency_list_alerts, 4);
    }

    public FragmentAlertsBindingImpl(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull android.view.View root) {
        // Size 5 is the root slot plus the four ids in the static table, so the indices run from 0
        // to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentAlertsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.brilazo.app.shared.AgencyReorderableListView) bindings[4]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.ExpandableListView) bindings[3]
            , (android.widget.RelativeLayout) bindings[1]
            );
        this.alertsLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only dirty bit this binding uses, and any nonzero value counts as
                // pending.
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
        // The superclass gets zero local fields, so no observable is ever registered and this
        // never asks for a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    private long mDirtyFlags = 0xffffffffffffffffL;
}
