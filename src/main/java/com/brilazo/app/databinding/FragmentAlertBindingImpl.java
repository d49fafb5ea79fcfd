/*
 * Concrete binding for fragment_alert that only locates views and applies nothing, since it has no
 * variables, observed fields or expressions. The static table assigns slots 2 to 35 by view id.
 * The public constructor has mapBindings fill a 36-slot array from the root view. The private
 * constructor passes those slots to the parent in its parameter order, clears two tags and
 * schedules one binding pass. That pass only resets the dirty flag, so hasPendingBindings returns
 * false afterwards until invalidateAll runs again.
 */
package com.brilazo.app.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.R;

public class FragmentAlertBindingImpl extends FragmentAlertBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot 0 is the root, and slot 1 is alertAddressClickable, which has no entry in this
        // table, so numbering here begins at 2. The array size of 36 below is the highest slot,
        // 35, plus one.
        sViewsWithIds.put(R.id.nav_buttons, 2);
        sViewsWithIds.put(R.id.alert_banner_container, 3);
        sViewsWithIds.put(R.id.alert_fragment_scroll_view, 4);
        sViewsWithIds.put(R.id.incident_hub_link_fragment, 5);
        sViewsWithIds.put(R.id.alert_agency_header, 6);
        sViewsWithIds.put(R.id.alert_address_view, 7);
        sViewsWithIds.put(R.id.alert_city_view, 8);
        sViewsWithIds.put(R.id.alert_fragment_response_buttons_row_1, 9);
        sViewsWithIds.put(R.id.alert_fragment_response_buttons_row_2, 10);
        sViewsWithIds.put(R.id.button_processing_placeholder, 11);
        sViewsWithIds.put(R.id.alert_responders_content, 12);
        sViewsWithIds.put(R.id.alert_responders_icon, 13);
        sViewsWithIds.put(R.id.alert_responders_value, 14);
        sViewsWithIds.put(R.id.alert_responders_spinner, 15);
        sViewsWithIds.put(R.id.alert_report_content, 16);
        sViewsWithIds.put(R.id.alert_report_icon, 17);
        sViewsWithIds.put(R.id.alert_report_value, 18);
        sViewsWithIds.put(R.id.alert_report_spinner, 19);
        sViewsWithIds.put(R.id.alert_details_header, 20);
        sViewsWithIds.put(R.id.alert_details_table, 21);
        sViewsWithIds.put(R.id.alert_nearby_events, 22);
        sViewsWithIds.put(R.id.alert_nearby_events_header, 23);
        sViewsWithIds.put(R.id.nearby_events_table_layout, 24);
        sViewsWithIds.put(R.id.alert_nearby_buildings, 25);
        sViewsWithIds.put(R.id.alert_nearby_buildings_header, 26);
        sViewsWithIds.put(R.id.nearby_buildings_table_layout, 27);
        sViewsWithIds.put(R.id.alert_nearest_markers, 28);
        sViewsWithIds.put(R.id.alert_nearest_markers_header, 29);
        sViewsWithIds.put(R.id.alert_nearest_markers_tap_and_hold, 30);
        sViewsWithIds.put(R.id.nearest_marker_table_layout, 31);
        sViewsWithIds.put(R.id.nearest_marker_spinner_table_row, 32);
        sViewsWithIds.put(R.id.nearest_marker_progress_loader, 33);
        sViewsWithIds.put(R.id.alert_external_links_header, 34);
        sViewsWithIds.put(R.id.alert_external_links, 35);
    }
    @NonNull
    private final RelativeLayout mboundView0;

    public FragmentAlertBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 36, sIncludes, sViewsWithIds));
    }
    private FragmentAlertBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are mapped to arguments by parameter position. For example, the second argument,
        // alertAddressView, gets bindings[7] because R.id.alert_address_view is put at 7.
        // navButtons gets bindings[2], cast only to View.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TableLayout) bindings[21]
            , (android.widget.LinearLayout) bindings[35]
            , (android.widget.TextView) bindings[34]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.ScrollView) bindings[4]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.TextView) bindings[26]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.TextView) bindings[23]
            , (android.widget.LinearLayout) bindings[28]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[30]
            , (android.widget.RelativeLayout) bindings[16]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.Spinner) bindings[19]
            , (android.widget.TextView) bindings[18]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.Spinner) bindings[15]
            , (android.widget.TextView) bindings[14]
            , (android.widget.LinearLayout) bindings[11]
            , (androidx.fragment.app.FragmentContainerView) bindings[5]
            , (android.view.View) bindings[2]
            , (android.widget.TableLayout) bindings[27]
            , (android.widget.TableLayout) bindings[24]
            , (android.widget.ProgressBar) bindings[33]
            , (android.widget.TableRow) bindings[32]
            , (android.widget.TableLayout) bindings[31]
            );
        // Clears the tags on the slot-1 view and, next, on the root, the two views not taken from
        // the id table. setRootTag then records this binding on the root.
        this.alertAddressClickable.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones starting value with the single defined flag, 0x1.
                // requestRebind then asks the library to run executeBindings, so no views change
                // inside this call.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The read takes the same lock as the writes in invalidateAll and executeBindings,
            // since Java does not guarantee that a 64-bit long write is atomic without it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables, so every id is accepted and ignored; nothing is stored
        // and true is returned.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so no change is ever reported and no rebind follows from here.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // With no expressions to evaluate, a binding pass only resets the flags to 0, which
            // ends the pending state that invalidateAll set.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
