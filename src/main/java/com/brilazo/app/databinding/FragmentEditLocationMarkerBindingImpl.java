/*
 * Binds the views of the edit-location-marker layout to the typed fields of its abstract base
 * binding, with no data variables involved. A static table gives each view id a slot in a 19-entry
 * array, and slot 0 is the root. mapBindings fills that array from the view tree, and the private
 * constructor casts each slot into the matching super-constructor parameter. Because nothing
 * observable is bound, the dirty-flag cycle only sets and clears one flag, and executeBindings
 * changes no view.
 */
package com.brilazo.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.R;

public class FragmentEditLocationMarkerBindingImpl extends FragmentEditLocationMarkerBinding  {

    /**
     * Null because the layout has no included sub-layouts that need resolving.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each put maps a view id to its slot in the bindings array. Slot 0 belongs to the root,
        // so numbering starts at 1, and the size passed to mapBindings (19) must stay one above
        // the highest slot (18).
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.banner_fragment_container, 1);
        sViewsWithIds.put(R.id.location_fragment_container, 2);
        sViewsWithIds.put(R.id.create_a911_location_agency, 3);
        sViewsWithIds.put(R.id.create_a911_location_agency_text, 4);
        sViewsWithIds.put(R.id.create_a911_location_agency_chevron, 5);
        sViewsWithIds.put(R.id.create_a911_location_name_label, 6);
        sViewsWithIds.put(R.id.create_a911_location_name, 7);
        sViewsWithIds.put(R.id.create_a911_location_lat, 8);
        sViewsWithIds.put(R.id.create_a911_location_lon, 9);
        sViewsWithIds.put(R.id.create_a911_location_description, 10);
        sViewsWithIds.put(R.id.create_a911_location_icon_color, 11);
        sViewsWithIds.put(R.id.create_a911_location_icon_type, 12);
        sViewsWithIds.put(R.id.create_a911_location_keep_for_section, 13);
        sViewsWithIds.put(R.id.create_a911_location_keep_for, 14);
        sViewsWithIds.put(R.id.create_a911_location_resource_list, 15);
        sViewsWithIds.put(R.id.create_a911_location_submit_button, 16);
        sViewsWithIds.put(R.id.marker_icon_selection_container, 17);
        sViewsWithIds.put(R.id.create_a911_overlay, 18);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public FragmentEditLocationMarkerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root's view tree and returns the 19-slot array that the private
        // constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private FragmentEditLocationMarkerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means no observable is ever registered. The casts follow the base
        // constructor's parameter order, not slot order: the description EditText comes from slot
        // 10 but is the fifth view argument.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.EditText) bindings[10]
            , (android.widget.Spinner) bindings[11]
            , (android.widget.Button) bindings[12]
            , (android.widget.Spinner) bindings[14]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.EditText) bindings[8]
            , (android.widget.EditText) bindings[9]
            , (android.widget.EditText) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.Button) bindings[16]
            , (android.widget.RelativeLayout) bindings[18]
            , (android.widget.ScrollView) bindings[2]
            , (android.widget.FrameLayout) bindings[17]
            );
        // The root RelativeLayout comes from slot 0. Its tag is cleared once it has been mapped,
        // and setRootTag then records this binding against the root view.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first bind pass, which here only clears the flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag this binding defines. It is written under the instance
                // lock, the same lock hasPendingBindings and executeBindings read under.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the all-ones starting value that exists
            // before the constructor calls invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Nothing is stored, and the method reports success for every id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no registered observables there is nothing to mark dirty, so every call returns
        // false.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole pass, because no view property depends on data.
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
