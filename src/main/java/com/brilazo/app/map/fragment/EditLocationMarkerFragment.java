/*
 * Builds the form for creating or editing a map location marker. onCreateView reads the arguments
 * (an existing location, a GPS point, an agency id, an edit flag) and limits agencies to those
 * with the "edit_locations" capability. It then fills the fields and calls createSpinners and
 * setCreateButtonListener. Choices from the spinners, the agency dialog and the child icon picker
 * go into fields, and submitLocation reads them to build a location. It queues that location to
 * the API service with a SendLocationReceiver, which on success dismisses the sending dialog and
 * goes back to the map. onResume and onPause time each editing session for analytics and attach
 * the listener that restores the form when the icon picker is popped.
 */
package com.brilazo.app.map.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.api.Active911ApiService;
import com.brilazo.app.databinding.FragmentEditLocationMarkerBinding;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.model.type.Active911Location;
import com.brilazo.app.model.type.DbAgency;
import com.brilazo.app.shared.Active911Application;
import com.brilazo.app.util.IconUtil;
import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Implements the picker listener so the child MarkerIconSelectionFragment can hand the chosen icon
 * back through onIconSelectionChanged.
 */
public class EditLocationMarkerFragment extends Fragment implements MarkerIconSelectionFragment.Listener {
    /**
     * Field initializers run before this body, so icons is already filled. The default icon is the
     * first pair whose label equals the hydrant string. If none matches, chosen_icon stays null
     * and the icon button shows empty text.
     */
    public EditLocationMarkerFragment() {
        // Cache default pin icon
        for (Pair<String, String> icon: icons) {
            if(icon.second.equals(Active911Application.getInstance().getResources().getString(R.string.icon_type_hydrant))) {
                chosen_icon = icon;
                break;
            }
        }
    }

    /**
     * Indexed by the color spinner's position, so it must list values in the same order and length
     * as icon_color_labels.
     */
    private final String[] icon_color_values = Active911Application.getInstance().getResources().getStringArray(R.array.icon_color_values);
    public static String A911_LOCATION_EXTRA = "Editable Location";
    public static String GPS_LOCATION_EXTRA = "GPS Location";
    public static String AGENCY_EXTRA = "Agency Id";
    public static String EDIT_EXTRA = "Edit Mode";

    /**
     * Stays 0 for a new marker. onCreateView copies mLocation.id here whenever a location argument
     * is given.
     */
    private int editableLocationId = 0;
    /**
     * Zero means no editing session is being timed. submitLocation zeroes it so onPause does not
     * report a cancel after a save.
     */
    private long editBeginTimestamp;

    private String chosen_icon_color = "red";
    private Pair<String, String> chosen_icon = null; // <filename, icon name>

    /**
     * Index into expirationOptionDurationSeconds, where 0 means no expiration and -1 means keep
     * the location's existing expiration timestamp.
     */
    private int expirationOptionSelected = 0;
    /**
     * Durations in seconds, in the order of the location_expiration_labels entries; e.g. index 2
     * gives 86400, so the new expiry is now plus one day.
     */
    private final int[] expirationOptionDurationSeconds = {
            0,
            8*60*60, // 8 hours
            1*86400, // 1 day
            3*86400, // 3 days
            4*86400, // 4 days
            7*86400, // 1 week
            14*86400, // 2 weeks
            21*86400, // 3 weeks
            28*86400, // 4 weeks
    };

    private DbAgency selectedAgency;

    private Active911Location mLocation; // Location being edited, if applicable
    private boolean mEditMode = false;
    private final List<Pair<String, String>> icons = Arrays.asList(IconUtil.getIconNameFilenamePairs());

    private FragmentEditLocationMarkerBinding binding;

    private AlertDialog sendingDialog;

