/*
 * Connects the create-alert form layout to the typed fields of its abstract binding, with no
 * variables, observables or expressions. The static table places twenty-four view ids at slots 1
 * to 24 of the array that mapBindings fills, and slot 0 receives the root ScrollView. The private
 * constructor hands those slots to the superclass in its parameter order, keeps the root privately
 * and marks the binding dirty. executeBindings later only clears that mark.
 */
package com.brilazo.app.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brilazo.app.R;

public class FragmentCreateAlertBindingImpl extends FragmentCreateAlertBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Each index here must match the slot that the private constructor casts for that field.
        // For example, create_alert_address maps to 9, and bindings[9] is passed as
        // createAlertAddress.
        sViewsWithIds.put(R.id.create_alert_agency, 1);
        sViewsWithIds.put(R.id.create_alert_agency_text, 2);
        sViewsWithIds.put(R.id.create_alert_agency_chevron, 3);
        sViewsWithIds.put(R.id.core_alert_form_items, 4);
        sViewsWithIds.put(R.id.create_alert_title, 5);
        sViewsWithIds.put(R.id.create_alert_id_label, 6);
        sViewsWithIds.put(R.id.create_alert_id, 7);
        sViewsWithIds.put(R.id.create_alert_place, 8);
        sViewsWithIds.put(R.id.create_alert_address, 9);
        sViewsWithIds.put(R.id.create_alert_content, 10);
        sViewsWithIds.put(R.id.non_emergency_checkbox, 11);
        sViewsWithIds.put(R.id.extra_alert_form_items, 12);
        sViewsWithIds.put(R.id.create_alert_cross_street, 13);
        sViewsWithIds.put(R.id.create_alert_city, 14);
        sViewsWithIds.put(R.id.create_alert_state, 15);
        sViewsWithIds.put(R.id.create_alert_country, 16);
        sViewsWithIds.put(R.id.create_alert_unit, 17);
        sViewsWithIds.put(R.id.create_alert_cad_code, 18);
        sViewsWithIds.put(R.id.create_alert_map_code, 19);
        sViewsWithIds.put(R.id.create_alert_priority, 20);
        sViewsWithIds.put(R.id.toggle_fields_button, 21);
        sViewsWithIds.put(R.id.create_alert_pagegroups_label, 22);
        sViewsWithIds.put(R.id.create_alert_pagegroups, 23);
        sViewsWithIds.put(R.id.create_alert_submit_button, 24);
    }
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public FragmentCreateAlertBindingImpl(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull android.view.View root) {
        // Size 25 is root slot 0 plus the 24 indices in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private FragmentCreateAlertBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // The arguments follow the superclass parameter order, not slot order, so the first one,
        // coreAlertFormItems, reads slot 4.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.EditText) bindings[9]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.EditText) bindings[18]
            , (android.widget.EditText) bindings[14]
            , (android.widget.EditText) bindings[10]
            , (android.widget.EditText) bindings[16]
            , (android.widget.EditText) bindings[13]
            , (android.widget.EditText) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.EditText) bindings[19]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.TextView) bindings[22]
            , (android.widget.EditText) bindings[8]
            , (android.widget.EditText) bindings[20]
            , (android.widget.EditText) bindings[15]
            , (android.widget.Button) bindings[24]
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[17]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.CheckBox) bindings[11]
            , (android.widget.Button) bindings[21]
            );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // mapBindings has already used this tag to find the view, so clearing it leaves the tag
        // free for other use.
        this.mboundView0.setTag(null);
        // Records this binding on the root view so that a later bind on the same view can find it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x1 is used, and any nonzero value makes hasPendingBindings return
                // true.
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
        // With zero local fields nothing is observed, so no field change ever schedules a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Nothing is written to the views; clearing the flags ends the pending state.
            mDirtyFlags = 0;
        }
    }
    /**
     * The initial all-ones value is replaced by 0x1 when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
