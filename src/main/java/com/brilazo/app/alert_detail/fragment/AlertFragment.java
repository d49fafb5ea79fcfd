/*
 * Shows one alert's details, which come from the model singleton and are keyed by the "alert_id"
 * argument: address, a data table, external links, responder counts, response buttons, nearest map
 * markers and nearby buildings and events. onCreate reads the alert, marks it viewed and queues
 * background requests on the API service: responses always, and external data when absent. The
 * external-data callback reloads the alert and calls onAlertLoaded to rebuild every section, so
 * each builder clears its container before filling it. Response taps update the model, and
 * onPublish refreshes the counts and buttons through updateResponders while the fragment is
 * resumed. Nearest markers arrive through NearestMarkersReceiver, which fills the marker table or
 * shows an error banner.
 */
package com.brilazo.app.alert_detail.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GestureDetectorCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.pelvivio.nyota.ActiveCommsModule;
import com.pelvivio.nyota.IncidentHubCore;
import com.pelvivio.nyota.api.ActiveCommsRepo;
import com.pelvivio.nyota.dataObjects.CommsAgency;
import com.pelvivio.nyota.ui.incidentHub.IncidentHubLinkFragment;
import com.brilazo.app.R;
import com.brilazo.app.alert_detail.AlertNavUtil;
import com.brilazo.app.api.Active911ApiService;
import com.brilazo.app.databinding.FragmentAlertBinding;
import com.brilazo.app.fcm.AlertAudioService;
import com.brilazo.app.fcm.NotificationUtils;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.model.type.Active911Location;
import com.brilazo.app.model.type.DbAgency;
import com.brilazo.app.model.type.DbAlert;
import com.brilazo.app.model.type.DbResponse;
import com.brilazo.app.shared.Active911Activity;
import com.brilazo.app.shared.Active911Application;
import com.brilazo.app.shared.Active911Fragment;
import com.brilazo.app.shared.FeedbackBannerFragment;
import com.brilazo.app.util.IconUtil;
import com.brilazo.app.util.LocationUtil;
import com.brilazo.app.util.ThemeUtil;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Fragment that is both the click listener for the header and summary views and the touch listener
 * for the scroll view, so scrolling through the alert marks it read.
 */
