/*
 * Drives the map filter panel: per-agency switches for the personnel and unit layers, and a child
 * icon-selection view that chooses which location-marker icons are shown. onCreateView loads the
 * agencies from the shared model singleton, selects the first one, and queues a background API
 * request. That request's ResultReceiver fills shownIconFilters with the icon names each agency
 * uses. Every change is written back as a new DbAgency copy; refreshAgencies then re-reads the
 * stored agency, the views are refreshed and the host listener is told. showIconSelection and
 * navToMainView move between the main filters and icon selection, and resize the enclosing bottom
 * sheet.
 */
package com.brilazo.app.map.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.collection.SparseArrayCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brilazo.app.R;
import com.brilazo.app.api.Active911ApiService;
import com.brilazo.app.databinding.FragmentFilterSelectionBinding;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.model.type.DbAgency;
import com.brilazo.app.shared.Active911Activity;
import com.brilazo.app.shared.Active911Application;
import com.brilazo.app.util.IconUtil;
import com.brilazo.app.util.PermissionUtil;
import com.brilazo.app.util.ThemeUtil;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class FilterSelectionFragment extends Fragment implements MarkerIconSelectionFragment.Listener {
  /**
   * Agencies as held by the model singleton; the agency popup menu uses positions in this array as
   * its item ids.
   */
  @Nullable
  private SparseArrayCompat<DbAgency> allAgencies;
  private FragmentFilterSelectionBinding binding;
  /**
   * The agency whose filters are shown. Stored agencies are rebuilt rather than modified, so
   * refreshAgencies replaces this after each write.
   */
  private DbAgency currentAgency;
  private MaterialSwitch personnelSwitch;
  private MaterialSwitch unitSwitch;
  // Keys are the DbAgency ids, values are a list of the shown icon names for that agency
  private SparseArrayCompat<List<String>> shownIconFilters = new SparseArrayCompat<>();
  /**
   * True while the icon-selection view replaces the main filters; it decides which reset button is
   * shown and whether the back button may appear.
   */
  private boolean iconSelectMode = false;
  /**
   * Set by the host. setHiddenIcons and the switch handler check it for null, while
   * showIconSelection and navToMainView need it to be set.
   */
  public Listener listener = null;
  /**
   * Child fragment added in onCreateView; navToMainView clears its search text, so it must exist
   * before that call.
   */
  MarkerIconSelectionFragment markerIconSelectionFragment;

  public interface Listener {
    void onMarkerFilter();
    void onFilterViewNavigate(boolean isMainView);
  }

  /**
   * Hidden icon names are stored on the agency as one tab-separated string. Splitting, dropping
   * empty pieces and removing repeats turns fire, empty, water, fire into [fire, water]; a null
   * string gives an empty list.
   */
  private List<String> getHiddenIcons() {
    String hidden_location_icons = currentAgency.hidden_location_icons;
    return hidden_location_icons == null ? new ArrayList<>() :
      Arrays.stream(hidden_location_icons.split("\t")).filter(filename -> !filename.isEmpty())
      .distinct().collect(Collectors.toList());
  }

  /**
   * Wired to the icon filters title click; the view argument is ignored.
   */
  private void showIconSelection(View unused) {
    // Replaces entire layout with icon selection view
    iconSelectMode = true;
    binding.markerIconSelectionContainer.setVisibility(View.VISIBLE);
    binding.mainFilters.setVisibility(View.GONE);
    binding.backButton.setVisibility(View.VISIBLE);
    // Icon selection takes the full height of the bottom sheet, and navToMainView returns it to
    // wrapping its content.
    setBottomSheetLayoutHeight(true);
    binding.title.setText(currentAgency.title);
    listener.onFilterViewNavigate(false);
    updateResetButtonVisibility();
  }

  private void onBackButtonClick(View unused) {
    // Navigate back to main view
    navToMainView();
  }

  private void refreshAgencies() {
    // putAgency stores a new DbAgency, so the old currentAgency object no longer matches stored
    // state and the agency is found again by id. If no id matches, currentAgency is left as it
    // was.
    allAgencies = Active911Singleton.getInstance().getAgencies();
    // Fetch current agency again
    for(int i = 0; i < allAgencies.size(); i++) {
      if(allAgencies.valueAt(i).id == currentAgency.id) {
        // switchAgency also republishes the agency to MapFragment and re-syncs the switches and
        // icon selection.
        switchAgency(allAgencies.valueAt(i));
        break;
      }
    }
  }

  private void setBottomSheetLayoutHeight(boolean setToMax) {
    // The bottom sheet belongs to the activity layout rather than this fragment, so it is looked
    // up there and skipped when absent.
    View bottomSheet = getActivity().findViewById(R.id.filterBottomSheet);
    if(bottomSheet != null) {
      ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
      layoutParams.height = setToMax ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
      bottomSheet.setLayoutParams(layoutParams);
    }
  }

  /**
   * Stores a copy of the current agency with only the hidden icon list replaced, joined with tabs
   * so getHiddenIcons can split it back. An empty list, as the reset passes, leaves no hidden
   * icons.
   */
  private void setHiddenIcons(List<String> hiddenFilenames) {
    Active911Singleton.getInstance().putAgency(
      new DbAgency(
        currentAgency.id,
        currentAgency.title,
        currentAgency.ringtone,
        currentAgency.vibrate_pattern,
        currentAgency.shift,
        currentAgency.shift_lock,
        currentAgency.response_vocabulary,
        currentAgency.capabilities,
        currentAgency.chat_notification_sound,
        currentAgency.alert_notification_channel,
        currentAgency.responders_layer_enabled,
        currentAgency.units_layer_enabled,
        currentAgency.locations_layer_enabled,
        TextUtils.join("\t", hiddenFilenames),
        currentAgency.default_pagegroup_id,
        currentAgency.override_silent_enabled,
        currentAgency.continuous_repaging_enabled,
        currentAgency.continuous_repaging_for_agencywide_enabled,
        currentAgency.agency_uuid,
        currentAgency.everyone_chat
      ),
      false,
      PermissionUtil.hasStorageOrMediaReadPermissions(getActivity())
    );
    // The agency must be re-read before the views and the reset button, because both read
    // currentAgency.
    refreshAgencies();
    updateAgencySettingsViews();
    updateResetButtonVisibility();
    if (listener != null) {listener.onMarkerFilter();}
  }

  private void switchAgency(DbAgency agency) {
    currentAgency = agency;
    binding.agencyName.setText(agency.title);
    updateMapFragmentMixpanelInfo();
    updateAgencySettingsViews();
  }

  private void updateAgencySettingsViews() {
    // Returns early when the fragment has no context, for example when it is not attached.
    if (getContext() == null) {
      return;
    }

    // Filter definitions
    personnelSwitch.setChecked(currentAgency.responders_layer_enabled);
    unitSwitch.setChecked(currentAgency.units_layer_enabled);

    var allIcons = IconUtil.getIconNameFilenamePairs();
    var hiddenIcons = getHiddenIcons();
    // Sized for every entry of allIcons, then trimmed to the entries that are not hidden.
    // getHiddenIcons has already removed duplicate names.
    var availableIcons = new Pair[allIcons.length];

    int availableIcons_i = 0;
    // Example: with five icons of which two are hidden, the loop fills three slots and copyOf cuts
    // the array to length three, keeping allIcons order.
    for(Pair<String, String> iconNameFilenamePair : allIcons) {
      if (!hiddenIcons.contains(iconNameFilenamePair.first)) {
        availableIcons[availableIcons_i] = iconNameFilenamePair;
        availableIcons_i++;
      }
    }
    availableIcons = Arrays.copyOf(availableIcons, availableIcons_i);

    // Found by the tag used when it was added in onCreateView; the result is null until that
    // transaction has run.
    MarkerIconSelectionFragment markerIconSelection =
      (MarkerIconSelectionFragment)getChildFragmentManager().findFragmentByTag("marker_icon_selection");

    // Null until the API receiver has delivered this agency's used icons; in that case the
    // selection view is not updated.
    var shownIconsNames = shownIconFilters.get(currentAgency.id);

    if(markerIconSelection != null && shownIconsNames != null) {
      var shownIcons = new ArrayList<Pair<String, String>>(shownIconsNames.size());
      // Matches by icon name against the server list. The result follows allIcons order, and
      // server names missing from allIcons are dropped.
      for (Pair<String, String> iconNameFilenamePair : allIcons) {
        for (String shownIconName : shownIconsNames) {
          if (iconNameFilenamePair.first.equals(shownIconName)) {
            shownIcons.add(iconNameFilenamePair);
            break;
          }
        }
      }

      // The child receives the icons the server reported as used and the icons this agency has not
      // hidden.
      markerIconSelection.updateSelection(shownIcons, availableIcons);
    }
  }

  private void updateMapFragmentMixpanelInfo() {
    // Static fields on MapFragment let it read which agency is being filtered and its used icon
    // names; the list may be null before the API result arrives.
    MapFragment.selectedFilteringAgency = currentAgency;
    MapFragment.selectedFilteringAgencyShownIcons = shownIconFilters.get(currentAgency.id);
  }

  private void updateResetButtonVisibility() {
    // Both buttons are hidden first so that at most one shows; the right-hand button is used in
    // icon-selection mode.
    binding.resetButton.setVisibility(View.INVISIBLE);
    binding.resetButtonRight.setVisibility(View.INVISIBLE);
    // The default state is both layers on and no hidden icons; any other state offers a reset.
    boolean filtersDefaultState =
      personnelSwitch.isChecked() && unitSwitch.isChecked() && getHiddenIcons().isEmpty();
    if(!filtersDefaultState) {
      (iconSelectMode ? binding.resetButtonRight : binding.resetButton).setVisibility(View.VISIBLE);
    }
  }

  public boolean isIconSelectMode() {
    return iconSelectMode;
  }

  /**
   * Undoes showIconSelection: clears the child's search, restores the main filters and title,
   * shrinks the bottom sheet and tells the listener the main view is showing.
   */
  public void navToMainView() {
    iconSelectMode = false;
    markerIconSelectionFragment.clearSearchText();
    binding.markerIconSelectionContainer.setVisibility(View.GONE);
    binding.mainFilters.setVisibility(View.VISIBLE);
    binding.backButton.setVisibility(View.GONE);
    binding.title.setText(R.string.filters);
    updateResetButtonVisibility();
    setBottomSheetLayoutHeight(false);
    listener.onFilterViewNavigate(true);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    binding = DataBindingUtil.inflate(inflater, R.layout.fragment_filter_selection, container, false);
    // Captured for the reset dialog lambdas below.
    Context context = getContext();
    // Themed context used for the popup menu, switches and dialog so they get Material 3 styling.
    var styledSpecificContext = ThemeUtil.getCorrespondingMaterial3Theme(getContext());
   
    allAgencies = Active911Singleton.getInstance().getAgencies();
    // The first agency is selected at start, which requires at least one agency.
    currentAgency = allAgencies.valueAt(0);
    updateMapFragmentMixpanelInfo();

    // The request runs in the API service. Its result arrives in FilterSelectionReceiver on the
    // handler created here, which is bound to the calling thread's looper.
    Intent serviceIntent = new Intent(Active911Application.getInstance(), Active911ApiService.class);
    serviceIntent.putExtra("Active911ApiServiceAction", "Get All Used Location Icons");
    serviceIntent.putExtra("Result Receiver", new FilterSelectionReceiver(new Handler()));
    Active911ApiService.enqueueWork(serviceIntent);

    // With a single agency there is nothing to choose, so the agency selector is hidden and the
    // filter label's margins are set to zero.
    if(allAgencies.size() == 1) {
      binding.agencyName.setVisibility(View.GONE);
      binding.agencySelectTrigger.setVisibility(View.GONE);
      binding.agencyLabel.setVisibility(View.GONE);
      binding.downChevron.setVisibility(View.GONE);
      if(binding.filterTypeLabel.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
        var marginParams = (ViewGroup.MarginLayoutParams)binding.filterTypeLabel.getLayoutParams();
        marginParams.setMargins(0, 0, 0, 0);
        binding.filterTypeLabel.setLayoutParams(marginParams);
      }
    } else {
      binding.agencyName.setText(currentAgency.title);
      binding.agencySelectTrigger.setOnClickListener(view -> {
        var popupMenu = new PopupMenu(styledSpecificContext, view);
        var menu = popupMenu.getMenu();
        for(int i = 0; i < allAgencies.size(); i++) {
          // Each item's id is its index in allAgencies, which the click handler uses to pick the
          // agency back out; the third agency gets id 2.
          menu.add(0, i, i, allAgencies.valueAt(i).title);
        }
        popupMenu.setOnMenuItemClickListener(item -> {
          switchAgency(allAgencies.valueAt(item.getItemId()));
          return true;
        });
        popupMenu.show();
      });
    }

    // false comes first, so the unit switch is built before the personnel switch; each goes into
    // its own container in the layout.
    for(boolean isPersonnelSwitch : new boolean[]{false, true}) {
      var materialSwitch = new MaterialSwitch(styledSpecificContext);
      if (isPersonnelSwitch) {
        personnelSwitch = materialSwitch;
      } else {
        unitSwitch = materialSwitch;
      }
      ThemeUtil.setMaterialSwitchColors(getContext(), getActivity().getTheme(), materialSwitch);
      materialSwitch.setChecked(currentAgency.responders_layer_enabled);
      (isPersonnelSwitch ? binding.devicesEnabledSwitch : binding.unitsEnabledSwitch).addView(materialSwitch);
      // Programmatic setChecked calls, such as those from updateAgencySettingsViews, also reach
      // this handler. The guard below turns them into no-ops when the switch already matches the
      // stored layer state.
      materialSwitch.setOnCheckedChangeListener((switchView, newState) -> {
        // Skip if the layer state is unchanged
        if ((isPersonnelSwitch ? currentAgency.responders_layer_enabled : currentAgency.units_layer_enabled)
            ==
            newState) return;
  
        // Stores a copy of the agency with only the toggled layer flag replaced, then re-reads it
        // so currentAgency and the reset button see the new value.
        Active911Singleton.getInstance().putAgency(
          new DbAgency(
            currentAgency.id,
            currentAgency.title,
            currentAgency.ringtone,
            currentAgency.vibrate_pattern,
            currentAgency.shift,
            currentAgency.shift_lock,
            currentAgency.response_vocabulary,
            currentAgency.capabilities,
            currentAgency.chat_notification_sound,
            currentAgency.alert_notification_channel,
            isPersonnelSwitch ? newState : currentAgency.responders_layer_enabled,
            isPersonnelSwitch ? currentAgency.units_layer_enabled : newState,
            currentAgency.locations_layer_enabled,
            currentAgency.hidden_location_icons,
            currentAgency.default_pagegroup_id,
            currentAgency.override_silent_enabled,
            currentAgency.continuous_repaging_enabled,
            currentAgency.continuous_repaging_for_agencywide_enabled,
            currentAgency.agency_uuid,
            currentAgency.everyone_chat
          ),
          false,
          PermissionUtil.hasStorageOrMediaReadPermissions(getActivity())
        );
        refreshAgencies();
        MapFragment.sendLayerChangeMixpanelEvent();
        updateResetButtonVisibility();
        if (listener != null) {listener.onMarkerFilter();}
      });
    }

    binding.iconFiltersTitle.setOnClickListener(this::showIconSelection);

    // MARKER ICON SELECTION
    markerIconSelectionFragment = MarkerIconSelectionFragment.newInstance(true, new Pair[0]);
    FragmentManager fragManager = getChildFragmentManager();
    FragmentTransaction transaction = fragManager.beginTransaction();
    // The tag must match the one updateAgencySettingsViews searches for.
    transaction.replace(R.id.marker_icon_selection_container, markerIconSelectionFragment, "marker_icon_selection");
    transaction.commit();

    // commit() runs asynchronously, so the child may not be found yet at this point. The receiver
    // calls updateAgencySettingsViews again when the data arrives.
    updateAgencySettingsViews();

    // Both reset buttons open the same confirmation dialog.
    for(var resetButton : new TextView[]{ binding.resetButton, binding.resetButtonRight }) {
      resetButton.setOnClickListener(view -> {
        final Resources.Theme theme = context.getTheme();
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(styledSpecificContext);
        alertDialogBuilder
          .setTitle(context.getString(R.string.reset_filters))
          .setMessage(context.getString(R.string.reset_filters_confirmation))
          .setNegativeButton(context.getString(R.string.cancel), (uselessDialog, uselessId) -> {})
          .setPositiveButton(context.getString(R.string.reset), (dialog, id) -> {
            setHiddenIcons(new ArrayList<String>());
            // These setChecked calls go through the switch listeners, which store each layer flag
            // if it was off.
            personnelSwitch.setChecked(true);
            unitSwitch.setChecked(true);
          });
        AlertDialog alertDialog = alertDialogBuilder.create();
  
        // Styling
        alertDialog.show();
        Drawable background = alertDialog.getWindow().getDecorView().getBackground();
        if (background != null) {
          background.setTint(ThemeUtil.getColor(theme, R.attr.bgSecondary));
        }
        // The title view is found by its id name in the app package, and each recolor is skipped
        // if its view is missing.
        TextView alertTitle = alertDialog.findViewById(getResources().getIdentifier("alertTitle", "id", getActivity().getPackageName()));
        if(alertTitle != null) alertTitle.setTextColor(ThemeUtil.getColor(theme, R.attr.textPrimary));
        TextView message = alertDialog.findViewById(android.R.id.message);
        if(message != null) message.setTextColor(ThemeUtil.getColor(theme, R.attr.textTertiary));
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(ThemeUtil.getColor(theme, R.attr.textSecondary));
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(ThemeUtil.getColor(theme, R.attr.textErrorPrimary));
      });
    }
    updateResetButtonVisibility();
    binding.backButton.setOnClickListener(this::onBackButtonClick);

    // A clickable root with an empty listener consumes taps, so they do not fall through to views
    // behind the panel.
    binding.getRoot().setClickable(true);
    binding.getRoot().setOnClickListener(view -> {});
    return binding.getRoot();
  }

  /**
   * The child calls this with the icons still selected. Every used icon name of the current agency
   * that is not among them becomes hidden; for example, used icons a, b and c with only b selected
   * hides a and c.
   */
  @Override
  public void onIconSelectionChanged(List<Pair<String, String>> selectedIcons) {
    var toBeHiddenIcons = new ArrayList<String>();
    
    for(String iconName : shownIconFilters.get(currentAgency.id)) {
      if(selectedIcons.stream().noneMatch(iconNameFilenamePair -> iconNameFilenamePair.first.equals(iconName))) {
        toBeHiddenIcons.add(iconName);
      }
    }
    // This replaces the whole hidden list rather than adding to it.
    setHiddenIcons(toBeHiddenIcons);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The unit filter shows only when at least one device has a unit assigned, and this is checked
    // each time the fragment resumes.
    int unitsAvailable = View.GONE;
    var devices = Active911Application.getModel().getDevices();
    for(int i = 0; i < devices.size(); i++) {
      if(devices.valueAt(i).unit != null) {
        unitsAvailable = View.VISIBLE;
        break;
      }
    }
    binding.unitsFilterLabel.setVisibility(unitsAvailable);
    unitSwitch.setVisibility(unitsAvailable);
  }

  /**
   * The child calls this when search starts or ends. The header controls are hidden during search,
   * and the back button reappears only in icon-selection mode.
   */
  @Override
  public void onSearchTextChanged(boolean active) {
    // Any exception is ignored, for example when the activity or its bottom sheet is not present.
    try {
      getActivity().findViewById(R.id.filterBottomSheet).findViewById(R.id.closeButton).setVisibility(active ? View.GONE : View.VISIBLE);
      binding.title.setVisibility(active ? View.GONE : View.VISIBLE);
      binding.resetButton.setVisibility(active ? View.GONE : View.VISIBLE);
      binding.resetButtonRight.setVisibility(active ? View.GONE : View.VISIBLE);
      binding.backButton.setVisibility(active || !iconSelectMode ? View.GONE : View.VISIBLE);

      // Ending search has just made both reset buttons visible, so this narrows them back to the
      // correct one.
      if(!active) updateResetButtonVisibility();
    } catch (Exception unused) {}
  }

  /**
   * Receives the icon-usage result from the API service on the handler given in onCreateView.
   */
  public class FilterSelectionReceiver extends ResultReceiver {
    public FilterSelectionReceiver(Handler handler) {
      super(handler);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
      Active911Activity activity = (Active911Activity) getActivity();
      // Nothing is done once the fragment is detached from its activity.
      if (activity == null) {return;}

      // Result code 2 shows an error banner, using the service's message when present and a
      // default string otherwise.
      if (resultCode == 2 /*on error*/) {
        activity.updateBannerOnApiResponse(false, resultData.getString("Result Error",
          activity.getString(R.string.error_bad_mapdata_request)));
        return;
      }

      for(int i = 0; i < allAgencies.size(); i++) {
        // Each agency's list is read from the result bundle under its id as a string, so agency 17
        // is read from key 17. A missing key stores null for that agency.
        shownIconFilters.put(allAgencies.valueAt(i).id, resultData.getStringArrayList(Integer.toString(allAgencies.valueAt(i).id)));
        updateAgencySettingsViews();
      }
      // Republished because the current agency's icon list has just changed.
      updateMapFragmentMixpanelInfo();

      // On success the banner is updated with an empty message.
      activity.updateBannerOnApiResponse(true, "");
    }
  }
}
