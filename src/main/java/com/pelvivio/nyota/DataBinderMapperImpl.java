package com.pelvivio.nyota;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.nyota.databinding.ActiveBridgeManagementDetailViewBindingImpl;
import com.pelvivio.nyota.databinding.ActiveBridgeManagementListBindingImpl;
import com.pelvivio.nyota.databinding.AgencyNotificationsSettingsBindingImpl;
import com.pelvivio.nyota.databinding.AgencyNotificationsSettingsLinkBinding;
import com.pelvivio.nyota.databinding.AgencyNotificationsSettingsLinkBindingImpl;
import com.pelvivio.nyota.databinding.AgencyNotificationsSettingsToggleBinding;
import com.pelvivio.nyota.databinding.AgencyNotificationsSettingsToggleBindingImpl;
import com.pelvivio.nyota.databinding.BaseSettingsNavigationRowBindingImpl;
import com.pelvivio.nyota.databinding.CommsMarketingViewBindingImpl;
import com.pelvivio.nyota.databinding.ConditionalUnmutingSettingsBindingImpl;
import com.pelvivio.nyota.databinding.FilteredListSettingsPageBindingImpl;
import com.pelvivio.nyota.databinding.NewOverlayGuideTextBodyBindingImpl;
import com.pelvivio.nyota.databinding.PageIndicatorBindingImpl;
import com.brilazo.app.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps this module's layout resource ids to generated binding classes. A new layout needs an entry
 * in INTERNAL_LAYOUT_ID_LOOKUP, a case in getDataBinder and a key in InnerLayoutIdLookup. If any
 * of these is missing, the layout is never bound or throws.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Turns resource ids into dense switch keys 1 to 11. SparseIntArray.get returns 0 for absent
     * keys, so 0 means a layout outside this module and must never be used as a key.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP =
            new SparseIntArray(11);

    static {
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
        // The capacity of 1 matches the single base adapters mapper added below.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View view,
            int layoutId) {
        // Unknown ids read as 0, skip the switch and end at the final null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // Without a tag no layout variant can be matched, so this fails hard instead of
            // returning null.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1: {
                    // Only the tag with the _0 suffix is accepted; any other tag for a known
                    // layout throws IllegalArgumentException rather than returning null.
                    if ("layout/active_bridge_management_detail_view_0".equals(tag)) {
                        // The count 24 sizes the result array, so every index cast below must be
                        // under it; here the highest is bindings[23]. Slots for views that are not
                        // found stay null.
                        Object[] bindings = ViewDataBinding.mapBindings(component, view, 24, null,
                                ActiveBridgeManagementDetailViewBindingImpl.sViewsWithIds);
                        ActiveBridgeManagementDetailViewBindingImpl binding = new ActiveBridgeManagementDetailViewBindingImpl(component, view,
                                (TextView) bindings[2], (TextView) bindings[16], (TextView) bindings[1],
                                (TextView) bindings[14], (MaterialCardView) bindings[4], (MaterialButton) bindings[9],
                                (ProgressBar) bindings[11], (MaterialButton) bindings[10], (TextView) bindings[18],
                                (TextView) bindings[21], (TextView) bindings[23], (ConstraintLayout) bindings[0],
                                (TextView) bindings[6], (TextView) bindings[7]);
                        // -1L sets all 64 dirty bits, so the first rebind evaluates every
                        // expression.
                        binding.mDirtyFlags = -1L;
                        // Clears the plain string tag that was used for matching before the
                        // binding is stored on the root.
                        binding.layout.setTag(null);
                        // Must follow construction, since it stores this binding on the root view
                        // so later lookups from that view find it.
                        binding.setRootTag(view);
                        // Requests a full rebind. Values show only after pending bindings execute,
                        // not during this call.
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for active_bridge_management_detail_view is invalid. Received: " + tag);
                }
                case  2: {
                    if ("layout/active_bridge_management_list_0".equals(tag)) {
                        // Only indices 0 and 1 are read, so a count of 2 is enough.
                        Object[] bindings = ViewDataBinding.mapBindings(component, view, 2, null,
                                ActiveBridgeManagementListBindingImpl.sViewsWithIds);
                        ActiveBridgeManagementListBindingImpl binding = new ActiveBridgeManagementListBindingImpl(component, view,
                                (RecyclerView) bindings[1], (LinearLayoutCompat) bindings[0]);
                        binding.mDirtyFlags = -1L;
                        binding.layout.setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for active_bridge_management_list is invalid. Received: " + tag);
                }
                case  3: {
                    if ("layout/agency_notifications_settings_0".equals(tag)) {
                        // sIncludes maps included layouts to their own binding objects, so
                        // bindings[2] to bindings[5] hold child bindings rather than views. The
                        // count 9 covers indices up to 8.
                        Object[] bindings = ViewDataBinding.mapBindings(component, view, 9,
                                AgencyNotificationsSettingsBindingImpl.sIncludes,
                                AgencyNotificationsSettingsBindingImpl.sViewsWithIds);
                        AgencyNotificationsSettingsBindingImpl binding = new AgencyNotificationsSettingsBindingImpl(component, view,
                                (AgencyNotificationsSettingsToggleBinding) bindings[4], (TextView) bindings[7],
                                (AgencyNotificationsSettingsLinkBinding) bindings[2], (SwitchCompat) bindings[8],
                                (AgencyNotificationsSettingsToggleBinding) bindings[5], (LinearLayoutCompat) bindings[0],
                                (LinearLayoutCompat) bindings[1], (AgencyNotificationsSettingsLinkBinding) bindings[3]);
                        binding.mDirtyFlags = -1L;
                        // Each of the four included child bindings is registered with this parent
                        // binding.
                        binding.setContainedBinding(binding.activeBridgeNotificationsSettings);
                        binding.setContainedBinding(binding.channelActivityNotificationsSettings);
                        binding.setContainedBinding(binding.incidentHubMessageNotificationsSettings);
                        binding.layout.setTag(null);
                        binding.settings.setTag(null);
                        binding.setContainedBinding(binding.toneDetectionNotificationsSettings);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for agency_notifications_settings is invalid. Received: " + tag);
                }
                case  4: {
                    if ("layout/agency_notifications_settings_link_0".equals(tag)) {
                        // No mapping is done here; the constructor receives the whole view.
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
                        Object[] bindings = ViewDataBinding.mapBindings(component, view, 5, null,
                                BaseSettingsNavigationRowBindingImpl.sViewsWithIds);
                        BaseSettingsNavigationRowBindingImpl binding = new BaseSettingsNavigationRowBindingImpl(component, view,
                                (MaterialCardView) bindings[1], (ImageView) bindings[2], (TextView) bindings[3]);
                        binding.mDirtyFlags = -1L;
                        binding.badge.setTag(null);
                        ((ConstraintLayout) bindings[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for base_settings_navigation_row is invalid. Received: " + tag);
                }
                case  7: {
                    if ("layout/comms_marketing_view_0".equals(tag)) {
                        // The count 8 covers the highest index read, bindings[7].
                        Object[] bindings = ViewDataBinding.mapBindings(component, view, 8, null,
                                CommsMarketingViewBindingImpl.sViewsWithIds);
                        CommsMarketingViewBindingImpl binding = new CommsMarketingViewBindingImpl(component, view,
                                (MaterialButton) bindings[7], (ConstraintLayout) bindings[1], (ConstraintLayout) bindings[0],
                                (VideoView) bindings[3], (CardView) bindings[2], (LinearLayout) bindings[4]);
                        binding.mDirtyFlags = -1L;
                        binding.layout.setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for comms_marketing_view is invalid. Received: " + tag);
                }
                case  8: {
                    if ("layout/conditional_unmuting_settings_0".equals(tag)) {
                        Object[] bindings = ViewDataBinding.mapBindings(component, view, 10, null,
                                ConditionalUnmutingSettingsBindingImpl.sViewsWithIds);
                        ConditionalUnmutingSettingsBindingImpl binding = new ConditionalUnmutingSettingsBindingImpl(component, view,
                                (TextView) bindings[6], (SwitchCompat) bindings[5], (NestedScrollView) bindings[0],
                                (AppCompatTextView) bindings[9], (RecyclerView) bindings[8]);
                        binding.mDirtyFlags = -1L;
                        binding.layout.setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for conditional_unmuting_settings is invalid. Received: " + tag);
                }
                case  9: {
                    if ("layout/filtered_list_settings_page_0".equals(tag)) {
                        Object[] bindings = ViewDataBinding.mapBindings(component, view, 9, null,
                                FilteredListSettingsPageBindingImpl.sViewsWithIds);
                        FilteredListSettingsPageBindingImpl binding = new FilteredListSettingsPageBindingImpl(component, view,
                                (TextView) bindings[5], (ConstraintLayout) bindings[2], (TextView) bindings[4],
                                (RecyclerView) bindings[7], (ConstraintLayout) bindings[0], (SearchView) bindings[1]);
                        binding.mDirtyFlags = -1L;
                        binding.layout.setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for filtered_list_settings_page is invalid. Received: " + tag);
                }
                case  10: {
                    if ("layout/new_overlay_guide_text_body_0".equals(tag)) {
                        // With a null id list only tagged views are collected. Six slots cover
                        // indices 0 to 5.
                        Object[] bindings = ViewDataBinding.mapBindings(component, view, 6, null, null);
                        NewOverlayGuideTextBodyBindingImpl binding = new NewOverlayGuideTextBodyBindingImpl(component, view,
                                (TextView) bindings[1], (TextView) bindings[2], (TextView) bindings[3],
                                (TextView) bindings[4], (TextView) bindings[5]);
                        binding.mDirtyFlags = -1L;
                        ((ConstraintLayout) bindings[0]).setTag(null);
                        // Each page text view carried a binding tag and is reset the same way as
                        // the root.
                        binding.page1.setTag(null);
                        binding.page2.setTag(null);
                        binding.page3.setTag(null);
                        binding.page4.setTag(null);
                        binding.page5.setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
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
        // Reached only for layout ids that are not in INTERNAL_LAYOUT_ID_LOOKUP.
        return null;
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
            int layoutId) {
        // Null or empty input returns null before any lookup.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        // No case handles several root views, so even a known layout ends as null once its tag
        // passes the null check.
        return null;
    }

    @Override
    public final int getLayoutId(String tag) {
        // Returns 0 for a null tag and for an unknown tag; a null Integer is never unboxed.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public final String convertBrIdToString(int localId) {
        // Ids outside 0 to 4 return null.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    public static final class InnerBrLookup {
        /**
         * Keys 0 to 4 are the only entries; any other id reads as null.
         */
        public static final SparseArray<String> sKeys = new SparseArray<String>(5);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "page");
            sKeys.put(2, "settingName");
            sKeys.put(3, "showBadge");
            sKeys.put(4, "showDivider");
        }
    }

    public static final class InnerLayoutIdLookup {
        /**
         * Keys must equal the tags compared in getDataBinder exactly, including the layout/ prefix
         * and the _0 suffix, or getLayoutId returns 0.
         */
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