public class AlertFragment extends Active911Fragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Intent extra read in onCreate to tell the analytics event that the user came from the alerts
     * list.
     */
    public static final String ALERTS_LIST_TAPPED_EXTRA = "alerts_list_tapped_extra";
    /**
     * Argument key, read in onCreate from the fragment arguments rather than the activity intent,
     * flagging arrival from the map.
     */
    public static final String ARRIVED_FROM_MAP_EXTRA = "arrived_from_map_extra";
    public static final String ARRIVED_FROM_UNIT_SHEET_EXTRA = "arrived_from_unit_sheet_extra";
    private static final String TAG = "AlertFragment";

    /**
     * Maps optional alert data keys to their label strings; only keys listed here are shown in the
     * details table, in HashMap iteration order rather than the order they are put.
     */
    private static final Map<String, Integer> dataLabels;
    static {
        // The map is built here and then wrapped unmodifiable, so the table labels cannot change
        // at runtime.
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("priority", R.string.alert_priority_label);
        map.put("unit",  R.string.alert_unit_label);
        map.put("units", R.string.alert_units_label);
        map.put("source", R.string.alert_source_label);
        map.put("cad_code", R.string.alert_cad_code_label);
        map.put("map_code", R.string.alert_map_code_label);
        map.put("cross_street", R.string.alert_cross_street_label);
        dataLabels = Collections.unmodifiableMap(map);
    }

    /**
     * Default response vocabulary used when the agency has none; only the keys become button
     * labels, so the values such as "Resp" are not shown by this class.
     */
    public static final Map<String, String> defaultLabels;
    static {
        Map<String, String> map = new HashMap<String, String>();
        map.put("respond", "Resp");
        map.put("cancel", "Cancel");
        map.put("arrive", "Arrive");
        map.put("available", "Avail");
        map.put("unavailable", "Unv");
        defaultLabels = Collections.unmodifiableMap(map);
    }

    /** Alert details **/
    private FragmentAlertBinding binding;
    /**
     * Shown in place of the response button rows while a tapped response is being saved;
     * updateResponders hides it again once this device's response appears.
     */
    private View mButtonProcessingPlaceholder;

    /**
     * Holds the most recent error banner put into the activity's banner container by
     * NearestMarkersReceiver.
     */
    private FeedbackBannerFragment mBannerFragment = null;

    /**
     * Request ID sent with the nearest-marker fetch so the service can tag the request.
     */
    public static int ALERT_NEAREST_MARKER_REQUEST_ID = 110;

    /***************************************************/
    // Lifecycle methods


    @Override
    public void onCreate(Bundle b) {
        // Sets up state before any view exists: the alert id, the action bar title, stopping alert
        // audio, analytics and the background requests; it returns early when there is no
        // activity, no arguments, or no alert with that id in the model.
        super.onCreate(b);
        // The cast assumes the host activity is an Active911Activity; another host would fail here
        // with a ClassCastException.
        Active911Activity activity = (Active911Activity) getActivity();
        Bundle args = getArguments();
        if (activity == null || args == null) {
            return;
        }

        // A missing "alert_id" argument yields 0, which the model lookup below then uses.
        mAlertId = args.getInt("alert_id");
        Active911Singleton model = Active911Singleton.getInstance();
        DbAlert alert = model.getAlert(mAlertId);
        if (alert == null) {
            return;
        }

        // setup action bar
        activity.setActionBarTitleVisibility(true);
        // requireNonNull makes a missing support action bar fail here instead of with a less clear
        // error later.
        Objects.requireNonNull(activity.getSupportActionBar()).setTitle(alert.title);
        // Opening the alert silences any alert audio still playing for it or others.
        AlertAudioService.stop(activity);

        Intent intent = activity.getIntent();
        // The notification-tapped flag is read from the activity intent, not the fragment
        // arguments, so it reflects how the activity was launched.
        boolean arrivedFromNotification = intent.getBooleanExtra(NotificationUtils.NOTIFICATION_TAPPED_EXTRA, false);

        if (arrivedFromNotification) {
            // Only arrivals from a notification mark the alert read here; other arrivals are
            // marked read by touching the scroll view in onTouch.
            model.markAlertRead(alert);
        }

        // Map and unit-sheet flags come from the fragment arguments, while list-tapped and
        // notification flags come from the activity intent.
        boolean arrivedFromMap = args.getBoolean(ARRIVED_FROM_MAP_EXTRA);
        boolean arrivedFromUnitSheet = args.getBoolean(ARRIVED_FROM_UNIT_SHEET_EXTRA);
        boolean alertListTapped =  intent.getBooleanExtra(ALERTS_LIST_TAPPED_EXTRA, false);

        // Sends one analytics "viewed" event carrying all four arrival flags.
        model.sendMixpanelAlertViewedEvent(alert, alertListTapped, arrivedFromNotification, arrivedFromMap, arrivedFromUnitSheet, getActivity());

        /** Get responses for this alert **/
        Intent getResponsesIntent = new Intent(Active911Application.getInstance(), Active911ApiService.class);
        // The action string and extra keys must match those the API service reads to dispatch the
        // responses request.
        getResponsesIntent.putExtra("Active911ApiServiceAction", "Get Responses Action");
        getResponsesIntent.putExtra("Get Responses Alert ID Extra", mAlertId);
        Active911ApiService.enqueueWork(getResponsesIntent);

        // External data (nearby buildings and events) is requested only when the alert has none
        // cached, so it is fetched once per alert.
        if (alert.externalData == null) {
            Intent getExternalDataIntent = new Intent(Active911Application.getInstance(), Active911ApiService.class);
            getExternalDataIntent.putExtra("Active911ApiServiceAction", "Get External Data");
            getExternalDataIntent.putExtra("Get External Data Alert ID Extra", mAlertId);
            // The Handler is created on the calling thread, the main thread in onCreate, so the
            // callback below runs there and may touch views.
            getExternalDataIntent.putExtra("Result Receiver", new ResultReceiver(new Handler()) {
                @Override
                public void onReceiveResult(int resultCode, Bundle resultData) {
                    // The result code is ignored: the alert is reloaded into mAlert and every
                    // section rebuilt whether or not the fetch succeeded.
                    loadAlert();
                    onAlertLoaded();
                }
            });
            Active911ApiService.enqueueWork(getExternalDataIntent);
        }
    }

    /**
     * Inflates the data-binding layout and wires listeners; content is filled later by
     * onAlertLoaded, which needs the binding created here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_alert, container, false, null);
        // Required so onPrepareOptionsMenu runs and can reveal the edit action.
        setHasOptionsMenu(true);

        // Tapping the responders summary or the report summary is dispatched through onClick below
        // by view id.
        binding.alertRespondersContent.setOnClickListener(this);
        binding.alertRespondersContent.setClickable(true);

        binding.alertReportContent.setOnClickListener(this);
        binding.alertReportContent.setClickable(true);

        // Wires the shared navigation buttons to this alert id.
        AlertNavUtil.setNavButtonListeners(this, mAlertId, -1, binding.navButtons, false);

        // Kept in a field because createResponseButton and updateResponders toggle it outside of
        // view creation.
        mButtonProcessingPlaceholder = binding.buttonProcessingPlaceholder;
        // The scroll view's touch handler marks the alert read and clears its notification on the
        // first touch.
        binding.alertFragmentScrollView.setOnTouchListener(this);

        // make the address lines tappable to open the map
        bindAddressClickable(binding.alertAddressView);
        // Both address and city lines open the map on a confirmed single tap.
        bindAddressClickable(binding.alertCityView);

        // The current view title is set only when the alert is already set at view creation.
        Active911Activity activity = (Active911Activity) getActivity();
        if (activity!= null && mAlert != null) {
            activity.setCurrentView(mAlert.title, R.id.agency_alerts_view);
        }
        // Both headers toggle their tables in onClick.
        binding.alertNearbyBuildingsHeader.setOnClickListener(this);
        binding.alertNearbyEventsHeader.setOnClickListener(this);

        return binding.getRoot();
    }

    /**
     * Fills every section from mAlert; it needs mAlert set and the view created, and it may run
     * more than once for the same view, as the external-data callback calls it again after
     * reloading.
     */
    @Override
    public void onAlertLoaded() {
        // Tell the server that the alert was read.
        Intent markAlertReadIntent = new Intent(Active911Application.getInstance(), Active911ApiService.class);
        // Queues the server-side read receipt before the view check, so it is sent even when the
        // view is gone.
        markAlertReadIntent.putExtra("Active911ApiServiceAction", "Mark Alert Read");
        markAlertReadIntent.putExtra("Mark Alert Read Alert ID Extra", mAlertId);
        Active911ApiService.enqueueWork(markAlertReadIntent);

        // Model access through the application, which the code treats as the same singleton used
        // in onCreate.
        Active911Singleton model = Active911Application.getModel();

        // Without a view nothing below can be populated, so the method stops after the read
        // receipt.
        ViewGroup layout = (ViewGroup) getView();
        if (layout == null) {
            return;
        }

        // Asks for focus on the root.
        layout.requestFocus();

        // Populate alert
        DbAgency agency = model.getAgency(mAlert.agency_id);
        // With no agency in the model the header stays unset and the incident hub link is never
        // added.
        if (agency != null) {
            binding.alertAgencyHeader.setText(agency.title);

            // The incident hub link is shown only when the comms repository knows this agency's
            // uuid and the agency has its flag set; any failure along the way leaves it hidden.
            ActiveCommsModule activeCommsModule = ActiveCommsModule.getInstance();
            boolean show_comms_link = false;
            // Any exception from the comms module is caught below so it cannot stop the rest of
            // the alert from loading.
            try {
                String agencyId = agency.agency_uuid;
                IncidentHubCore incidentHubCore = activeCommsModule.incidentHubCore;
                if (incidentHubCore == null) {
                    Log.e("COMMS_MODULE", "Module used before initialization!");
                } else {
                    ActiveCommsRepo activeCommsRepo = incidentHubCore.activeCommsRepo;
                    if (activeCommsRepo == null) {
                        Log.e("ActiveCommsNotificationUtil", "IncidentHubCore initialized with null repo!");
                    } else {
                        CommsAgency commsAgency = activeCommsRepo.getCommsAgencyFromAccountId(agencyId);
                        // A missing comms agency counts the same as one without the flag.
                        show_comms_link = commsAgency != null && commsAgency.hasFlag();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Got exception from comms module", e);
                // Resetting here keeps the link hidden if the exception was thrown after the flag
                // was computed.
                show_comms_link = false;
            }

            // Add the incident hub link only when the comms agency has its flag set
            if (show_comms_link) {
                // The child fragment manager ties the link fragment to this fragment's lifecycle.
                FragmentManager fmanager = getChildFragmentManager();
                // Looking up by tag stops a second link fragment being added when onAlertLoaded
                // runs again.
                Fragment fragment = fmanager.findFragmentByTag("incident_hub");
                if (fragment == null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("agency_uuid", agency.agency_uuid);
                    bundle.putInt("alert_id", mAlertId);

                    FragmentTransaction fragmentTransaction = fmanager.beginTransaction();
                    // The bundle passes the agency uuid and alert id to IncidentHubLinkFragment,
                    // added into the container with tag "incident_hub".
                    fragmentTransaction.add(R.id.incident_hub_link_fragment, IncidentHubLinkFragment.class, bundle, "incident_hub");
                    fragmentTransaction.commit();
                }

                // Reassigned on every load; the listener reads mAlert when tapped, so it uses the
                // title current at that time.
                binding.incidentHubLinkFragment.setOnClickListener(v -> {
                    Active911Activity activity2 = (Active911Activity) requireActivity();
                    String tabTitle = "Alert";
                    // Falls back to the title "Alert" if mAlert is cleared by the time of the tap.
                    if (mAlert != null) {
                        tabTitle = mAlert.title;
                    } else {
                        Log.w(TAG, "onAlertLoaded: mAlert was null while navigating to incident hub!!!" +
                                " Defaulting page title to \"Alert\" instead of the real alert title.");
                    }
                    activity2.navigateToIncidentHub(mAlertId, tabTitle);
                });
            }
        }

        // Build the response buttons with no current response selected.
        setResponseButtons(null);

        // Blank or null parts are dropped; e.g. place "Depot" and address "12 Main St" give
        // "Depot\n12 Main St", and no place gives just "12 Main St".
        boolean isPlaceEmpty = isEmpty(mAlert.place);
        String place = isPlaceEmpty ? "" : mAlert.place + "\n";
        String address = isEmpty(mAlert.address) ? "" : mAlert.address;
        binding.alertAddressView.setText(place + address);

        // City and state join as "Springfield, OR " with a trailing space; either part may be
        // missing.
        String city = isEmpty(mAlert.city) ? "" : mAlert.city + ", ";
        String state = isEmpty(mAlert.state) ? "" : mAlert.state + " ";
        binding.alertCityView.setText(city + state);

        // Assumes the fragment is still attached.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        TableLayout table_layout = binding.alertDetailsTable;
        // Cleared first because the table is rebuilt on every load.
        table_layout.removeAllViews();

        addTableRow(inflater, table_layout, getString(R.string.alert_title_label), mAlert.title);
        addTableRow(inflater, table_layout, getString(R.string.alert_id_label), String.valueOf(mAlert.id));
        addTableRow(inflater, table_layout, getString(R.string.alert_received_label), (String) DateFormat.format("MMM dd, yyyy, k:mm:ss", mAlert.received));

        // Optional fields
        for (String item : dataLabels.keySet()) {
            if (mAlert.additionalData.containsKey(item)) {
                String text = mAlert.additionalData.get(item);

                if (!"".equals(text)) {
                    addTableRow(inflater, table_layout, getString(dataLabels.get(item)), text);
                }
            }
        }

        // Shows a not-found message unless both coordinates are non-zero; e.g. latitude 45.5 with
        // longitude 0 still gets the message.
        String gps_text = getString(R.string.unable_to_find_on_map);
        // Six decimal places, e.g. 45.512300, -122.658700, formatted with the default locale.
        if (mAlert.latitude != 0 && mAlert.longitude != 0) {
            gps_text = String.format("%.6f, %.6f", mAlert.latitude, mAlert.longitude);
        }
        addTableRow(inflater, table_layout, "GPS", gps_text);
        addTableRow(inflater, table_layout, getString(R.string.alert_content_label), mAlert.message);

        ViewGroup external_links_table = binding.alertExternalLinks;
        // Cleared first so a reload does not duplicate links.
        external_links_table.removeAllViews();
        List<Map<String, String>> links = mAlert.getExternalLinks();
        for (int i = 0; i < links.size(); i++) {
            // Each link map is turned into a row by createExternalLink, which skips maps without a
            // "url".
            createExternalLink(links.get(i), external_links_table);
        }

        // Fills the responder counts and reselects this device's response button.
        updateResponders();

        // Starts the asynchronous nearest-marker fetch; the table is filled later by
        // NearestMarkersReceiver.
        getNearestMarkersIfMappable();
        
        // Both nearby sections start hidden and are shown below only when there is data for them.
        View nearbyBuildingsLayout = binding.alertNearbyBuildings;
        nearbyBuildingsLayout.setVisibility(View.GONE);
        View nearbyEventsLayout = binding.alertNearbyEvents;
        nearbyEventsLayout.setVisibility(View.GONE);

        // Buildings are shown only when external data exists and has at least one building.
        if (mAlert.externalData != null && mAlert.externalData.buildings.size() > 0){
            HashMap<String, String> properties = new HashMap<>();
            properties.put("Number of Buildings Displayed",
                    Integer.toString(mAlert.externalData.buildings.size()));
            properties.put("agency", Integer.toString(mAlert.agency_id));
            model.sendCustomMixpanelEvent("Alert/CLSS/Nearbybuildings/Viewed", properties);

            nearbyBuildingsLayout.setVisibility(View.VISIBLE);
            // Sorts in place, nearest first; the shared list keeps this order, so the index passed
            // to each row's listener names its position in the sorted list.
            mAlert.externalData.buildings.sort(new Comparator<DbAlert.ExternalData.HoneywellBuilding>() {
                @Override
                public int compare(DbAlert.ExternalData.HoneywellBuilding o1, DbAlert.ExternalData.HoneywellBuilding o2) {
                    // The distance difference is scaled by 1000 and rounded, so distances that
                    // differ by less than 0.0005 compare as equal; e.g. 1.2 and 1.5 give -300.
                    return Math.round((o1.getDistanceFromLocation(mAlert.latitude, mAlert.longitude)
                            - o2.getDistanceFromLocation(mAlert.latitude, mAlert.longitude)) * 1000);
                }
            });
            TableLayout nearbyBuildingsTable = binding.nearbyBuildingsTableLayout;
            nearbyBuildingsTable.removeAllViews();

            // Collects each event once across all buildings, with the distance of the building
            // where it was first met.
            LinkedList<DbAlert.ExternalData.HoneywellEvent> nearbyEventsList = new LinkedList<>();
            HashMap<String, Float> eventDistanceMap = new HashMap<>();

            // Builds one row per building, tagged with its sorted index as the entity id.
            for (int i = 0; i < mAlert.externalData.buildings.size(); i++){
                DbAlert.ExternalData.HoneywellBuilding building =
                        mAlert.externalData.buildings.get(i);
                ConstraintLayout tableRow = (ConstraintLayout) inflater.inflate(R.layout.external_data_table_item,
                        nearbyBuildingsTable, false);
                nearbyBuildingsTable.addView(tableRow);
                // Building rows pass the index as a string with forEvent false; event rows below
                // pass the event id with true.
                tableRow.setOnClickListener(new ExternalDataRowClickListener(this, Integer.toString(i), false));
                TextView descriptionTextView = tableRow.findViewById(R.id.external_data_description);
                descriptionTextView.setText(building.name);

                // Distance from the alert's coordinates, formatted by LocationUtil.
                float dist = building.getDistanceFromLocation(mAlert.latitude, mAlert.longitude);
                TextView locationTextView = tableRow.findViewById(R.id.external_data_location);
                String distLabel = LocationUtil.getDistanceString(dist);
                locationTextView.setText(distLabel);

                for(DbAlert.ExternalData.HoneywellEvent e :
                        building.events){
                    // Because buildings are visited nearest first, an event shared by several
                    // buildings keeps the distance of the nearest one; later duplicates are
                    // skipped.
                    if (eventDistanceMap.get(e.eventId) == null) {
                        nearbyEventsList.add(e);
                        eventDistanceMap.put(e.eventId, dist);
                    }
                }
            }
            // The events section and its analytics event appear only when at least one building
            // listed an event.
            if(!nearbyEventsList.isEmpty()){
                HashMap<String, String> eventProperties = new HashMap<>();
                eventProperties.put("Number of Events Displayed",
                        Integer.toString(nearbyEventsList.size()));
                eventProperties.put("agency", Integer.toString(mAlert.agency_id));
                model.sendCustomMixpanelEvent("Alert/CLSS/NearbyEvents/Viewed",
                        eventProperties);

                nearbyEventsLayout.setVisibility(View.VISIBLE);
                TableLayout nearbyEventsTable = binding.nearbyEventsTableLayout;
                nearbyEventsTable.removeAllViews();
                // Events sort by date, oldest first; events with no date count as time 0 and sort
                // ahead of dated ones.
                nearbyEventsList.sort(new Comparator<DbAlert.ExternalData.HoneywellEvent>() {
                    @Override
                    public int compare(DbAlert.ExternalData.HoneywellEvent o1, DbAlert.ExternalData.HoneywellEvent o2) {
                        Date o1Date = o1.getEventDate();
                        Date o2Date = o2.getEventDate();
                        long time1 = o1Date == null ? 0 : o1Date.getTime();
                        long time2 = o2Date == null ? 0 : o2Date.getTime();
                        return Long.compare(time1, time2);
                    }
                });
                for(DbAlert.ExternalData.HoneywellEvent event : nearbyEventsList){
                    ConstraintLayout tableRow = (ConstraintLayout) inflater.inflate(R.layout.external_data_table_item,
                            nearbyEventsTable, false);
                    nearbyEventsTable.addView(tableRow);
                    tableRow.setOnClickListener(new ExternalDataRowClickListener(this, event.eventId, true));
                    TextView descriptionTextView = tableRow.findViewById(R.id.external_data_description);
                    descriptionTextView.setText(event.eventDescription);
                    // Every listed event has a distance entry from the loop above, so unboxing
                    // here has a value.
                    float dist = eventDistanceMap.get(event.eventId);
                    Date eventDate = event.getEventDate();
                    String eventReceiveTimeString = "";
                    if(eventDate != null){
                        // Elapsed minutes are rounded; e.g. 150000 ms ago is 2.5 minutes and shows
                        // as 3.
                        int minutesAgo = Math.round((float)(new Date().getTime() - eventDate.getTime()) / (1000 * 60));
                        eventReceiveTimeString = getString(R.string.minutes_ago, minutesAgo) + " - ";
                    }
                    TextView locationTextView = tableRow.findViewById(R.id.external_data_location);
                    String distLabel = LocationUtil.getDistanceString(dist);
                    locationTextView.setText(eventReceiveTimeString + distLabel);
                }
            }
        }
    }

    /**
     * Handles taps on the responders and report summaries, which navigate with the alert id, and
     * on the two nearby headers, which toggle their tables.
     */
    @Override
    public void onClick(View view) {
        // Built for every click even though only the navigation branches use it.
        Bundle bundle = new Bundle();
        bundle.putInt("alert_id", mAlertId);

        // NavController throws IllegalArgumentException when the action cannot be resolved from
        // the current destination; it is logged rather than crashing.
        try {
            if (view.getId() == R.id.alert_responders_content) {
                NavHostFragment.findNavController(this).navigate(R.id.navigate_to_responders_fragment, bundle);
            } else if (view.getId() == R.id.alert_report_content) {
                NavHostFragment.findNavController(this).navigate(R.id.navigate_to_alert_report_fragment, bundle);
            } else if (view.getId() == R.id.alert_nearby_buildings_header
            || view.getId() == R.id.alert_nearby_events_header){
                // Each header toggles its own table only.
                TableLayout tableLayout;
                if (view.getId() == R.id.alert_nearby_buildings_header){
                    tableLayout = binding.nearbyBuildingsTableLayout;
                }else{
                    tableLayout = binding.nearbyEventsTableLayout;
                }
                // A GONE table is shown and gets an up chevron; a visible one is hidden and gets a
                // down chevron.
                boolean showElements = tableLayout.getVisibility() == View.GONE;
                tableLayout.setVisibility(showElements ? View.VISIBLE : View.GONE);
                int drawableId = showElements ? R.drawable.ic_chevron_up : R.drawable.ic_chevron_down;
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        drawableId, 0);
            }

        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * First touch on the scroll view marks the alert read in the model and cancels its
     * notification, whose id is the alert id.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Runs on every touch; once mAlert is read, only the notification cancel repeats.
        try{
            // markAlertRead returns the updated alert, which replaces mAlert.
            if(!mAlert.read) { mAlert = Active911Application.getModel().markAlertRead(mAlert); }
            NotificationManager nm = (NotificationManager) Active911Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(mAlertId);
        } catch (Exception e) {
            // ignore touches that arrive before the alert is loaded
        }
        // Returning false leaves the touch to the scroll view so scrolling still works.
        return false;
    }

    /**
     * Requests up to 5 nearby markers around the alert's coordinates when the condition below
     * holds; otherwise hides the section and clears old rows.
     */
    private void getNearestMarkersIfMappable(){
        // Unlike the GPS row, this runs the fetch when either coordinate is non-zero.
        if((ViewGroup) this.getView() == null || (mAlert.latitude != 0 || mAlert.longitude != 0)) {
            binding.alertNearestMarkers.setVisibility(View.VISIBLE);

            // The LatLng and Location copies carry the same coordinates; only the LatLng values
            // are sent.
            LatLng finalLatLong = new LatLng(mAlert.latitude, mAlert.longitude);
            Location centerLocation = new Location("Active911");
            centerLocation.setLatitude(finalLatLong.latitude);
            centerLocation.setLongitude(finalLatLong.longitude);

            Intent intent = new Intent(Active911Application.getInstance(), Active911ApiService.class);
            intent.putExtra("Active911ApiServiceAction", "Fetch Pois");
            // The receiver's Handler is created on the calling thread, the main thread here, so
            // its callback can update views.
            intent.putExtra("Result Receiver", new NearestMarkersReceiver(new Handler()));
            // Request extras must use the key strings the API service reads for the "Fetch Pois"
            // action.
            intent.putExtra("Request ID", ALERT_NEAREST_MARKER_REQUEST_ID);
            intent.putExtra("Center Lat", finalLatLong.latitude);
            intent.putExtra("Center Lon", finalLatLong.longitude);
            // The radius here must match the one NearestMarkersReceiver reports when nothing is
            // found.
            intent.putExtra("Max Results", 5);
            intent.putExtra("Location Radius", 8046.0F);

            Active911ApiService.enqueueWork(intent);
        } else {
            // INVISIBLE rather than GONE keeps the section's space in the layout.
            binding.alertNearestMarkers.setVisibility(View.INVISIBLE);
            binding.nearestMarkerTableLayout.removeAllViews();
        }
    }

    /***************************************************/
    // Helper methods

    private static boolean isEmpty(String str) {
       // Treats null and the empty string alike; whitespace-only strings count as non-empty.
       return str == null || str.equals("");
    }

    /**
     * Makes an address line show a pressed background and open the map on a confirmed single tap,
     * passing the alert id and "alert_nav" true.
     */
    private void bindAddressClickable(View view) {
        Active911Activity activity = (Active911Activity) getActivity();
        if (activity == null) return;

        // makes the address clickable
        AlertFragment alertFragment = this;
        // The gesture detector tells single taps from double taps and scrolls, so only a confirmed
        // single tap opens the map.
        GestureDetectorCompat detector = new GestureDetectorCompat(
                activity,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        Bundle args = new Bundle();
                        args.putInt("alert_id", mAlertId);
                        args.putBoolean("alert_nav", true);
                        AlertNavUtil.openMap(alertFragment, args);
                        return false;
                    }
                }
        );
        // Clickable so the view receives the full touch sequence.
        view.setClickable(true);
        // Replaces any previous touch listener on the view.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // highlight while pressed
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(android.R.drawable.list_selector_background);
                // restore the background when released
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Restores the background to the theme's color attribute on release; a
                    // cancelled touch keeps the pressed background.
                    TypedValue value = new TypedValue();
                    getActivity().getTheme().resolveAttribute(R.attr.color, value, true);
                    view.setBackgroundColor(value.data);
                }
                // Every event is forwarded so the detector can confirm the single tap.
                detector.onTouchEvent(motionEvent);
                // Returning false leaves the event unconsumed by this listener.
                return false;
            }
        });
    }

    /**
     * Adds one label/value row to the details table with the label at 16sp and the value at 20sp.
     */
    private void addTableRow(LayoutInflater inflater, TableLayout layout, String label, String data) {
        TableRow row = (TableRow) inflater.inflate(R.layout.row_alert_data, null, false);
        TextView label_view = (TextView) row.findViewById(R.id.row_alert_data_label);
        TextView data_view = (TextView) row.findViewById(R.id.row_alert_data_value);
        // Selectable so the value can be copied.
        data_view.setTextIsSelectable(true);
        // Linkify.ALL turns recognized web addresses, email addresses and phone numbers in the
        // value into links.
        data_view.setAutoLinkMask(Linkify.ALL);
        label_view.setText(label);
        label_view.setTextSize(16);
        data_view.setText(data);
        data_view.setTextSize(20);
        layout.addView(row);
    }

    /**
     * Builds one tappable external link row from a map with "url", and optionally "alt_url",
     * "icon" and "title"; maps without a "url" are skipped.
     */
    private void createExternalLink(Map<String, String> link, ViewGroup layout) {
        // A link without "url" adds no row at all.
        final String url = link.get("url");
        if (url == null) {
            return;
        }

        // An alternate URL, when present, opens on long press.
        final String alt_url = link.get("alt_url");

        String icon = link.get("icon");
        String label = link.get("title");

    	LayoutInflater inflater = (LayoutInflater)layout.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout link_layout = (RelativeLayout)inflater.inflate(R.layout.view_external_link, layout, false);

        if (icon != null) {
            ImageView icon_view = (ImageView)link_layout.findViewById(R.id.external_link_icon);
            // The icon is looked up by drawable name; Resources.getIdentifier returns 0 for an
            // unknown name, which sets no background.
            int resid = layout.getContext().getResources().getIdentifier(
            		icon, "drawable", layout.getContext().getPackageName());
            // An unknown icon name leaves the link with no icon rather than the default.
            icon_view.setBackgroundResource(resid);
        } else {
            ImageView icon_view = (ImageView) link_layout.findViewById(R.id.external_link_icon);
            icon_view.setBackgroundResource(R.drawable.ic_external_link);
        }

        TextView label_view = (TextView)link_layout.findViewById(R.id.external_link_label);
        // The URL itself serves as the label when no title is given.
        if (label != null) {
            label_view.setText(label);
        } else {
            label_view.setText(url);
        }

        // The URL is parsed at tap time and opened with ACTION_VIEW.
        link_layout.setOnClickListener(view -> {
            Uri uri = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        });
        // Returning true from the long-press handler stops a long press from also counting as a
        // click.
        if (alt_url != null) {
            link_layout.setOnLongClickListener(view -> {
                Uri uri = Uri.parse(alt_url);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return true;
            });
        }
        // Rows are added in the order the alert lists them.
        layout.addView(link_layout);
    }

    /**
     * Counts responses as watchers (action starting with "watch") or active responders, and
     * restores this device's button row with its response selected; synchronized because it runs
     * both from loading and from publish callbacks.
     */
    private synchronized void updateResponders() {
        ViewGroup viewGroup = (ViewGroup) this.getView();
        if (viewGroup == null) {
            return;
        }

        // get alert info
        TextView alertRespondersValue = binding.alertRespondersValue;
        // Counters start at zero on each call, so the text always reflects the current model list.
        int active = 0;
        int watch = 0;

        Active911Singleton model = Active911Application.getModel();
        // Reads the responses cached in the model, filled by the responses request queued in
        // onCreate.
        List<DbResponse> responses = model.getResponse(mAlert);
        for (DbResponse res: responses) {
            // The action name is the part before the first colon, e.g. "watch:x" gives "watch"; an
            // action with no colon is used whole.
            String[] action = res.action.split(":");
            String action_name = action[0];
            // Anything not named "watch" counts as active.
            if (action_name.equals("watch")) {
                watch++;
            } else {
                active++;
            }
            // This device's response re-shows both button rows, hides the processing placeholder
            // and rebuilds the buttons with that response selected.
            if (res.device_id == Active911Application.getMyDeviceId()) {
                binding.alertFragmentResponseButtonsRow1.setVisibility(View.VISIBLE);
                binding.alertFragmentResponseButtonsRow2.setVisibility(View.VISIBLE);
                mButtonProcessingPlaceholder.setVisibility(View.GONE);
                setResponseButtons(action_name);
            }
        }

        // E.g. three responses, one of them "watch", give "2 <responders unit> (1 <watchers
        // unit>)".
        alertRespondersValue.setText(active + " " + getString(R.string.responders_unit) + " (" + watch + " " + getString(R.string.watchers_unit) + ")");
    }

    /**
     * Guard for publish callbacks, which can arrive before the model or the alert is ready.
     */
    private void updateRespondersIfModelReady() {
        if (Active911Application.getModel() != null && mAlert != null) {
            updateResponders();
        }
    }

    /**
     * Rebuilds both response button rows from the agency's vocabulary, or the default labels, with
     * currentResponse selected; null selects none.
     */
    private void setResponseButtons(String currentResponse) {
        // Create response buttons
        DbAgency agency = Active911Singleton.getInstance().getAgency(mAlert.agency_id);
        // A missing agency or one without a vocabulary falls back to the default labels.
        String vocabulary = agency != null ? agency.response_vocabulary : null;
        String[] responses;
        if (vocabulary == null) {
            // The default button order follows HashMap key iteration, not the order the labels
            // were put.
            responses = defaultLabels.keySet().toArray(new String[defaultLabels.size()]);
        } else {
            // The vocabulary is tab-separated, e.g. "Resp\tCancel\tArrive" makes three buttons.
            responses = TextUtils.split(vocabulary, "\t");
        }

        // Six or more responses split across two rows; fewer stay on one row.
        int numResponses = responses.length;
        int row1Count = numResponses;
        int row2Count = 0;
        // Row 1 takes the smaller half, e.g. 7 responses give 3 in row 1 and 4 in row 2, while 5
        // give 5 and 0.
        if (numResponses >= 6) {
            row1Count = numResponses / 2;
            row2Count = numResponses - row1Count;
        }

        // Assumes the view exists; returns if either row is missing from the layout.
        ViewGroup row1 = (ViewGroup) this.getView().findViewById(R.id.alert_fragment_response_buttons_row_1);
        ViewGroup row2 = (ViewGroup) this.getView().findViewById(R.id.alert_fragment_response_buttons_row_2);
        if (row1 == null ||row2 == null) {
            return;
        }

        // Cleared so repeated calls replace rather than add buttons.
        row1.removeAllViews();
        row2.removeAllViews();

        // Each button gets an equal weight share; e.g. 3 buttons get 33.33 each, and only the last
        // in the row has no right margin.
        for (int i = 0; i < row1Count; i++) {
            float rowWeight = (float) (100.0 / row1Count);
            View button = createResponseButton(mAlert.agency_id, responses, i, rowWeight, row1, row2, currentResponse, i == row1Count - 1);
            row1.addView(button);
        }

        // Row 2 indices continue after row 1, so each button keeps its position in the full
        // response list.
        for (int i = 0; i < row2Count; i++) {
            float rowWeight = (float) (100.0 / row2Count);
            View button = createResponseButton(mAlert.agency_id, responses, i + row1Count, rowWeight, row1, row2, currentResponse, i == row2Count - 1);
            row2.addView(button);
        }
    }

    /**
     * Creates one response button for responses[i], with its layout weight, its tap handling and
     * its selected state.
     */
    private View createResponseButton(int agencyId, String[] responses, int i, float weight, ViewGroup row1, ViewGroup row2, String currentResponse, boolean isLast) {
        Activity context = getActivity();
        // Inflated without a parent; layout params are set below.
        View button = context.getLayoutInflater().inflate(R.layout.button_response, null);

        String response = responses[i];

        TextView responseButtonText = (TextView) button.findViewById(R.id.response_button_text);

        responseButtonText.setText(response);

        // Sizes convert dp to pixels; e.g. at density 2.0 the height is 96 px and the margin 8 px.
        float density = getContext().getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) (48 * density), // 48 dp
                weight);
        // Only non-last buttons get a right margin, so spacing appears between buttons but not
        // after the last.
        if (!isLast) {
            // Add right margin to all but the last button
            lp.setMargins(0, 0, (int)(4*density), 0);  //4dp rightMargin
        }
        button.setLayoutParams(lp);

        // Consumes every touch event; on release it hides both rows and shows the processing
        // placeholder until updateResponders sees the new response.
        button.setOnTouchListener((View v, MotionEvent event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                row1.setVisibility(View.GONE);
                row2.setVisibility(View.GONE);
                mButtonProcessingPlaceholder.setVisibility(View.VISIBLE);

                // Records the response in the model, then sends the analytics event with the
                // agency, label and index.
                Active911Application.getModel().updateMyResponse(mAlertId, response);
                Active911Singleton.getInstance().sendMixpanelResponseButtonEvent(agencyId, response, i);
                // Calls performClick so the release still counts as a click for accessibility.
                v.performClick();
            }
            return true;
        });
        // if this responder responded to the alert...
        if (currentResponse != null && currentResponse.equals(response)) {
            // The current response is shown selected and its touch handler removed, so tapping it
            // again does nothing.
            button.setSelected(true);
            responseButtonText.setTextColor(ThemeUtil.getColor(getActivity().getTheme(), R.attr.selectedResponseTextColor));
            // no need for onTouchListener since this button is already selected.
            button.setOnTouchListener(null);
        }

        // The caller adds the button to the row.
        return button;
    }

    /***************************************************/
    // Device listener methods

    @Override
    public void onResume() {
        // Rereads the alert id from the arguments and subscribes to device updates while resumed;
        // onPause unsubscribes.
        super.onResume();
        if (getArguments() != null) {
            mAlertId = getArguments().getInt("alert_id");
        }
        // Registration makes onPublish fire for published updates until onPause removes it.
        Active911Application.getModel().getPubSubModel().registerDeviceListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume so no publish reaches a paused fragment.
        Active911Application.getModel().getPubSubModel().removeDeviceListener(this);
    }

    @Override
    public void onPublish(List alerts) {
        // Publish callbacks can come off the main thread, so the view refresh is posted to it.
        super.onPublish(alerts);
        // Refresh the responder counts on the UI thread
        this.getActivity().runOnUiThread(this ::updateRespondersIfModelReady);
    }

    /**************************************************/
    // ActionBar methods

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The edit action is shown when at least one agency is capable of "create_alert";
        // otherwise its visibility is left as the menu defines.
        Active911Singleton model = Active911Singleton.getInstance();
        List<DbAgency> agencies = model.getCapableAgencies("create_alert");
        if(agencies.size() > 0) {
            MenuItem item = menu.findItem(R.id.action_edit_alert);
            item.setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * The edit action passes this alert, read fresh from the model, to the create-alert screen for
     * editing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit_alert) {
            Bundle bundle = new Bundle();
            // The alert may be null if the model no longer holds it; it is passed as is.
            DbAlert alert_to_edit = Active911Application.getModel().getAlert(mAlertId);
            bundle.putParcelable(CreateAlertFragment.ALERT_EXTRA, alert_to_edit);
            NavController navController = NavHostFragment.findNavController( this );
            navController.navigate(R.id.action_alertFragment_to_createAlertFragment, bundle);
            return true;
        }

        // Other items go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**************************************************/
    // Active Context Menu

    @Override
    public void onCreateContextMenu(ContextMenu menu, View nearestMarkerRow, ContextMenu.ContextMenuInfo info) {
        // Builds the long-press menu for a nearest-marker row and marks that row as the selected
        // one.
        Active911Activity activity = (Active911Activity) getActivity();
        if (activity ==  null) {
            return;
        }
        // The row's tag is the Active911Location set when the row was built in
        // NearestMarkersReceiver.
        super.onCreateContextMenu(menu, nearestMarkerRow, info);
        Active911Location marker = (Active911Location) nearestMarkerRow.getTag();
        // Highlights the pressed row with the theme's primary background color.
        nearestMarkerRow.setBackgroundColor(ThemeUtil.getColor(requireContext().getTheme(), R.attr.primaryBackgroundColor));
        activity.getMenuInflater().inflate(R.menu.nearest_marker_options, menu);
        // The selected row is tracked by id: give the previously selected row a fresh id first.
        View layout = this.getView();
        // Only one view may hold the selected-row id, so the previous holder gets a fresh
        // generated id before this row takes it.
        if (layout != null) {
            View view = layout.findViewById(R.id.selected_nearest_marker_row);
            if (view != null) {
                view.setId(View.generateViewId());
            }
        }

        // Lets a later long press find this row by id and clear it.
        nearestMarkerRow.setId(R.id.selected_nearest_marker_row);
        MenuItem mapItem = menu.findItem(R.id.view_nearest_marker_map);
        MenuItem detailsItem = menu.findItem(R.id.view_nearest_marker_details);

        // The map item opens the map centered on the marker; returning false lets normal menu
        // handling continue.
        mapItem.setOnMenuItemClickListener(menuItem -> {
            onNearestMarkerClicked(marker, nearestMarkerRow);
            return false;
        });

        // The details item navigates to the location screen with the marker as the "location"
        // argument.
        detailsItem.setOnMenuItemClickListener(menuItem -> {
            Bundle bundle = new Bundle();
            bundle.putParcelable("location", marker);
            NavController navController = NavHostFragment.findNavController(this);
            navController.navigate(R.id.navigate_to_location_fragment, bundle);
            return false;
        });
    }

    /**
     * Shared target for row taps and the map menu item; the view argument is not used.
     */
    private void onNearestMarkerClicked(Active911Location poiSelected, View view) {
        onNearestLocationClick(poiSelected);
    }

    /**
     * A plain tap on a marker row opens the map on that marker.
     */
    private void addNearestMarkerListeners(View row, Active911Location poi) {
        row.setOnClickListener(view -> {
            onNearestMarkerClicked(poi, view);
        });
    }

    /**
     * Opens the map with the location and "alert_nav" true, the same flag the address taps use.
     */
    public void onNearestLocationClick(Active911Location location) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("active911_location", location);
        bundle.putBoolean("alert_nav", true);
        AlertNavUtil.openMap(this, bundle);
    }

    /**
     * Inner class: reads mAlertId and mAlert from the enclosing fragment at click time, while
     * navigation uses the fragment passed in.
     */
    public class ExternalDataRowClickListener implements View.OnClickListener {
        private final AlertFragment fragment;
        private final String entityId;
        private final boolean forEvent;

        /**
         * entityId is a building's sorted index or an event id, told apart by forEvent.
         */
        public ExternalDataRowClickListener(AlertFragment fragment, String entityId, boolean forEvent) {
            this.fragment = fragment;
            this.entityId = entityId;
            this.forEvent = forEvent;
        }

        /**
         * Navigates to the external data screen, then sends a click analytics event.
         */
        @Override
        public void onClick(View view) {
            // The destination receives the alert id, the entity id and whether it is an event.
            Bundle bundle = new Bundle();
            bundle.putInt("alert_id", mAlertId);
            bundle.putString("external_entity_id", entityId);
            bundle.putBoolean("for_event", forEvent);
            NavController navController = NavHostFragment.findNavController(fragment);
            navController.navigate(R.id.action_alertFragment_to_externalDataFragment, bundle);
            Active911Singleton model = Active911Singleton.getInstance();
            HashMap<String, String> properties = new HashMap<>();
            properties.put("agency", Integer.toString(mAlert.agency_id));
            // Gives "Alert/CLSS/NearbyEvents/Clicked" for events and
            // "Alert/CLSS/Nearbybuilding/Clicked" for buildings.
            String viewedEventName = "Alert/CLSS/Nearby";
            viewedEventName += forEvent ? "Events" : "building";
            model.sendCustomMixpanelEvent(viewedEventName + "/Clicked", properties);
        }
    }

    /**
     * Receives the nearest-marker fetch result on the Handler given at construction, the main
     * thread here, and updates the table or shows an error banner.
     */
    public class NearestMarkersReceiver extends ResultReceiver {

        public NearestMarkersReceiver(Handler handler) {
            super(handler);
        }

        /**
         * Only result codes 2 and 0 are handled; any other code changes nothing.
         */
        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            // 2: fetching the markers failed, 0: markers fetched
            if (resultCode == 2) {
                // Failure shows an error banner with the service's "Result Error" text, but only
                // when the activity has a banner container.
                Active911Activity activity = (Active911Activity) getActivity();
                // Skipping when the container is absent keeps the replace below from failing.
                if (activity == null || activity.findViewById(R.id.alert_banner_container) == null) {
                    return;
                }
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replaces any banner already in the container, so only one is shown at a time.
                mBannerFragment = FeedbackBannerFragment.newInstance(FeedbackBannerFragment.BannerType.ERROR, resultData.getString("Result Error"), 10000, true);
                fragmentTransaction.replace(R.id.alert_banner_container, mBannerFragment);

                // Allows committing after state was saved, since the result can arrive while the
                // activity is stopping; the banner may then be lost.
                fragmentTransaction.commitAllowingStateLoss();
            } else if (resultCode == 0) {
                // Success carries the marker list in "Poi List" and the center in "Center Lat" and
                // "Center Lon".
                List<Active911Location> markers = resultData.getParcelableArrayList("Poi List");
                Location centerLocation = new Location("Active911");
                // The center read back here is used only to measure each marker's distance.
                centerLocation.setLatitude(resultData.getFloat("Center Lat"));
                centerLocation.setLongitude(resultData.getFloat("Center Lon"));

                // A result that arrives after the view is gone is dropped.
                ViewGroup layout = (ViewGroup) getView();
                if (layout == null) {
                    return;
                }

                // Cleared so a repeated fetch replaces rather than appends rows.
                TableLayout tableLayout = layout.findViewById(R.id.nearest_marker_table_layout);
                // Rows follow the list order returned by the service.
                tableLayout.removeAllViews();
                // An empty list shows a "none found within" message with the request radius
                // instead.
                if (markers.size() > 0) {
                    for (Active911Location location : markers) {
                        View mapRow = LayoutInflater.from(getContext()).inflate(R.layout.nearest_marker_row, null);
                        ImageView icon = mapRow.findViewById(R.id.nearest_marker_icon);
                        TextView name = mapRow.findViewById(R.id.nearest_marker_name);
                        TextView distance = mapRow.findViewById(R.id.nearest_marker_distance);

                        try {
                            // A failing marker icon is logged and the row is still added without
                            // it.
                            icon.setImageBitmap(IconUtil.getMarker(location.icon_color, location.icon_filename, false));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        name.setText(location.name);
                        Location poiLocation = new Location("Active911");
                        poiLocation.setLatitude(location.latitude);
                        poiLocation.setLongitude(location.longitude);
                        // Distance is the straight-line meters from the center, formatted by
                        // LocationUtil.
                        String distanceString = LocationUtil.getDistanceString(centerLocation.distanceTo(poiLocation));
                        distance.setText(distanceString);

                        // Each marker is wrapped in a TableRow so the table lays it out full
                        // width.
                        TableRow row = new TableRow(getContext());
                        TableRow.LayoutParams params = new TableRow.LayoutParams(
                                TableLayout.LayoutParams.MATCH_PARENT,
                                TableLayout.LayoutParams.WRAP_CONTENT);
                        row.setLayoutParams(params);
                        row.addView(mapRow);
                        // The tag carries the location so the context menu can find which marker
                        // was long-pressed.
                        row.setTag(location);
                        addNearestMarkerListeners(row, location);
                        // Registering the row makes a long press call onCreateContextMenu with
                        // this row.
                        registerForContextMenu(row);
                        tableLayout.addView(row);
                    }
                } else {
                    // Uses the same radius the request sent, so the message matches the area
                    // searched.
                    String radandunits = LocationUtil.getDistanceString(8046.0F);
                    String message = getString(R.string.no_markers_found_within) + " " + radandunits;
                    TextView textView = new TextView(getContext());
                    textView.setText(message);
                    TableRow row = new TableRow(getContext());
                    TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                    // Margins are in pixels, not dp.
                    layoutParams.setMargins(10, 15, 0, 24);
                    row.setLayoutParams(layoutParams);
                    row.addView(textView);
                    tableLayout.addView(row, layoutParams);
                    // The tap-and-hold hint is hidden because there are no rows to hold.
                    View nearestMarkersHint = layout.findViewById(R.id.alert_nearest_markers_tap_and_hold);
                    nearestMarkersHint.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
