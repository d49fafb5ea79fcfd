/*
 * Binds a searchable list settings page whose layout has no variables or expressions, so the class
 * only collects views and tracks one dirty bit. mapBindings fills nine slots, and the private
 * constructor casts six of them into the fields declared by FilteredListSettingsPageBinding. It
 * then clears the root-level view's tag, stores the binding on the root and schedules a first
 * pass. The pass in executeBindings only resets mDirtyFlags, which invalidateAll and
 * hasPendingBindings also read or write under the object's lock.
 */
package com.pelvivio.nyota.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.brilazo.app.R;

public final class FilteredListSettingsPageBindingImpl extends FilteredListSettingsPageBinding {

    /**
     * Gives each id-only view its slot, from 1 to 8. emptyIconView (3), list_container (6) and
     * settingsFooterView (8) are located, but no field keeps them.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.settingsSearchBar, 1);
        sViewsWithIds.put(R.id.emptyStateConstraintView, 2);
        sViewsWithIds.put(R.id.emptyIconView, 3);
        sViewsWithIds.put(R.id.empty_state_title, 4);
        sViewsWithIds.put(R.id.empty_state_body, 5);
        sViewsWithIds.put(R.id.list_container, 6);
        sViewsWithIds.put(R.id.filterableRecyclerView, 7);
        sViewsWithIds.put(R.id.settingsFooterView, 8);
    }

    public FilteredListSettingsPageBindingImpl(DataBindingComponent bindingComponent, View root,
            TextView emptyStateBody, ConstraintLayout emptyStateConstraintView, TextView emptyStateTitle,
            RecyclerView filterableRecyclerView, ConstraintLayout layout, SearchView settingsSearchBar) {
        super(bindingComponent, root, emptyStateBody, emptyStateConstraintView, emptyStateTitle,
                filterableRecyclerView, layout, settingsSearchBar);
    }

    /**
     * Binds a view inflated from the processed layout: its tagged views and the ids in
     * sViewsWithIds are collected into 9 slots and handed to the constructor above.
     */
    public FilteredListSettingsPageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: the eight mapped ids plus slot 0 for the root-level view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }

    private FilteredListSettingsPageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0, the root-level ConstraintLayout, becomes the layout field; slot 7 becomes
        // filterableRecyclerView and slot 1 becomes settingsSearchBar. A view of another type at
        // any kept slot throws ClassCastException.
        this(bindingComponent, root,
                (TextView) bindings[5],
                (ConstraintLayout) bindings[2],
                (TextView) bindings[4],
                (RecyclerView) bindings[7],
                (ConstraintLayout) bindings[0],
                (SearchView) bindings[1]);
        // -1L sets all dirty bits until invalidateAll below requests the first full rebind.
        mDirtyFlags = -1L;
        // layout is slot 0, so its tag is cleared after mapping; setRootTag then links the root to
        // this binding.
        this.layout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Replaces rather than ORs, since 0x1 is the only flag and it stands for a full
                // rebind.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never triggers a rebind.
        return false;
    }

    @Override
    public final void executeBindings() {
        // the layout has no bound expressions, so only the dirty flags are cleared
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
