/*
 * Connects eleven layout resource ids to their binding classes for the data binding runtime. A
 * static SparseIntArray turns each layout id into a local number from 1 to 11, and getDataBinder
 * switches on that number and checks the root view's tag before constructing the matching binding.
 * getLayoutId runs the reverse lookup from tag string to layout id, and convertBrIdToString turns
 * a bindable property id into its name. collectDependencies adds the base adapters mapper as a
 * dependency. All tables are filled in static initializers before any method can use them.
 */
package com.pelvivio.nyota;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelvivio.nyota.databinding.ActiveBridgeManagementDetailViewBindingImpl;
import com.pelvivio.nyota.databinding.ActiveBridgeManagementListBindingImpl;
import com.pelvivio.nyota.databinding.AgencyNotificationsSettingsBindingImpl;
import com.pelvivio.nyota.databinding.AgencyNotificationsSettingsLinkBindingImpl;
import com.pelvivio.nyota.databinding.AgencyNotificationsSettingsToggleBindingImpl;
import com.pelvivio.nyota.databinding.BaseSettingsNavigationRowBindingImpl;
import com.pelvivio.nyota.databinding.CommsMarketingViewBindingImpl;
import com.pelvivio.nyota.databinding.ConditionalUnmutingSettingsBindingImpl;
import com.pelvivio.nyota.databinding.FilteredListSettingsPageBindingImpl;
import com.pelvivio.nyota.databinding.NewOverlayGuideTextBodyBindingImpl;
import com.pelvivio.nyota.databinding.PageIndicatorBindingImpl;
import com.brilazo.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Sized for the eleven entries put below; for a layout id not in the table, get returns 0,
     * which getDataBinder treats as not handled.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP =
            new SparseIntArray(11);

    static {
        // Local numbers start at 1 because 0 is what SparseIntArray.get returns for an absent key,
        // and each number must match a case label in getDataBinder.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.active_bridge_management_detail_view, 1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.active_bridge_management_list, 2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.agency_notifications_settings, 3);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.agency_notifications_settings_link, 4);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.agency_notifications_settings_toggle, 5);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.base_settings_navigation_row, 6);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.comms_marketing_view, 7);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.conditional_unmuting_settings, 8);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.filtered_list_settings_page, 9);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.new_overlay_guide_text_body, 10);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.page_indicator, 11);
    }

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        // Capacity 1 matches the single dependency added below.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View view,
            int layoutId) {
        // For example, a layout id that is not among the eleven gives 0, so the switch is skipped
        // and the method returns null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag is read only once the layout is known, so unknown layouts never need a tag.
            final Object tag = view.getTag();
            // A missing tag throws right away rather than returning null, so a known layout
            // without a tag is reported as an error.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case accepts only its layout's tag with the _0 suffix, and any other tag for a
            // known layout throws IllegalArgumentException naming the received tag.
            switch(localizedLayoutId) {
                case  1: {
                    // equals is called on the string literal, so a tag that is not a String fails
                    // the comparison and reaches the throw instead of a cast error.
                    if ("layout/active_bridge_management_detail_view_0".equals(tag)) {
                        return new ActiveBridgeManagementDetailViewBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for active_bridge_management_detail_view is invalid. Received: " + tag);
                }
                case  2: {
                    if ("layout/active_bridge_management_list_0".equals(tag)) {
                        return new ActiveBridgeManagementListBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for active_bridge_management_list is invalid. Received: " + tag);
                }
                case  3: {
                    if ("layout/agency_notifications_settings_0".equals(tag)) {
                        return new AgencyNotificationsSettingsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for agency_notifications_settings is invalid. Received: " + tag);
                }
                case  4: {
                    if ("layout/agency_notifications_settings_link_0".equals(tag)) {
                        return new AgencyNotificationsSettingsLinkBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for agency_notifications_settings_link is invalid. Received: " + tag);
                }
                case  5: {
                    if ("layout/agency_notifications_settings_toggle_0".equals(tag)) {
                        return new AgencyNotificationsSettingsToggleBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for agency_notifications_settings_toggle is invalid. Received: " + tag);
                }
                case  6: {
                    if ("layout/base_settings_navigation_row_0".equals(tag)) {
                        return new BaseSettingsNavigationRowBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for base_settings_navigation_row is invalid. Received: " + tag);
                }
                case  7: {
                    if ("layout/comms_marketing_view_0".equals(tag)) {
                        return new CommsMarketingViewBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for comms_marketing_view is invalid. Received: " + tag);
                }
                case  8: {
                    if ("layout/conditional_unmuting_settings_0".equals(tag)) {
                        return new ConditionalUnmutingSettingsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for conditional_unmuting_settings is invalid. Received: " + tag);
                }
                case  9: {
                    if ("layout/filtered_list_settings_page_0".equals(tag)) {
                        return new FilteredListSettingsPageBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for filtered_list_settings_page is invalid. Received: " + tag);
                }
                case  10: {
                    if ("layout/new_overlay_guide_text_body_0".equals(tag)) {
                        return new NewOverlayGuideTextBodyBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for new_overlay_guide_text_body is invalid. Received: " + tag);
                }
                case  11: {
                    if ("layout/page_indicator_0".equals(tag)) {
                        return new PageIndicatorBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for page_indicator is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for layout ids absent from the lookup, because every known id either
        // returns a binding or throws inside the switch.
        return null;
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
            int layoutId) {
        // A null or empty array returns null before views[0] is read, which avoids an index error.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // Only the first view's tag is checked, and no case here builds a binding from several
        // root views. A known layout whose first view has a tag still ends in null, and only a
        // missing tag throws.
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public final int getLayoutId(String tag) {
        // A null tag maps to 0, the same value an unknown tag gets below.
        if (tag == null) {
            return 0;
        }
        // Looks up the full tag string; for example "layout/page_indicator_0" yields
        // R.layout.page_indicator. The Integer is unboxed only after the null check, so an unknown
        // tag returns 0 instead of throwing.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public final String convertBrIdToString(int localId) {
        // SparseArray.get without a default returns null for any id outside 0 to 4, so callers can
        // receive null.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    /**
     * Indexes bindable property names by their numeric id, and id 0 is the _all entry.
     */
    public static final class InnerBrLookup {
        public static final SparseArray<String> sKeys = new SparseArray<String>(5);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "page");
            sKeys.put(2, "settingName");
            sKeys.put(3, "showBadge");
            sKeys.put(4, "showDivider");
        }
    }

    /**
     * Reverse of the tag checks in getDataBinder: each key is the exact tag string accepted there,
     * mapped to its layout resource id, so these keys and the switch literals must be changed
     * together.
     */
    public static final class InnerLayoutIdLookup {
        public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(11);

        static {
            sKeys.put("layout/active_bridge_management_detail_view_0", com.brilazo.app.R.layout.active_bridge_management_detail_view);
            sKeys.put("layout/active_bridge_management_list_0", com.brilazo.app.R.layout.active_bridge_management_list);
            sKeys.put("layout/agency_notifications_settings_0", com.brilazo.app.R.layout.agency_notifications_settings);
            sKeys.put("layout/agency_notifications_settings_link_0", com.brilazo.app.R.layout.agency_notifications_settings_link);
            sKeys.put("layout/agency_notifications_settings_toggle_0", com.brilazo.app.R.layout.agency_notifications_settings_toggle);
            sKeys.put("layout/base_settings_navigation_row_0", com.brilazo.app.R.layout.base_settings_navigation_row);
            sKeys.put("layout/comms_marketing_view_0", com.brilazo.app.R.layout.comms_marketing_view);
            sKeys.put("layout/conditional_unmuting_settings_0", com.brilazo.app.R.layout.conditional_unmuting_settings);
            sKeys.put("layout/filtered_list_settings_page_0", com.brilazo.app.R.layout.filtered_list_settings_page);
            sKeys.put("layout/new_overlay_guide_text_body_0", com.brilazo.app.R.layout.new_overlay_guide_text_body);
            sKeys.put("layout/page_indicator_0", com.brilazo.app.R.layout.page_indicator);
        }
    }
}
