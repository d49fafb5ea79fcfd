/*
 * Turns layout resource IDs and root-view tags into binding objects for seventeen fragment
 * layouts, and turns numeric binding-variable IDs into their names. A layout resource ID is first
 * translated through INTERNAL_LAYOUT_ID_LOOKUP into a small local number from 1 to 17. That number
 * picks a switch case, which checks the root view's tag before it builds the matching binding
 * class. The reverse path, from tag string back to layout ID, goes through InnerLayoutIdLookup.
 * Variable names come from InnerBrLookup. All three tables are static and filled once, when the
 * class loads.
 */
package com.brilazo.app;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.databinding.FragmentAgencyChatBindingImpl;
import com.brilazo.app.databinding.FragmentAlertBindingImpl;
import com.brilazo.app.databinding.FragmentAlertsBindingImpl;
import com.brilazo.app.databinding.FragmentBannerBindingImpl;
import com.brilazo.app.databinding.FragmentCreateAlertBindingImpl;
import com.brilazo.app.databinding.FragmentEditLocationMarkerBindingImpl;
import com.brilazo.app.databinding.FragmentEnterDeviceCodeBindingImpl;
import com.brilazo.app.databinding.FragmentEnterPhoneNumberBindingImpl;
import com.brilazo.app.databinding.FragmentExternalDataBindingImpl;
import com.brilazo.app.databinding.FragmentFilterSelectionBindingImpl;
import com.brilazo.app.databinding.FragmentLayerSelectionBindingImpl;
import com.brilazo.app.databinding.FragmentLoginBindingImpl;
import com.brilazo.app.databinding.FragmentMapBindingImpl;
import com.brilazo.app.databinding.FragmentMarkerSizeSettingBindingImpl;
import com.brilazo.app.databinding.FragmentPersonnelBindingImpl;
import com.brilazo.app.databinding.FragmentRespondersBindingImpl;
import com.brilazo.app.databinding.FragmentTermsOfServiceBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout numbers start at 1, so the value 0 that a SparseIntArray returns for a missing
   * key can safely mean "not one of this mapper's layouts".
   */
  private static final int LAYOUT_FRAGMENTAGENCYCHAT = 1;

  private static final int LAYOUT_FRAGMENTALERT = 2;

  private static final int LAYOUT_FRAGMENTALERTS = 3;

  private static final int LAYOUT_FRAGMENTBANNER = 4;

  private static final int LAYOUT_FRAGMENTCREATEALERT = 5;

  private static final int LAYOUT_FRAGMENTEDITLOCATIONMARKER = 6;

  private static final int LAYOUT_FRAGMENTENTERDEVICECODE = 7;

  private static final int LAYOUT_FRAGMENTENTERPHONENUMBER = 8;

  private static final int LAYOUT_FRAGMENTEXTERNALDATA = 9;

  private static final int LAYOUT_FRAGMENTFILTERSELECTION = 10;

  private static final int LAYOUT_FRAGMENTLAYERSELECTION = 11;

  private static final int LAYOUT_FRAGMENTLOGIN = 12;

  private static final int LAYOUT_FRAGMENTMAP = 13;

  private static final int LAYOUT_FRAGMENTMARKERSIZESETTING = 14;

  private static final int LAYOUT_FRAGMENTPERSONNEL = 15;

  private static final int LAYOUT_FRAGMENTRESPONDERS = 16;

  private static final int LAYOUT_FRAGMENTTERMSOFSERVICE = 17;

  /**
   * Keys are R.layout IDs and values are the local numbers above, sized for exactly the 17 entries
   * the static block adds; get() on any other layout ID yields 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(17);
  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_agency_chat, LAYOUT_FRAGMENTAGENCYCHAT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_alert, LAYOUT_FRAGMENTALERT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_alerts, LAYOUT_FRAGMENTALERTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_banner, LAYOUT_FRAGMENTBANNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_create_alert, LAYOUT_FRAGMENTCREATEALERT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_edit_location_marker, LAYOUT_FRAGMENTEDITLOCATIONMARKER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_enter_device_code, LAYOUT_FRAGMENTENTERDEVICECODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_enter_phone_number, LAYOUT_FRAGMENTENTERPHONENUMBER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_external_data, LAYOUT_FRAGMENTEXTERNALDATA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_filter_selection, LAYOUT_FRAGMENTFILTERSELECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_layer_selection, LAYOUT_FRAGMENTLAYERSELECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_login, LAYOUT_FRAGMENTLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_map, LAYOUT_FRAGMENTMAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_marker_size_setting, LAYOUT_FRAGMENTMARKERSIZESETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_personnel, LAYOUT_FRAGMENTPERSONNEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_responders, LAYOUT_FRAGMENTRESPONDERS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_terms_of_service, LAYOUT_FRAGMENTTERMSOFSERVICE);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Two other mappers are listed here, so layouts and variables that this class does not cover
    // can be resolved by them instead.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.pelvivio.nyota.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: passing R.layout.fragment_map gives 13 (LAYOUT_FRAGMENTMAP), while a layout ID
    // absent from the table gives 0 and falls straight through to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view's tag records which layout variant was inflated, and it is checked against
      // the expected string before any binding is built.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case follows the same rule: an exact tag match returns a new binding built on the
      // view, and any other tag throws IllegalArgumentException rather than returning null.
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTAGENCYCHAT: {
          // For the map layout, for instance, only a tag equal to "layout/fragment_map_0"
          // constructs FragmentMapBindingImpl; a tag ending in "_1" or any other string would
          // throw.
          if ("layout/fragment_agency_chat_0".equals(tag)) {
            return new FragmentAgencyChatBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_agency_chat is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTALERT: {
          if ("layout/fragment_alert_0".equals(tag)) {
            return new FragmentAlertBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_alert is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTALERTS: {
          if ("layout/fragment_alerts_0".equals(tag)) {
            return new FragmentAlertsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_alerts is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBANNER: {
          if ("layout/fragment_banner_0".equals(tag)) {
            return new FragmentBannerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_banner is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCREATEALERT: {
          if ("layout/fragment_create_alert_0".equals(tag)) {
            return new FragmentCreateAlertBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_create_alert is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEDITLOCATIONMARKER: {
          if ("layout/fragment_edit_location_marker_0".equals(tag)) {
            return new FragmentEditLocationMarkerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_edit_location_marker is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTENTERDEVICECODE: {
          if ("layout/fragment_enter_device_code_0".equals(tag)) {
            return new FragmentEnterDeviceCodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_enter_device_code is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTENTERPHONENUMBER: {
          if ("layout/fragment_enter_phone_number_0".equals(tag)) {
            return new FragmentEnterPhoneNumberBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_enter_phone_number is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEXTERNALDATA: {
          if ("layout/fragment_external_data_0".equals(tag)) {
            return new FragmentExternalDataBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_external_data is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFILTERSELECTION: {
          if ("layout/fragment_filter_selection_0".equals(tag)) {
            return new FragmentFilterSelectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_filter_selection is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLAYERSELECTION: {
          if ("layout/fragment_layer_selection_0".equals(tag)) {
            return new FragmentLayerSelectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_layer_selection is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLOGIN: {
          if ("layout/fragment_login_0".equals(tag)) {
            return new FragmentLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_login is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMAP: {
          if ("layout/fragment_map_0".equals(tag)) {
            return new FragmentMapBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_map is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMARKERSIZESETTING: {
          if ("layout/fragment_marker_size_setting_0".equals(tag)) {
            return new FragmentMarkerSizeSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_marker_size_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPERSONNEL: {
          if ("layout/fragment_personnel_0".equals(tag)) {
            return new FragmentPersonnelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_personnel is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTRESPONDERS: {
          if ("layout/fragment_responders_0".equals(tag)) {
            return new FragmentRespondersBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_responders is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTERMSOFSERVICE: {
          if ("layout/fragment_terms_of_service_0".equals(tag)) {
            return new FragmentTermsOfServiceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_terms_of_service is invalid. Received: " + tag);
        }
      }
    }
    // Null is returned only when the layout ID is not in this mapper's table. Every known ID
    // either returns a binding or throws.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both map to 0 rather than throwing.
    if (tag == null) {
      return 0;
    }
    // Example: "layout/fragment_login_0" returns R.layout.fragment_login. The Integer is unboxed
    // only after the null check, so an unknown key cannot cause a NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Example: 5 gives "viewModel" and 0 gives "_all"; any ID outside 0 to 5 gives null, because
    // SparseArray.get returns null for missing keys.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    // Only the first view's tag is required here; for a known layout, a missing tag throws just as
    // in the single-view overload.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  public static class InnerBrLookup {
    /**
     * The keys 0 to 5 are contiguous binding-variable IDs, and each is paired with the variable
     * name that convertBrIdToString returns.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(6);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "page");
      sKeys.put(2, "settingName");
      sKeys.put(3, "showBadge");
      sKeys.put(4, "showDivider");
      sKeys.put(5, "viewModel");
    }

    private InnerBrLookup() {
    }
  }

  public static class InnerLayoutIdLookup {
    /**
     * Holds the inverse of the tag checks in getDataBinder: each key is the exact tag string that
     * getDataBinder accepts for a layout, mapped back to that layout's R.layout ID.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(17);

    static {
      sKeys.put("layout/fragment_agency_chat_0", R.layout.fragment_agency_chat);
      sKeys.put("layout/fragment_alert_0", R.layout.fragment_alert);
      sKeys.put("layout/fragment_alerts_0", R.layout.fragment_alerts);
      sKeys.put("layout/fragment_banner_0", R.layout.fragment_banner);
      sKeys.put("layout/fragment_create_alert_0", R.layout.fragment_create_alert);
      sKeys.put("layout/fragment_edit_location_marker_0", R.layout.fragment_edit_location_marker);
      sKeys.put("layout/fragment_enter_device_code_0", R.layout.fragment_enter_device_code);
      sKeys.put("layout/fragment_enter_phone_number_0", R.layout.fragment_enter_phone_number);
      sKeys.put("layout/fragment_external_data_0", R.layout.fragment_external_data);
      sKeys.put("layout/fragment_filter_selection_0", R.layout.fragment_filter_selection);
      sKeys.put("layout/fragment_layer_selection_0", R.layout.fragment_layer_selection);
      sKeys.put("layout/fragment_login_0", R.layout.fragment_login);
      sKeys.put("layout/fragment_map_0", R.layout.fragment_map);
      sKeys.put("layout/fragment_marker_size_setting_0", R.layout.fragment_marker_size_setting);
      sKeys.put("layout/fragment_personnel_0", R.layout.fragment_personnel);
      sKeys.put("layout/fragment_responders_0", R.layout.fragment_responders);
      sKeys.put("layout/fragment_terms_of_service_0", R.layout.fragment_terms_of_service);
    }

    /**
     * The private constructor blocks instances, so the table is reached only through the static
     * sKeys field.
     */
    private InnerLayoutIdLookup() {
    }
  }
}
