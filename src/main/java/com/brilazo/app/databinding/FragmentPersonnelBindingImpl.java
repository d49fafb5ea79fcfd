/*
 * Concrete personnel-screen binding. It maps the layout into a three-slot array, passes the two
 * list views to the abstract class, and keeps the root RelativeLayout for itself. With no
 * variables or observed fields, its rebind cycle only sets and clears one dirty bit.
 */
package com.brilazo.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.R;

public class FragmentPersonnelBindingImpl extends FragmentPersonnelBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.personnel_list_view, 1);
        sViewsWithIds.put(R.id.agency_list_personnel, 2);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout relativeLayout;

    public FragmentPersonnelBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentPersonnelBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, so agencyListPersonnel from slot 2
        // comes before personnelListView from slot 1.
        super(bindingComponent, root, 0
            , (com.brilazo.app.shared.AgencyReorderableListView) bindings[2]
            , (android.widget.ExpandableListView) bindings[1]
            );
        this.relativeLayout = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's marker tag once mapping has used it.
        this.relativeLayout.setTag(null);
        // Ties this binding to root so that later lookups on that view return it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 marks a pending rebind. hasPendingBindings stays true until
                // executeBindings sets it back to zero.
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                break;
        }
        return false;
    }


    @Override
    public void executeBindings() {
        synchronized(this) {
            // There is nothing to apply to views, so this only resets the flag.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
