/*
 * Shows a form for composing a new alert or editing an existing one, then hands the alert to a
 * background API service. onCreateView loads the agencies allowed to create alerts and reads the
 * arguments: an alert to edit, or a map-picked location with an agency. Without arguments it asks
 * for the device location. It then builds recipient checkboxes for the selected agency. City,
 * state and country are filled by reverse geocoding on a worker thread, and mLocation holds fixed
 * coordinates that address edits clear unless coordsLocked is set. On send, the form becomes a
 * DbAlert in an Intent queued to Active911ApiService, and a modal dialog stays up until
 * SendAlertReceiver reports success or an error.
 */
package com.brilazo.app.alert_detail.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.content.DialogInterface;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.brilazo.app.R;
import com.brilazo.app.api.Active911ApiService;
import com.brilazo.app.databinding.FragmentCreateAlertBinding;
import com.brilazo.app.map.fragment.EditLocationMarkerFragment$$ExternalSyntheticLambda6;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.model.type.DbAgency;
import com.brilazo.app.model.type.DbAlert;
import com.brilazo.app.model.type.DbPagegroup;
import com.brilazo.app.shared.Active911Activity;
import com.brilazo.app.shared.Active911Application;
import com.brilazo.app.util.LocationUtil;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

public class CreateAlertFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Argument keys read by handleExtras: ALERT_EXTRA takes priority, and AGENCY_EXTRA is
     * consulted only alongside LOCATION_EXTRA.
     */
    public static String AGENCY_EXTRA = "Agency";
    public static String ALERT_EXTRA = "Alert";
    public static String LOCATION_EXTRA = "Location";

    // Data fields
    private HashMap<CheckBox, DbPagegroup> mPagegroups;
    /**
     * Fixed coordinates for the alert; null means onSendButtonClick falls back to parsing the
     * address field.
     */
    private LatLng mLocation;
    /**
     * Zero marks a new alert; a nonzero id (from prefillForm) switches the pagegroup defaults and
     * adds the previous-recipients option.
     */
    private int editableAlertId;
    /**
     * Sent as additionalData "source"; replaced by the edited alert's own source in prefillForm.
     */
    private String source;
    /**
     * Kept as the alert's received time; for edits the original time is carried into the DbAlert
     * built on send.
     */
    private Date received;

    // Data bindings
    private FragmentCreateAlertBinding binding;

    // Agencies
    private List<DbAgency> agencies;
    private DbAgency selectedAgency;
    private final Geocoder mGeoCoder;

    // Extra form fields controls
    private LinearLayout extraFormValues;

    // alert dialog
    private AlertDialog sendingDialog;

    /**
     * When true, typing in the address fields no longer discards mLocation; it is set only for a
     * map-selected location.
     */
    private boolean coordsLocked = false;

    // Constructor
    public CreateAlertFragment() {
        mPagegroups = new HashMap<>();
        editableAlertId = 0;
        source = "Android App";
        received = new Date();
        // Uses the application context so the geocoder does not hold the fragment's activity;
        // results are in the device's default locale.
        mGeoCoder = new Geocoder(Active911Application.getInstance(), Locale.getDefault());
    }

    /**************************************
     * Send result callbacks
     **************************************/

    public class SendAlertReceiver extends ResultReceiver {
        /**
         * The Handler decides which thread onReceiveResult runs on; onSendButtonClick creates it
         * on the main thread.
         */
        public SendAlertReceiver(Handler handler) {
            super(handler);
        }

        /**
         * Handles result code 2 as a failure carrying a message under "Result Error" and code 0 as
         * success; both dismiss the sending dialog shown by handleSendAlertIntent.
         */
        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            // If the fragment is no longer attached, the result is dropped and the dialog is left
            // as is.
            if (getActivity() == null) { return; }
            if (resultCode == 2) {
                String error = resultData.getString("Result Error");
                getActivity().runOnUiThread(() -> {
                    sendingDialog.dismiss();
                    Toast.makeText(
                            getContext(),
                            error,
                            Toast.LENGTH_LONG
                    ).show();
                });
            } else if (resultCode == 0) {
                getActivity().runOnUiThread(() -> {
                    Toast.makeText(getContext(), R.string.send_alert_success, Toast.LENGTH_LONG).show();
                    sendingDialog.dismiss();
                    // Success leaves this screen for the agency alerts view.
                    navigateToMainAlertView();
                });
            }
        }
    }

    /**************************************
     * Map reverse geocode helpers
     **************************************/

    private void formFillAddress(double latitude, double longitude, Boolean forcePlace) {
        // Show the lat/lon for the "place" value
        EditText place = binding.createAlertPlace;
        // Coordinates are written into "place" only when it is blank and the caller forces it (the
        // map-location path), so an edited alert's place is kept.
        if (TextUtils.isEmpty(place.getText()) && forcePlace) {
            // Five decimals in the default locale, e.g. 44.0581234 and -123.0867111 become
            // "44.05812, -123.08671".
            place.setText(String.format("%.5f", latitude) + ", " + String.format("%.5f", longitude));
            // The coordinate text is made read-only so the place stays tied to the selected point.
            place.setEnabled(false);
            place.setInputType(InputType.TYPE_NULL);
        }

        // Get street address, city, state, country
        FragmentCreateAlertBinding createAlert = binding;
        // Geocoder lookups block, so they run on a separate thread; the binding is captured
        // locally and the results are posted back to the view's thread.
        new Thread(() -> {
            try {
                List<Address> addresses = mGeoCoder.getFromLocation(latitude, longitude, 1);
                // No match, or an exception from the geocoder, leaves the address fields
                // unchanged; errors are only logged.
                if (addresses.size() > 0) {
                    Address address = addresses.get(0);

                    TextView cityControl = createAlert.createAlertCity;
                    TextView stateControl = createAlert.createAlertState;
                    TextView countryControl = createAlert.createAlertCountry;
                    TextView addrControl = createAlert.createAlertAddress;

                    String[] addrParts = address.getAddressLine(0).split(",");
                    createAlert.getRoot().post(() -> {
                        // The street part is taken only when the first address line splits into
                        // exactly four comma-separated parts; three or five parts leave the
                        // address field untouched.
                        if (addrParts.length == 4) {
                            addrControl.setText(addrParts[0]);
                        }
                        cityControl.setText(address.getLocality());
                        stateControl.setText(address.getAdminArea());
                        countryControl.setText(address.getCountryName());
                    });
                }
            } catch (Exception e) {
                Log.e("CreateAlertFragment", "Error fetching address: " + e.toString());
            }
        }).start();
    }

    // ensure navigation back to the alert map view
    private void navigateToMainAlertView() {
        NavHostFragment
                .findNavController(CreateAlertFragment.this)
                .navigate(R.id.action_global_agency_alerts_view, null, null);
    }

    /**************************************
     * Life cycle helpers
     **************************************/

    private void handleExtras(Bundle extras) {
        // An alert to edit takes priority over a location argument.
        if (extras.containsKey(ALERT_EXTRA)) {
            // Editing an existing alert; its agency must be one the user can create alerts for
            DbAlert incomingAlert = extras.getParcelable(ALERT_EXTRA);
            Boolean userHasCreatePermission = false;
            // The loop does not stop at a match, so if the id appears more than once the last
            // match wins.
            for (int i = 0; i < agencies.size(); i++) {
                DbAgency targetAgency = agencies.get(i);
                if (targetAgency.id == incomingAlert.agency_id) {
                    selectedAgency = agencies.get(i);
                    userHasCreatePermission = true;
                }
            }
            if (!userHasCreatePermission) {
                Toast.makeText(getContext(), R.string.error_no_create_alert_capability, Toast.LENGTH_LONG).show();
                // Leaves the screen, but onCreateView still finishes building the form after this
                // return.
                Objects.requireNonNull(getActivity()).onBackPressed();
                return;
            }
            // Shrinking the list to the alert's agency makes onCreateView hide the chevron and
            // skip the agency selector, so an edit cannot move the alert to another agency.
            agencies = new ArrayList<>();
            agencies.add(Active911Singleton.getInstance().getAgency(incomingAlert.agency_id));
            prefillForm(incomingAlert);
            // Edit mode starts with the extra fields expanded, matching the "less" label the
            // toggle expects.
            extraFormValues.setVisibility(View.VISIBLE);
            binding.toggleFieldsButton.setText(R.string.less);
        } else if (extras.containsKey(LOCATION_EXTRA)) {
            // we've been passed a lat lng, which means it was selected from the map view, lock it
            // this prevents the location from being overwritten when the address is updated by the user
            coordsLocked = true;

            // If user is creating a new alert from a location marker use the location and agency target
            mLocation = extras.getParcelable(LOCATION_EXTRA);
            // Filling from the location also fixes the place text to the coordinates, via
            // forcePlace.
            if (mLocation != null) {
                formFillAddress(mLocation.latitude, mLocation.longitude, true);
            }

            // The agency id is optional; when absent or not among the capable agencies,
            // selectedAgency stays as onCreateView set it (the only agency, or null).
            Integer agencyId = (Integer) extras.get(AGENCY_EXTRA);
            if (agencyId != null) {
                for (DbAgency agency : agencies) {
                    if (agency.id == agencyId) {
                        selectedAgency = agency;
                    }
                }
            }
        }
    }

    /**
     * Runs before setAddressChangeListeners is called, so filling the address fields here does not
     * clear the mLocation set on the next line; only later user edits do.
     */
    private void prefillForm(DbAlert alert) {
        editableAlertId = alert.id;
        mLocation = new LatLng(alert.latitude, alert.longitude);
        // Missing keys in additionalData yield null, which then shows as an empty field.
        source = alert.additionalData.get("source");
        received = alert.received;

        EditText idField = binding.createAlertId;
        idField.setText(String.valueOf(editableAlertId));
        // The id field and its label appear only in edit mode.
        idField.setVisibility(View.VISIBLE);
        binding.createAlertIdLabel.setVisibility(View.VISIBLE);
        binding.createAlertTitle.setText(alert.title);
        binding.createAlertPlace.setText(alert.place);
        binding.createAlertAddress.setText(alert.address);
        binding.createAlertContent.setText(alert.message);
        binding.createAlertCity.setText(alert.city);
        binding.createAlertState.setText(alert.state);
        binding.createAlertCountry.setText(alert.country);

        binding.createAlertCrossStreet.setText(alert.additionalData.get("cross_street"));
        binding.createAlertUnit.setText(alert.additionalData.get("unit"));
        binding.createAlertPriority.setText(alert.additionalData.get("priority"));
        binding.createAlertCadCode.setText(alert.additionalData.get("cad_code"));
        binding.createAlertMapCode.setText(alert.additionalData.get("map_code"));

        binding.nonEmergencyCheckbox.setChecked(alert.non_emergency);
    }

    /** The agency selector. */
    public static void onAgencySelectorClicked(CreateAlertFragment fragment, List agencies, View v) {
        // Static entry point that forwards a click on the agency selector to showAgencyDialog.
        fragment.showAgencyDialog(agencies, v);
    }

    private void enableAgencySelector(List<DbAgency> agencies) {
        View agencySelector = binding.createAlertAgency;
        agencySelector.setClickable(true);
        // Attached only when more than one capable agency exists, as onCreateView decides.
        agencySelector.setOnClickListener(new EditLocationMarkerFragment$$ExternalSyntheticLambda6(this, agencies, 1));
    }

    private void setSendButtonListener(Button sendButton) {
        sendButton.setClickable(true);
        sendButton.setOnClickListener(this::onSendButtonClick);
    }

    private void setToggleViewListener(Button toggleFieldsButton) {
        toggleFieldsButton.setClickable(true);
        toggleFieldsButton.setOnClickListener(v -> {
            // Flips between hidden and shown, keeping the button label in step: "less" when
            // expanded, "more" when collapsed.
            if (extraFormValues.getVisibility() == View.GONE) {
                extraFormValues.setVisibility(View.VISIBLE);
                toggleFieldsButton.setText(R.string.less);
            } else {
                extraFormValues.setVisibility(View.GONE);
                toggleFieldsButton.setText(R.string.more);
            }
        });
    }

    private void setAddressChangeListeners() {
        // Place and country are not watched, so changing them keeps any coordinates already held.
        List<EditText> addressFields = new ArrayList<>(Arrays.asList(
                binding.createAlertAddress,
                binding.createAlertUnit,
                binding.createAlertCrossStreet,
                binding.createAlertCity,
                binding.createAlertState
        ));

        for (EditText e :  addressFields) {
            e.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any keystroke in these fields discards unlocked coordinates, because the
                    // typed address may no longer match them; sending then tries to parse
                    // "lat,lng" from the address.
                    if (!coordsLocked) {
                        mLocation = null;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**************************************
     * Form submission
     **************************************/

    private void onSendButtonClick(View view) {
        // Sending needs an agency; without one the user is only told to choose, and nothing is
        // sent.
        if (selectedAgency == null) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.please_select_an_agency)
                    .setIcon(R.drawable.ic_trash)
                    .setPositiveButton(R.string.okay, (dialog, which) -> {
                        dialog.dismiss();
                    }).show();
        } else {
            int agencyId = selectedAgency.id;
            String title = binding.createAlertTitle.getText().toString();
            String place = binding.createAlertPlace.getText().toString();
            String address = binding.createAlertAddress.getText().toString();
            String crossStreet = binding.createAlertCrossStreet.getText().toString();
            String unit = binding.createAlertUnit.getText().toString();
            String priority = binding.createAlertPriority.getText().toString();
            String message = binding.createAlertContent.getText().toString();
            String city = binding.createAlertCity.getText().toString();
            String state = binding.createAlertState.getText().toString();
            String country = binding.createAlertCountry.getText().toString();
            String cadCode = binding.createAlertCadCode.getText().toString();
            String mapCode = binding.createAlertMapCode.getText().toString();

            // Compile the checked groups
            ArrayList<Integer> pagegroups = new ArrayList<>();
            ViewGroup groupsWrapper = binding.createAlertPagegroups;
            // Every child of the wrapper is a CheckBox added by setPagegroupCheckboxes, and each
            // is a key in mPagegroups, so the lookup returns its DbPagegroup: id -1 for previous
            // recipients, 0 for everyone, otherwise a real group.
            for (int i = 0; i < groupsWrapper.getChildCount(); i++) {
                CheckBox pagegroup = (CheckBox) groupsWrapper.getChildAt(i);
                if (pagegroup.isChecked()) {
                    pagegroups.add(mPagegroups.get(groupsWrapper.getChildAt(i)).id);
                }
            }

            // Zero coordinates are sent when there is no mLocation and the address is not a
            // parsable pair.
            double latitude = 0;
            double longitude = 0;

            if (mLocation != null) {
                latitude = mLocation.latitude;
                longitude = mLocation.longitude;
            } else {
                // Fall back to coordinates typed into the address field as "lat,lng"
                String[] coords = address.split(",");
                // Exactly two parts are required: "45.52,-122.68" gives 45.52 and -122.68
                // (surrounding spaces are ignored by parseDouble), while "Main St, Apt 2" fails to
                // parse and stays 0, 0.
                if (coords.length == 2) {
                    try {
                        latitude = Double.parseDouble(coords[0]);
                        longitude = Double.parseDouble(coords[1]);
                    } catch (NumberFormatException e) {
                        latitude = 0;
                        longitude = 0;
                    }
                }
            }

            boolean nonEmergency = false;
            CompoundButton nonEmergencyButton = binding.nonEmergencyCheckbox;
            // Guards the binding field in case the layout variant lacks the checkbox.
            if (nonEmergencyButton != null ) {
                nonEmergency = nonEmergencyButton.isChecked();
            }

            HashMap<String, String> additionalData = new HashMap<>();
            additionalData.put("unit", unit);
            additionalData.put("priority", priority);
            additionalData.put("source", source);
            additionalData.put("cad_code", cadCode);
            additionalData.put("map_code", mapCode);
            additionalData.put("cross_street", crossStreet);
            // Alert type mirrors the non-emergency flag, which is also passed separately to
            // DbAlert.
            additionalData.put("alert_type", nonEmergency ? "non_emergency_alert" : "default");

            // Update the alert object
            DbAlert mAlert = new DbAlert(
                editableAlertId, agencyId, title, message, false, received,
                place, address, city, state, country,
                latitude, longitude, additionalData, pagegroups, nonEmergency, null
            );

            // Send the intent for processing
            Intent sendAlert = new Intent(getContext(), Active911ApiService.class);
            // The service reads the action, the alert, the pagegroup ids and the receiver from
            // these extras; the receiver's Handler binds to the current (main) thread's looper.
            sendAlert.putExtra("Active911ApiServiceAction", "Send Alert");
            sendAlert.putExtra("Alert", mAlert);
            sendAlert.putIntegerArrayListExtra("Pagegroups", pagegroups);
            sendAlert.putExtra("Result Receiver", new SendAlertReceiver(new Handler()));
            // Sending to everyone alone needs confirmation; "no" sends nothing and leaves the form
            // as it is.
            if(pagegroups.size() == 1 && pagegroups.get(0) == 0){
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.send_alert_to_everyone)
                        .setIcon(R.drawable.ic_trash)
                        .setPositiveButton(R.string.yes, (dialog, which) -> {
                            handleSendAlertIntent(sendAlert);
                            dialog.dismiss();
                        })
                        .setNegativeButton(R.string.no, (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .show();
            } else {
                handleSendAlertIntent(sendAlert);
            }
        }
    }

    /**
     * The work is queued before the dialog is shown; the dialog cannot be cancelled, so it stays
     * until SendAlertReceiver dismisses it.
     */
    private void handleSendAlertIntent(Intent intent) {
        Active911ApiService.enqueueWork(intent);
        AlertDialog.Builder sendingBuilder = new AlertDialog.Builder(getContext());
        sendingBuilder.setMessage(R.string.sending);
        sendingBuilder.setCancelable(false);
        sendingDialog = sendingBuilder.create();
        sendingDialog.show();
    }

    private void showAgencyDialog(List agencies, View view) {
        AlertDialog.Builder agencyDialog = new AlertDialog.Builder(getContext());
        agencyDialog.setTitle(R.string.choose_agency_dialog_title);
        setItems(agencies, agencyDialog, (dialog, which) -> {
            // The list index matches the dialog item index, because setItems builds the titles in
            // list order.
            selectedAgency = (DbAgency) agencies.get(which);
            // Changing the agency rebuilds the recipient checkboxes, so earlier checks are lost
            // and the new agency's defaults apply.
            setPagegroupCheckboxes();
            binding.createAlertAgencyText.setText(selectedAgency.title);
            dialog.dismiss();
        });
        agencyDialog.show();
    }

    private void setItems(List agencies, AlertDialog.Builder agencyDialog, DialogInterface.OnClickListener listener) {
        String[] items = new String[agencies.size()];
        for (int i = 0; i< agencies.size(); i++) {
            items[i] = ((DbAgency) agencies.get(i)).title;
        }
        agencyDialog.setItems(items, listener);
    }

    /**************************************
     * Lifecycle methods
     **************************************/

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = (FragmentCreateAlertBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_create_alert,
                container, false, null);

        // Only agencies with the "create_alert" capability can be chosen; handleExtras also checks
        // edited alerts against this list.
        agencies = Active911Singleton.getInstance().getCapableAgencies("create_alert");

        // set up the extra menu toggler
        extraFormValues = binding.extraAlertFormItems;
        setToggleViewListener(binding.toggleFieldsButton);

        // With no capable agency the user is sent back; the root is returned with only the toggle
        // wired, so nothing can be sent.
        if (agencies.size() == 0) {
            Toast.makeText(getContext(), R.string.error_no_create_alert_capability, Toast.LENGTH_LONG).show();
            Objects.requireNonNull(getActivity()).onBackPressed();
            return binding.getRoot();
        }

        Active911Activity activity = (Active911Activity)getActivity();
        if (activity != null) {
            activity.setCurrentView(R.string.create_alert, -1);
        }

        // if there's just one agency that provides it set it right away
        if (agencies.size() == 1) {
            // A single capable agency is selected up front; a map argument may still override it
            // in handleExtras.
            selectedAgency = agencies.get(0);
        }

        // if we have any extras use these
        // otherwise attempt to get the user's current location
        Bundle extras = getArguments();
        if (extras != null) {
            handleExtras(extras);
        } else {
            // The current location only fills the address text fields through formFillAddress,
            // without setting mLocation; sending then relies on the address field for coordinates.
            LocationUtil locationUtil = new LocationUtil(
                    new LocationUtil.LocationAndBearingListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            // This location is used to create the new alert
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();
                            formFillAddress(latitude, longitude, false);
                        }

                        @Override
                        public void onBearingChanged(float bearing) {
                        }
                    }, true);
            locationUtil.connect();
            locationUtil.getCurrentLocation();
        }

        // set up the agency selector button, unless there is only one agency
        TextView agencyText = binding.createAlertAgencyText;
        // The label is set after handleExtras so it reflects an agency chosen from the arguments.
        if (selectedAgency != null) {
            agencyText.setText(selectedAgency.title);
        } else {
            agencyText.setText(R.string.select_an_agency);
        }
        if (agencies.size() == 1) {
            binding.createAlertAgencyChevron.setVisibility(View.INVISIBLE);
        } else {
            binding.createAlertAgencyChevron.setVisibility(View.VISIBLE);
            enableAgencySelector(agencies);
        }

        // Must run after handleExtras, because the checkboxes depend on selectedAgency and
        // editableAlertId; with no agency yet, they appear once one is picked in the dialog.
        setPagegroupCheckboxes();
        // Registered after the initial prefill so that only user edits clear mLocation; geocoder
        // results posted later still pass through these watchers.
        setAddressChangeListeners();
        setSendButtonListener(binding.createAlertSubmitButton);

        return binding.getRoot();

    }

    /**
     * Does nothing, and this class never registers itself as a listener.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // do nothing
    }

    /**
     * Rebuilds the recipient list in this order: previous recipients (edits only), then everyone,
     * then each agency pagegroup. Checking everyone or previous recipients unchecks all others,
     * checking a group unchecks both, and leaving nothing checked restores one of them.
     */
    public void setPagegroupCheckboxes() {

        if (selectedAgency == null) { return; }

        int defaultPagegroup = selectedAgency.default_pagegroup_id;
        List<DbPagegroup> pagegroups = Active911Singleton.getInstance().getPagegroups(selectedAgency);

        ViewGroup groupsWrapper = binding.createAlertPagegroups;
        // The views and the map are cleared together, so the map's keys stay exactly the
        // checkboxes shown in the layout.
        groupsWrapper.removeAllViews();
        mPagegroups.clear();

        // Created even for new alerts so the group listeners can uncheck it; it is only added to
        // the layout when editing.
        CheckBox previousRecipientsBox = new CheckBox(getContext());
        if (editableAlertId != 0) {
            // we're editing an existing alert, we can send to the original
            previousRecipientsBox.setChecked(true);
            previousRecipientsBox.setText(R.string.previous_recipients);
            // Id -1 stands for the original recipients in the pagegroup list that is sent.
            mPagegroups.put(previousRecipientsBox, new DbPagegroup(-1, 0, null, false, false, null, null, false, false));
            previousRecipientsBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the user checks this option, uncheck everything else
                    if (previousRecipientsBox.isChecked()) {
                        Set<CheckBox> keys = mPagegroups.keySet();
                        for (CheckBox s : keys) {
                            if (!s.equals(previousRecipientsBox)) {
                                s.setChecked(false);
                            }
                        }
                    }
                }
            });
            groupsWrapper.addView(previousRecipientsBox);
        }

        // "Everyone" checkbox
        CheckBox everyoneBox = new CheckBox(getContext());
        // New alerts start with everyone checked only when the agency's default pagegroup id is 0.
        if (defaultPagegroup == 0 && editableAlertId == 0) {
            everyoneBox.setChecked(true);
        }
        everyoneBox.setText(R.string.everyone);

        // Use "0" for the pagegroup id
        mPagegroups.put(everyoneBox, new DbPagegroup(0, 0, null, false, false, null, null, false, false));
        everyoneBox.setOnClickListener(v -> {
            // If the user checks this option, uncheck everything else
            if (everyoneBox.isChecked()) {
                Set<CheckBox> keys = mPagegroups.keySet();
                for (CheckBox s : keys) {
                    if (!s.equals(everyoneBox)) {
                        s.setChecked(false);
                    }
                }
            }
        });
        groupsWrapper.addView(everyoneBox);

        // Add all other pagegroups
        for (int i = 0; i < pagegroups.size(); i++) {
            DbPagegroup pagegroup = pagegroups.get(i);
            CheckBox checkbox = new CheckBox(getContext());
            checkbox.setText(pagegroup.title);
            // For new alerts the agency's default group is pre-checked; edits start with only
            // previous recipients checked.
            if (pagegroup.id == defaultPagegroup && editableAlertId == 0) {
                checkbox.setChecked(true);
            }

            mPagegroups.put(checkbox, pagegroup);
            groupsWrapper.addView(checkbox);
            checkbox.setOnClickListener(v -> {
                // Checking a group unchecks "everyone" and "previous recipients";
                // unchecking the last checked box re-checks the default option
                if (checkbox.isChecked()) {
                    everyoneBox.setChecked(false);
                    previousRecipientsBox.setChecked(false);
                } else {
                    // The scan includes the everyone and previous-recipients boxes. For example,
                    // when editing, checking group A and then unchecking it leaves nothing
                    // checked, so previous recipients is checked again.
                    boolean allOthersUnchecked = true;
                    Set<CheckBox> keys = mPagegroups.keySet();
                    for (CheckBox s : keys) {
                        if (s.isChecked()) {
                            allOthersUnchecked = false;
                        }
                    }
                    if (allOthersUnchecked) {
                        if (editableAlertId == 0) {
                            everyoneBox.setChecked(true);
                        } else {
                            previousRecipientsBox.setChecked(true);
                        }
                    }
                }
            });
        }
    }

}