    /**
     * Held in a field so onPause removes the same instance that onResume added; a fresh method
     * reference would be a different object and would not be removed.
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener = this::onBackStackChanged;

    /**
     * Spinners are what I think of as loosely typed dropdown menus, with the unique handling for
     * making all changes. Each one needs to be initialized and customized for the particular
     * choices to present.
     *
     * So if the new user hasn't tapped on a given one, it should, by default, select a reasonable
     * value. (Most boring for Location color, Expiration.)
     */
    private void createSpinners() {

        /**
         * Color
         *
         * Default value is covered above.
         */
        Spinner spinner = binding.createA911LocationIconColor;
        ArrayAdapter<CharSequence> color_adapter =
                ArrayAdapter.createFromResource(getContext(), R.array.icon_color_labels, android.R.layout.simple_spinner_item);
        color_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position maps straight to the stored color value, e.g. position 0
                // gives icon_color_values[0].
                chosen_icon_color = icon_color_values[position];
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner.setAdapter(color_adapter);
        // findStringInArray returns 0 when the color is not found, so an unknown color falls back
        // to the first entry.
        spinner.setSelection(findStringInArray(chosen_icon_color, icon_color_values));

        /**
         * Icon
         */

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        final boolean showDiscouraged = sharedPref.getBoolean("napsg_icons_enabled", false);
        List<Pair<String, String>> icons_filtered = icons.stream().filter(icon -> {
            if (showDiscouraged) return true;
            return IconUtil.getIconId(icon.first) < 127; // IDs from 127 up are discouraged
        }).collect(Collectors.toList());
        List<String> fields = icons_filtered.stream().map(iconLabel()).collect(Collectors.toList());

        // Init a button because that's what starts this process. Could be moved into its own method.
        final Button iconTypeSelectButton = binding.createA911LocationIconType;
        // Icon choice is made in a child picker fragment rather than a spinner; see
        // openIconSelection.
        iconTypeSelectButton.setOnClickListener(view -> openIconSelection(view));
        iconTypeSelectButton.setText(chosen_icon != null ? chosen_icon.second : "");

        if (mEditMode) { // Intentionally not an else-if
            spinner = binding.createA911LocationIconColor;
            spinner.setSelection(findStringInArray(mLocation.icon_color, icon_color_values));
        }

        /**
         * Keep for
         */
        spinner = binding.createA911LocationKeepFor;
        String[] keyOptions =  Active911Application.getInstance().getResources().getStringArray(R.array.location_expiration_labels);
        // Only in edit mode with a stored expiry: shifts every label one place right and puts an
        // "until <date> <time> (previously set)" entry first. The timestamp is in seconds, so it
        // is multiplied by 1000 for DateFormat.
        if (mEditMode && mLocation.expiration_timestamp != null) { // This location may already have expiration time, so make it the default flag
            long expirationTimestamp = mLocation.expiration_timestamp * 1000;
            String[] keyOptionsExpire = new String[keyOptions.length + 1];
            System.arraycopy(keyOptions, 0, keyOptionsExpire, 1, keyOptions.length);
            keyOptions = keyOptionsExpire;
            keyOptions[0] = Active911Application.getInstance().getResources().getString(R.string.until) + " " +
                    DateFormat.getDateInstance(DateFormat.SHORT).format(expirationTimestamp) + " " +
                    DateFormat.getTimeInstance(DateFormat.SHORT).format(expirationTimestamp) +
                    " (" +Active911Application.getInstance().getResources().getString(R.string.previously_set) +")";
        }
        ArrayAdapter<String> expiration_adapter =
                new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, keyOptions);
        expiration_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner = binding.createA911LocationKeepFor;
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                expirationOptionSelected = position;
                // Undoes the one-place shift so positions line up with the durations again:
                // position 0 (the previous expiry) gives -1, and position 3 gives 2, i.e. one day.
                if (mEditMode && mLocation.expiration_timestamp != null) expirationOptionSelected--;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner.setAdapter(expiration_adapter);
        // The first entry is the default: the previous expiry in edit mode, which matches the -1
        // set in onCreateView, and otherwise the no-expiration option.
        spinner.setSelection(0);
    }

    /**
     * This sets the dialog containing the list of agencies as an onClick to the text view.
     * @param capableAgencies agencies the user can choose from
     */
    private void enableAgencySelector(List<DbAgency> capableAgencies) {
        binding.createA911LocationAgency.setClickable(true);
        // Id 0 makes the listener call showAgencyDialog on this fragment with the given list.
        binding.createA911LocationAgency.setOnClickListener(new EditLocationMarkerFragment$$ExternalSyntheticLambda6(this, capableAgencies, 0));
    }

    /**
     * Linear search that returns the index of the first equal element. It returns 0 when nothing
     * matches or the array is empty, e.g. "blue" in {"red","blue"} gives 1, and "pink" gives 0.
     */
    private int findStringInArray(String string, String[] array) {
        int found = 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(string)) {
                found = i;
                break;
            }
        }
        return found;
    }

    /**
     * Hides the form and shows the picker container, then replaces its child with a picker
     * preselected on chosen_icon. Adding the transaction to the back stack lets back navigation or
     * popBackStack remove the picker; onBackStackChanged then shows the form again when the stack
     * is empty.
     */
    private void openIconSelection(View view) {
        binding.locationFragmentContainer.setVisibility(View.GONE);
        binding.markerIconSelectionContainer.setVisibility(View.VISIBLE);

        MarkerIconSelectionFragment selectionFrag = MarkerIconSelectionFragment.newInstance(false, new Pair[] { chosen_icon });

        final FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction trans = childFragmentManager.beginTransaction();
        trans.replace(R.id.marker_icon_selection_container, selectionFrag, "marker_icon_selection");
        trans.addToBackStack(null);

        trans.commit();
    }

    /**
     * Only reacts when the child back stack has emptied, i.e. the picker is gone. Other stack
     * changes leave the visibility alone.
     */
    private void onBackStackChanged() {
        final int currentIndex = getChildFragmentManager().getBackStackEntryCount();
        if (currentIndex == 0) {
            binding.markerIconSelectionContainer.setVisibility(View.GONE);
            binding.locationFragmentContainer.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Package-private so the click listener class can call it. Titles are listed in list order, so
     * the tapped index picks the matching agency in pickAgency.
     */
    void showAgencyDialog(List<DbAgency> capableAgencies, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.choose_agency_dialog_title);
        String[] strings = new String[capableAgencies.size()];
        for (int i = 0; i < capableAgencies.size(); i++) {
            strings[i] = capableAgencies.get(i).title;
        }
        builder.setItems(strings, (dialog, selectedPosition) -> pickAgency(capableAgencies, dialog, selectedPosition));
        builder.show();
    }

    /**
     * Stores the agency that submitLocation sends with the location and shows its title.
     */
    private void pickAgency(List<DbAgency> capableAgencies, DialogInterface dialog, int selectedPosition) {
        selectedAgency = capableAgencies.get(selectedPosition);
        binding.createA911LocationAgencyText.setText(selectedAgency.title);
        dialog.dismiss();
    }

    private static Function<Pair<String,String>, String> iconLabel() {
        return icon -> icon.second;
    }

    private void setCreateButtonListener() {
        final Button createA911LocationButton = binding.createA911LocationSubmitButton;
        createA911LocationButton.setOnClickListener(this::submitLocation);
    }

    /**
     * selectedAgency and chosen_icon must be set by now. Coordinates are parsed as double and
     * narrowed to float. A parse failure shows a toast and returns before anything is sent, so the
     * editing timer keeps running.
     */
    private void submitLocation(View view) {
        AlertDialog.Builder builder;
        int agency_id = selectedAgency.id;

        String name = binding.createA911LocationName.getText().toString();
        String description = binding.createA911LocationDescription.getText().toString();

        float latitude;
        float longitude;
        try {
            latitude = (float) Double.parseDouble(binding.createA911LocationLat.getText().toString());
            longitude = (float) Double.parseDouble(binding.createA911LocationLon.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), R.string.error_invalid_coordinates, Toast.LENGTH_LONG).show();
            return;
        }

        Long expiration_timestamp = null;
        // -1 occurs only in edit mode, where mLocation is set, so the stored expiry (possibly
        // null) is sent unchanged.
        if (expirationOptionSelected == -1) {
            // When user didn't change from the default choice, it would be the existing timestamp
            expiration_timestamp = mLocation.expiration_timestamp;
        } else if (expirationOptionSelected > 0 /* option 0 means no expiration */) {
            // E.g. option 1 sends now + 28800, eight hours ahead in epoch seconds.
            long now = System.currentTimeMillis() / 1000; // Epoch time, in seconds
            long requestedDuration = expirationOptionDurationSeconds[expirationOptionSelected];
            expiration_timestamp = now + requestedDuration;
        }

        // Uses chosen_icon.first, the filename half of the pair, and an empty resource list.
        final Active911Location location = new Active911Location(
                editableLocationId, // Exists but not changed for alter requests
                agency_id,
                name, description,
                latitude, longitude,
                chosen_icon_color,
                chosen_icon.first, // corresponds to a file name.
                new ArrayList<>(),
                expiration_timestamp);

        IconUtil.invalidateCachedLocation(location.id);

        // The action string and extra keys are what the API service reads. The receiver's Handler
        // is bound to the looper of the thread running this click.
        Intent apiRequestIntent = new Intent(getContext(), Active911ApiService.class);
        apiRequestIntent.putExtra("Active911ApiServiceAction", "Update A911 Location");
        apiRequestIntent.putExtra("A911 Location", location);
        apiRequestIntent.putExtra("Result Receiver", new SendLocationReceiver(new Handler()));
        Active911ApiService.enqueueWork(apiRequestIntent);

        builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.sending);
        builder.setCancelable(false);
        // Not cancelable, so it stays up until SendLocationReceiver dismisses it on a success or
        // error code.
        sendingDialog = builder.create();
        sendingDialog.show();

        long millisTimeEditing = System.currentTimeMillis() - editBeginTimestamp;
        long secondsTimeEditing = millisTimeEditing / 1000;
        // Ends the session so onPause will not also send a cancel event. The error path in the
        // receiver starts a new one.
        editBeginTimestamp = 0;
        Active911Singleton.getInstance().sendMixpanelSavedLocationEvent(location, mLocation, secondsTimeEditing);
    }

    /**
     * Inner class, so it reaches this fragment's dialog, timer and navigation. Code 2 is handled
     * as an error, code 0 as success, and any other code leaves the sending dialog showing.
     */
    public class SendLocationReceiver extends ResultReceiver {
        public SendLocationReceiver(Handler handler) {super(handler);}

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            if(resultCode == 2) {
                final String errorMessage = resultData.getString("Result Error");
                // Dialog and toast work is posted to the UI thread.
                getActivity().runOnUiThread(() -> {
                    sendingDialog.dismiss();
                    Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
                });

                // After a failure the user is back in the form, so a new editing session starts
                // for the cancel/save timing.
                editBeginTimestamp = System.currentTimeMillis(); // Start counting again from the time back
            } else if (resultCode == 0) {
                final Active911Location location = resultData.getParcelable("A911 Location");
                getActivity().runOnUiThread(() -> {
                    int success_string = mEditMode ? R.string.update_a911_location_success : R.string.create_a911_location_success;
                    Toast.makeText(getContext(), success_string, Toast.LENGTH_LONG).show();
                    sendingDialog.dismiss();
                    navigateToMapFragment();
                });
            }
        }
    }

    private void navigateToMapFragment() {
        Bundle args = new Bundle();
        args.putBoolean("back_nav", true);
        // The back_nav flag is passed to the map destination with the navigation action.
        NavHostFragment.findNavController(EditLocationMarkerFragment.this).navigate(R.id.action_editLocationMarkerFragment_to_mapFragment, args, null);
    }

    /**
     * Uses only the first entry of the list, so the picker must report at least one icon. Popping
     * the back stack removes the picker; onBackStackChanged then sees an empty stack and sets the
     * same visibility again.
     */
    @Override
    public void onIconSelectionChanged(List<Pair<String, String>> icons) {
        chosen_icon = icons.get(0);
        binding.createA911LocationIconType.setText(chosen_icon.second);
        binding.markerIconSelectionContainer.setVisibility(View.GONE);
        binding.locationFragmentContainer.setVisibility(View.VISIBLE);
        // The picker leaves as by its back arrow, which shows the action bar again.
        getChildFragmentManager().popBackStack();
    }

    @Override
    public void onSearchTextChanged(boolean restMode) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a new editing session and starts watching the child back stack for
        // the icon picker.
        editBeginTimestamp = System.currentTimeMillis();
        getChildFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        getChildFragmentManager().removeOnBackStackChangedListener(backStackListener);
        // Reports a cancel only if a session is still open (not zeroed by a submit) and an agency
        // was set. selectedAgency stays null when onCreateView left early because no agency may
        // edit locations.
        if (editBeginTimestamp != 0 && selectedAgency != null) {
            long millisTimeEditing = System.currentTimeMillis() - editBeginTimestamp;
            long secondsTimeEditing = millisTimeEditing / 1000;
            Active911Singleton.getInstance().sendMixpanelLocationEditCanceledEvent(mLocation, selectedAgency.id, secondsTimeEditing);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_edit_location_marker, container, false, null);
        // Only agencies with the "edit_locations" capability may own the marker.
        List<DbAgency> capableAgencies = Active911Singleton.getInstance().getCapableAgencies("edit_locations");
        // With no such agency the screen toasts and goes back, returning the bare inflated root
        // without wiring any field.
        if (capableAgencies.size() == 0) {
            // Don't show it, because no agency has edit capabilities
            Toast.makeText(getContext(), R.string.error_no_edit_locations_capability, Toast.LENGTH_LONG).show();
            getActivity().onBackPressed();
            return binding.getRoot();
        }
        // The first capable agency is the default until a location or agency argument changes it.
        selectedAgency = capableAgencies.get(0);
        Bundle args = getArguments();
        int actionBarStringId = R.string.create_location_label;
        if(args != null) {
            mEditMode = args.getBoolean(EDIT_EXTRA, false);
            if(args.containsKey(A911_LOCATION_EXTRA)) {
                Active911Location editable = args.getParcelable(A911_LOCATION_EXTRA);
                mLocation = editable;
                boolean canUserEditThisLocation = false;
                // The loop checks whether the location's agency is among the capable ones; it does
                // not stop at the first match.
                for (int i = 0; i < capableAgencies.size(); i++) {
                    if (capableAgencies.get(i).id == mLocation.agency_id) {
                        canUserEditThisLocation = true;
                    }
                }
                if (!canUserEditThisLocation) {
                    Toast.makeText(getContext(), R.string.error_no_edit_locations_capability, Toast.LENGTH_LONG).show();
                    getActivity().onBackPressed();
                } else {
                    // Narrows the choices to the location's own agency, so the size-1 check below
                    // hides the chevron and no selector is wired.
                    capableAgencies = new ArrayList<>();
                    capableAgencies.add(Active911Singleton.getInstance().getAgency(mLocation.agency_id));
                    selectedAgency = capableAgencies.get(0);
                    binding.createA911LocationLat.setText(String.valueOf(mLocation.latitude));
                    binding.createA911LocationLon.setText(String.valueOf(mLocation.longitude));
                    chosen_icon_color = mLocation.icon_color;

                    // Keeps the last pair whose filename matches. If none matches, the hydrant
                    // default from the constructor stays.
                    for (Pair<String, String> filename_label : icons) {
                        if (filename_label.first.equals(mLocation.icon_filename)) {
                            chosen_icon = filename_label;
                        }
                    }

                    // Without edit mode the location only supplies coordinates, agency, color and
                    // icon. Name, description, expiry default and resource list are filled only
                    // when editing.
                    if (mEditMode) {
                        binding.createA911LocationName.setText(String.valueOf(mLocation.name));
                        binding.createA911LocationDescription.setText(String.valueOf(mLocation.description));
                        if (args.getBoolean(EDIT_EXTRA, false)) {
                            binding.createA911LocationSubmitButton.setText("Update");
                        }

                        // Matches the "previously set" first entry that createSpinners adds to the
                        // expiration spinner.
                        expirationOptionSelected = -1; // Set as default option.

                        // A list restored with this fragment's child manager is kept.
                        FragmentManager childFragmentManager = getChildFragmentManager();
                        if (getActivity() != null && childFragmentManager.findFragmentById(R.id.create_a911_location_resource_list) == null) {
                            ResourceListFragment resourceListFragment = ResourceListFragment.newInstance(mLocation);
                            FragmentTransaction transaction2 = childFragmentManager.beginTransaction();
                            transaction2.add(R.id.create_a911_location_resource_list, resourceListFragment);
                            transaction2.commit();
                        }

                        actionBarStringId = R.string.edit_marker_label;
                    }
                }
                editableLocationId = mLocation.id; // Set whether Edit mode or not
            } else {
                // A GPS point only fills the coordinates and forces create mode.
                if (args.containsKey(GPS_LOCATION_EXTRA)) {
                    mEditMode = false;
                    LatLng gpsLatLng = args.getParcelable(GPS_LOCATION_EXTRA);
                    binding.createA911LocationLat.setText(String.valueOf(gpsLatLng.latitude));
                    binding.createA911LocationLon.setText(String.valueOf(gpsLatLng.longitude));
                }
                // Preselects the given agency only if it is in the capable list; otherwise the
                // first capable agency stays selected.
                if (args.containsKey(AGENCY_EXTRA)) {
                    Integer agencyId = (Integer)args.get(AGENCY_EXTRA);
                    for (DbAgency agency: capableAgencies) {
                        if (agency.id == agencyId) selectedAgency = agency;
                    }
                }
            }
            MainActivity activity = (MainActivity)getActivity();
            if(activity != null) {
                // Sets the action bar title to create or edit; passes -1 for the view id.
                activity.setCurrentView(actionBarStringId, -1);
            }
        }

        binding.createA911LocationAgencyText.setText(selectedAgency.title);
        // With exactly one choice there is nothing to pick, so the chevron is hidden and no click
        // listener is added.
        if (capableAgencies.size() == 1) {
            binding.createA911LocationAgencyChevron.setVisibility(View.INVISIBLE);
        } else {
            binding.createA911LocationAgencyChevron.setVisibility(View.VISIBLE);
            enableAgencySelector(capableAgencies);
        }
        // Runs after the fields above are set, so the spinners and icon button show the values
        // taken from the arguments.
        createSpinners();
        setCreateButtonListener();
        return binding.getRoot();
    }
}
