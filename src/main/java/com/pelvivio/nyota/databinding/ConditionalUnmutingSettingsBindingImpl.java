/*
 * Binds a settings layout that has no variables or expressions, so the class only collects views
 * and keeps a dirty flag. The public two-argument constructor has mapBindings fill ten slots from
 * the inflated tree. The private constructor casts five of those slots into the parent's typed
 * fields, stores the binding on the root and schedules a first pass. invalidateAll,
 * hasPendingBindings and executeBindings share mDirtyFlags under the object's lock: invalidation
 * sets bit 0x1, the pending check reads it and a pass clears it.
 */
package com.pelvivio.nyota.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.brilazo.app.R;

public final class ConditionalUnmutingSettingsBindingImpl extends ConditionalUnmutingSettingsBinding {

    /**
     * Maps each view that has an id but no binding tag to its slot index; for example,
     * tone_selection_recycler_view lands in slot 8. Every index must stay below the slot count of
     * 10 passed to mapBindings.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.alert_unmuting_setting_title, 1);
        sViewsWithIds.put(R.id.alert_unmuting_setting, 2);
        sViewsWithIds.put(R.id.bell_icon, 3);
        sViewsWithIds.put(R.id.agency_name, 4);
        sViewsWithIds.put(R.id.alert_unmuting_switch, 5);
        sViewsWithIds.put(R.id.alert_unmuting_description, 6);
        sViewsWithIds.put(R.id.tone_selection_title, 7);
        sViewsWithIds.put(R.id.tone_selection_recycler_view, 8);
        sViewsWithIds.put(R.id.tone_detection_empty_text, 9);
    }

    public ConditionalUnmutingSettingsBindingImpl(DataBindingComponent bindingComponent, View root,
            TextView textView, SwitchCompat switchCompat, NestedScrollView scrollView,
            AppCompatTextView appCompatTextView, RecyclerView recyclerView) {
        super(bindingComponent, root, textView, switchCompat, scrollView, appCompatTextView, recyclerView);
    }

    /**
     * Binds a view inflated from the processed layout: its tagged views and the ids in
     * sViewsWithIds are collected into 10 slots and handed to the constructor above.
     */
    public ConditionalUnmutingSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }

    private ConditionalUnmutingSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 holds the tagged root-level view, cast to NestedScrollView. Slots 1 to 4 and 7
        // are found but not kept. If the view at a kept slot has another type, the cast throws
        // ClassCastException here.
        this(bindingComponent, root,
                (TextView) bindings[6],
                (SwitchCompat) bindings[5],
                (NestedScrollView) bindings[0],
                (AppCompatTextView) bindings[9],
                (RecyclerView) bindings[8]);
        // -1L sets all dirty bits until invalidateAll below requests the first full rebind.
        mDirtyFlags = -1L;
        this.layout.setTag(null);
        // setRootTag links the root view to this binding, so the binding can later be found from
        // the view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag and stands for a full rebind, so assigning it is enough.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending; after construction that bit is 0x1 until the first
            // pass runs.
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
        return false;
    }

    @Override
    public final void executeBindings() {
        // the layout has no bound expressions, so only the dirty flags are cleared
        synchronized(this) {
            // Clearing under the lock makes hasPendingBindings return false once this pass is
            // done.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
