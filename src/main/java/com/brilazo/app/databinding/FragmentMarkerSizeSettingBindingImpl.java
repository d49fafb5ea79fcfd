/*
 * Concrete binding for the marker-size settings layout. It resolves the layout's views into a
 * 15-slot array once at construction, passes them to the abstract class, and keeps the root
 * ScrollView in its own private field. A single dirty bit tracks pending rebinds. invalidateAll
 * sets it and requests a rebind, and executeBindings only clears it, because there are no
 * variables or observed fields to apply.
 */
package com.brilazo.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.R;

public class FragmentMarkerSizeSettingBindingImpl extends FragmentMarkerSizeSettingBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.map_preview_title, 1);
        sViewsWithIds.put(R.id.map_preview, 2);
        sViewsWithIds.put(R.id.map_layout, 3);
        sViewsWithIds.put(R.id.example_marker, 4);
        sViewsWithIds.put(R.id.example_personnel, 5);
        sViewsWithIds.put(R.id.example_unit, 6);
        sViewsWithIds.put(R.id.section, 7);
        sViewsWithIds.put(R.id.marker_title, 8);
        sViewsWithIds.put(R.id.marker_slider_holder, 9);
        sViewsWithIds.put(R.id.personnel_title, 10);
        sViewsWithIds.put(R.id.personnel_slider_holder, 11);
        sViewsWithIds.put(R.id.unit_title, 12);
        sViewsWithIds.put(R.id.unit_slider_holder, 13);
        sViewsWithIds.put(R.id.map_element_size_section_padding, 14);
    }
    // views
    @NonNull
    private final android.widget.ScrollView scrollView;

    public FragmentMarkerSizeSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private FragmentMarkerSizeSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass constructor's parameter order, not slot order. For
        // example, mapPreviewTitle comes from slot 1 but is the seventh view argument.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.FrameLayout) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (com.google.android.material.imageview.ShapeableImageView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.FrameLayout) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.FrameLayout) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.view.View) bindings[7]
            , (android.widget.FrameLayout) bindings[13]
            , (android.widget.TextView) bindings[12]
            );
        // The root is the one view not passed to the superclass, so it is kept here and its marker
        // tag is cleared.
        this.scrollView = (android.widget.ScrollView) bindings[0];
        this.scrollView.setTag(null);
        // Stores this binding on the root so that binding lookups for that view find this
        // instance.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used, so any non-zero value means a rebind is pending.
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
        // Accepts any variable id and stores nothing.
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
            // The lock pairs with the one in invalidateAll and hasPendingBindings, so all three
            // see one consistent flag value.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
