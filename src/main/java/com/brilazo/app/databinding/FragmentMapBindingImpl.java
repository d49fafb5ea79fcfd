/*
 * Wires the map screen's view tree into the abstract binding's view fields and keeps a one-bit
 * dirty flag so the data-binding runtime can tell whether a rebind is pending. The public
 * constructor has mapBindings walk the inflated tree once into a 28-slot array. The private
 * constructor then passes those slots to the superclass, each cast to its widget type, in the
 * order the superclass constructor expects. This binding holds no variables or observed fields, so
 * executeBindings has nothing to write and only clears the flag that invalidateAll set.
 */
package com.brilazo.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.R;

public class FragmentMapBindingImpl extends FragmentMapBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.google_map_fragment_container, 1);
        sViewsWithIds.put(R.id.map_info_text, 2);
        sViewsWithIds.put(R.id.user_marker_location_title, 3);
        sViewsWithIds.put(R.id.polyline_distance_title, 4);
        sViewsWithIds.put(R.id.location_edit_title, 5);
        sViewsWithIds.put(R.id.standard_map_buttons, 6);
        sViewsWithIds.put(R.id.refresh_map_button, 7);
        sViewsWithIds.put(R.id.directions_map_button, 8);
        sViewsWithIds.put(R.id.secondary_map_buttons, 9);
        sViewsWithIds.put(R.id.draw_polyline_buttons, 10);
        sViewsWithIds.put(R.id.close_polyline_button, 11);
        sViewsWithIds.put(R.id.distance_map_buttons, 12);
        sViewsWithIds.put(R.id.draw_polyline_button, 13);
        sViewsWithIds.put(R.id.list_closest_button, 14);
        sViewsWithIds.put(R.id.create_alert_button, 15);
        sViewsWithIds.put(R.id.create_location_button, 16);
        sViewsWithIds.put(R.id.close_button, 17);
        sViewsWithIds.put(R.id.location_edit_buttons, 18);
        sViewsWithIds.put(R.id.location_update_button, 19);
        sViewsWithIds.put(R.id.location_delete_button, 20);
        sViewsWithIds.put(R.id.location_save_button, 21);
        sViewsWithIds.put(R.id.location_cancel_button, 22);
        sViewsWithIds.put(R.id.cornerButtonGroup, 23);
        sViewsWithIds.put(R.id.center_map_button, 24);
        sViewsWithIds.put(R.id.map_layers_button, 25);
        sViewsWithIds.put(R.id.filterButtonBackground, 26);
        sViewsWithIds.put(R.id.map_filters_button, 27);
    }

    public FragmentMapBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills the array by finding each id from sViewsWithIds under root; for
        // example, the refresh_map_button view lands in slot 7 and is later cast to Button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    private FragmentMapBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the local observable field count, which matches onFieldChange having no cases.
        // Slot 0 is the root FrameLayout. Each cast must agree with the view's real type, or
        // construction throws ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[24]
            , (android.widget.Button) bindings[17]
            , (android.widget.Button) bindings[11]
            , (android.view.View) bindings[23]
            , (android.widget.Button) bindings[15]
            , (android.widget.Button) bindings[16]
            , (android.widget.Button) bindings[8]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.Button) bindings[13]
            , (android.widget.LinearLayout) bindings[10]
            , (android.view.View) bindings[26]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.Button) bindings[14]
            , (android.widget.Button) bindings[22]
            , (android.widget.Button) bindings[20]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.TextView) bindings[5]
            , (android.widget.Button) bindings[21]
            , (android.widget.Button) bindings[19]
            , (android.widget.ImageButton) bindings[27]
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.ImageButton) bindings[25]
            , (android.widget.TextView) bindings[4]
            , (android.widget.Button) bindings[7]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the marker tag on the root once mapBindings has used it to locate the root.
        this.mapFragmentRoot.setTag(null);
        // Records this binding on the root view, so later bind lookups on that view return this
        // instance instead of mapping again.
        setRootTag(root);
        // Marks the binding dirty and schedules the first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag. While it is set, hasPendingBindings reports true until
                // executeBindings clears it.
                mDirtyFlags = 0x1L;
        }
        // Queues executeBindings for a later frame instead of running it during this call.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads under the same lock the writers use, so a flag set on another thread is seen here.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for any id without storing anything, because this binding has no variable
        // fields.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                break;
        }
        // Returning false tells the runtime that no rebind is needed for any field change.
        return false;
    }


    @Override
    public void executeBindings() {
        synchronized(this) {
            // There is nothing to push into views, so a rebind only resets the flag, which makes
            // hasPendingBindings false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
