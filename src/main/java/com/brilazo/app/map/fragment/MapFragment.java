/*
 * Drives the map screen from inflation to teardown. onCreateView inflates the binding, takes the
 * activity-scoped MapViewModel, reads the arguments into it and puts in a GoogleMapFragment; once
 * that calls onMapReady, the map gets its settings, listeners, markers and camera position.
 * Location, heading and pub-sub listeners run only between onResume and onPause; each callback
 * that arrives off the main thread is posted to it before drawMarkers or the camera is touched.
 * Long press, distance measuring and marker editing are separate modes that share the secondary
 * and standard button groups, and each entry point clears the other modes first. Server work goes
 * through Active911ApiService intents whose ResultReceiver merges results into the view model and
 * redraws.
 */
package com.brilazo.app.map.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.alert_detail.fragment.AlertFragment;
import com.brilazo.app.alert_detail.fragment.CreateAlertFragment;
import com.brilazo.app.api.Active911ApiService;
import com.brilazo.app.databinding.FragmentMapBinding;
import com.brilazo.app.map.BaseLayer;
import com.brilazo.app.map.MAP_TYPE;
import com.brilazo.app.map.MapViewModel;
import com.brilazo.app.model.Active911PubSub;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.model.type.Active911Location;
import com.brilazo.app.model.type.DbAgency;
import com.brilazo.app.model.type.DbAlert;
import com.brilazo.app.model.type.DbDevice;
import com.brilazo.app.shared.Active911Activity;
import com.brilazo.app.shared.Active911Application;
import com.brilazo.app.util.HeadingProvider;
import com.brilazo.app.util.IconUtil;
import com.brilazo.app.util.LocationUtil;
import com.brilazo.app.util.TimerUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The operational map: the alert being looked at, the agencies' personnel and units, and their
 * location markers. A long press offers distance measuring, the closest markers, and creating an
 * alert or a location marker there; a tapped location marker can be moved or deleted. The map
 * itself is a GoogleMapFragment, which hands every touch to onTouch first.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback, FilterSelectionFragment.Listener,
        Active911PubSub.Listener, LocationUtil.LocationAndBearingListener {
    /**
     * Log tag, used only when a navigation is refused.
     */
    private static final String TAG = "MapFragment";
    /**
     * Preference keys shared with the layer settings; sendLayerChangeMixpanelEvent and
     * applyMapSettings read the same keys with the same defaults.
     */
    private static final String SAVED_MAP_TYPE = "saved_map_type";
    private static final String SAVED_TRAFFIC_ENABLED = "saved_traffic_enabled";
    /**
     * Stored as a string and parsed as a float by zoomWindow; the default is "15.5".
     */
    private static final String ZOOM_WINDOW = "zoom_window";
    /**
     * Limits sent with the closest-markers request; the radius also appears in the empty-menu
     * message, formatted by getDistanceString as the metre distances elsewhere are.
     */
    private static final int CLOSEST_MARKERS_COUNT = 5;
    private static final float CLOSEST_MARKERS_RADIUS = 8046.0F;

    /**
     * The agency and its used icons that the filter sheet last showed; the layer analytics event
     * reports them.
     */
    public static DbAgency selectedFilteringAgency;
    /**
     * May be null; only its size is reported, as "Used Icons".
     */
    public static List<String> selectedFilteringAgencyShownIcons;

    /**
     * Null after onDestroyView; result callbacks that can outlive the view check it before
     * touching views.
     */
    private FragmentMapBinding binding;
    /**
     * Scoped to the activity, so the alert, fetched locations, markers and last camera position
     * outlive this fragment's view.
     */
    private MapViewModel viewModel;
    /**
     * Null until onMapReady and again after onDestroyView; drawMarkers and fetchLocations return
     * early while it is null.
     */
    private GoogleMap map;
    /**
     * Created anew in every onResume and finished in onPause.
     */
    private LocationUtil locationUtil;
    private HeadingProvider headingProvider;
    /**
     * Set on every camera idle and cancelled in onPause; when it fires, fetchLocations runs for
     * the area then on screen.
     */
    private TimerUtil.TimerSpacer fetchTimer;
    /**
     * Latest fix, null until the first arrives; the centre button, heading rotation and in-app
     * directions depend on it.
     */
    private Location lastLocation;
    /** While true the camera follows the device; any touch on the map ends it. */
    private boolean following;
    /**
     * Removed and added again by every drawMarkers call.
     */
    private Marker alertMarker;
    /**
     * The long-press marker and point; set in onMapLongClick and cleared by clearPress. Measuring,
     * closest markers and create actions read pressedLatLng.
     */
    private Marker pressMarker;
    private LatLng pressedLatLng;
    /**
     * Location marker chosen for editing and, once a move begins, its starting position so cancel
     * can put it back.
     */
    private Marker selectedMarker;
    private LatLng selectedMarkerOrigin;
    /**
     * While drawingPolyline is true, taps add points and long presses and marker clicks are
     * ignored.
     */
    private boolean drawingPolyline;
    private Polyline polyline;
    private final List<LatLng> polylinePoints = new ArrayList<>();
    /**
     * Non-null exactly while the filter sheet is shown; it lives in the activity's fragment
     * manager, so it is removed in onDestroyView.
     */
    private FilterSelectionFragment filterFragment;

    /** The map types LayerSelectionFragment offers, each with its preview picture. */
    public static ArrayList<BaseLayer> getBaseLayers() {
        // The application context is used because this is static and may run with no fragment
        // attached.
        Context context = Active911Application.getInstance();
        // A fresh list on each call, in the order normal, satellite, hybrid.
        return new ArrayList<>(Arrays.asList(
                new BaseLayer(MAP_TYPE.NORMAL, ContextCompat.getDrawable(context, R.drawable.map_layer_normal)),
                new BaseLayer(MAP_TYPE.SATELLITE, ContextCompat.getDrawable(context, R.drawable.map_layer_satellite)),
                new BaseLayer(MAP_TYPE.HYBRID, ContextCompat.getDrawable(context, R.drawable.map_layer_hybrid))));
    }

    /** Reports the current map settings and the filters of the agency the filter sheet shows. */
    public static void sendLayerChangeMixpanelEvent() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
        // getType may return null for an unknown stored id, and the next lines then report the
        // default type.
        MAP_TYPE mapType = MAP_TYPE.getType(prefs.getInt(SAVED_MAP_TYPE, MAP_TYPE.getDefault().getOrderId()));
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Map Type", (mapType != null ? mapType : MAP_TYPE.getDefault()).name());
        // Traffic defaults to on, matching applyMapSettings.
        properties.put("Traffic", prefs.getBoolean(SAVED_TRAFFIC_ENABLED, true) ? "On" : "Off");
        properties.put("Zoom Window", prefs.getString(ZOOM_WINDOW, "15.5"));
        DbAgency agency = selectedFilteringAgency;
        if (agency != null) {
            properties.put("agency", Integer.toString(agency.id));
            // Only an explicit FALSE counts as off: null reports "On", so a new agency with no
            // setting shows its personnel layer.
            properties.put("Personnel", !Boolean.FALSE.equals(agency.responders_layer_enabled) ? "On" : "Off");
            properties.put("Units", !Boolean.FALSE.equals(agency.units_layer_enabled) ? "On" : "Off");
            // Hidden icons are a tab-separated list; its length is reported as a count, not the
            // names.
            List<String> hidden = hiddenIcons(agency);
            properties.put("Hidden Icons", Integer.toString(hidden.size()));
            if (selectedFilteringAgencyShownIcons != null) {
                properties.put("Used Icons", Integer.toString(selectedFilteringAgencyShownIcons.size()));
            }
        }
        // Sent even when no agency has been filtered, with only the map settings.
        Active911Singleton.getInstance().sendCustomMixpanelEvent("Alert/Mapping/Layers/Changed", properties);
    }

    /** Refresh and directions buttons. */
    public static void onViewClicked(MapFragment fragment, View view) {
        // Dispatches on view id; any other id does nothing.
        if (view.getId() == R.id.refresh_map_button) {
            fragment.refresh();
        } else if (view.getId() == R.id.directions_map_button) {
            fragment.showDirections();
        }
    }

    /** Buttons offered after a long press. */
    public static void onPressActionClicked(MapFragment fragment, View view) {
        int id = view.getId();
        // All five long-press buttons share this handler and are told apart by id.
        if (id == R.id.draw_polyline_button) {
            fragment.startPolyline();
        } else if (id == R.id.list_closest_button) {
            fragment.fetchClosestMarkers(view);
        } else if (id == R.id.create_alert_button) {
            // The create screens get the long-pressed point; the press UI is left as it is when
            // navigating.
            Bundle args = new Bundle();
            args.putParcelable(CreateAlertFragment.LOCATION_EXTRA, fragment.pressedLatLng);
            fragment.navigate(R.id.action_mapFragment_to_createAlertFragment, args);
        } else if (id == R.id.create_location_button) {
            Bundle args = new Bundle();
            args.putParcelable(EditLocationMarkerFragment.GPS_LOCATION_EXTRA, fragment.pressedLatLng);
            fragment.navigate(R.id.action_mapFragment_to_editLocationMarkerFragment, args);
        } else if (id == R.id.close_button) {
            fragment.clearPress();
        }
    }

    /** Ends distance measuring. */
    public static void onClosePolylineClicked(MapFragment fragment, View view) {
        fragment.stopPolyline();
    }

    /** Move, delete, save or cancel for the selected location marker. */
    public static void onActionClicked(MapFragment fragment, View view) {
        int id = view.getId();
        Marker marker = fragment.selectedMarker;
        // Without a selected marker none of these buttons do anything.
        if (marker == null) {
            return;
        }
        // onMarkerClick only selects markers tagged with an Active911Location, so this cast holds.
        Active911Location location = (Active911Location) marker.getTag();
        if (id == R.id.location_update_button) {
            // The origin is saved before dragging is enabled, so cancel can restore it.
            fragment.selectedMarkerOrigin = marker.getPosition();
            marker.setDraggable(true);
            fragment.binding.locationEditTitle.setText(R.string.map_move_location_hint);
            fragment.showLocationButtons(true);
        } else if (id == R.id.location_delete_button) {
            // Both dialog buttons route to onDialogButtonClicked, which tells them apart by which.
            new AlertDialog.Builder(fragment.requireContext())
                    .setMessage(fragment.getString(R.string.map_confirm_delete_location, location.name))
                    .setPositiveButton(R.string.delete, (dialog, which) -> onDialogButtonClicked(fragment, dialog, which))
                    .setNegativeButton(R.string.cancel, (dialog, which) -> onDialogButtonClicked(fragment, dialog, which))
                    .show();
        } else if (id == R.id.location_save_button) {
            // The dragged position replaces the coordinates, narrowed to float; every other field
            // is copied unchanged.
            LatLng position = marker.getPosition();
            Active911Location moved = new Active911Location(location.id, location.agency_id, location.name,
                    location.description, (float) position.latitude, (float) position.longitude,
                    location.icon_color, location.icon_filename, location.resources, location.expiration_timestamp);
            Bundle args = new Bundle();
            args.putParcelable(EditLocationMarkerFragment.A911_LOCATION_EXTRA, moved);
            args.putBoolean(EditLocationMarkerFragment.EDIT_EXTRA, true);
            // The moved copy goes to the edit screen in edit mode; nothing is sent to the server
            // from here.
            fragment.navigate(R.id.action_mapFragment_to_editLocationMarkerFragment, args);
        } else if (id == R.id.location_cancel_button) {
            // Only a marker whose move started has an origin; cancelling before a move just clears
            // the selection.
            if (fragment.selectedMarkerOrigin != null) {
                marker.setPosition(fragment.selectedMarkerOrigin);
            }
            // clearSelection also turns dragging off.
            fragment.clearSelection();
        }
    }

    /** Answer to the delete confirmation: delete sends the request, any other button only closes. */
    public static void onDialogButtonClicked(MapFragment fragment, android.content.DialogInterface dialog, int which) {
        // Dismissed first so the dialog closes whatever the answer.
        dialog.dismiss();
        // The selection is checked again because it can be cleared while the dialog is open.
        if (which == android.content.DialogInterface.BUTTON_POSITIVE && fragment.selectedMarker != null) {
            fragment.deleteLocation((Active911Location) fragment.selectedMarker.getTag());
        }
    }

    /** Centre, layers and filters buttons. */
    public static void onControlClicked(MapFragment fragment, View view) {
        int id = view.getId();
        if (id == R.id.center_map_button) {
            // Set before moving so later fixes keep the camera on the device.
            fragment.following = true;
            // Falls back to the alert when there is no fix yet; with neither, following stays on
            // and the first fix moves the camera.
            LatLng target = fragment.lastLocation != null
                    ? new LatLng(fragment.lastLocation.getLatitude(), fragment.lastLocation.getLongitude())
                    : fragment.destination();
            if (target != null && fragment.map != null) {
                fragment.map.animateCamera(CameraUpdateFactory.newLatLngZoom(target, fragment.zoomWindow()));
            }
        } else if (id == R.id.map_layers_button) {
            // The layer screen is reached by destination id with no arguments.
            fragment.navigate(R.id.layerSelectionFragment, null);
        } else if (id == R.id.map_filters_button) {
            fragment.toggleFilters();
        }
    }

    /** Closes the filter sheet. */
    public static void onCloseFiltersClicked(MapFragment fragment, View view) {
        fragment.hideFilters();
    }

    /** A marker picked from the closest-markers menu shown on the anchor button. */
    public static boolean onPopupMenuItemClicked(MapFragment fragment, TextView anchor, MenuItem item) {
        // False when no marker for that id is drawn, for example one hidden by a filter.
        return fragment.showLocation(item.getItemId());
    }

    /** A location fix, delivered on the main thread. */
    public static void onLocationReceived(MapFragment fragment, Location location) {
        // Every fix is kept, even when the camera is not following.
        fragment.lastLocation = location;
        if (fragment.following && fragment.map != null) {
            // Zoom is read from preferences on each fix, so a changed zoom window applies at once.
            fragment.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), fragment.zoomWindow()));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container; the returned root view is what gets attached.
        binding = FragmentMapBinding.inflate(inflater, container, false);
        // Taken from the activity so the state kept in it survives recreating this view.
        viewModel = new ViewModelProvider(requireActivity()).get(MapViewModel.class);
        // Runs before the map exists, so destination and positionCamera later see the alert set
        // here.
        readArguments();

        // A restored map fragment has lost its parent, so a new one is always put in.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.google_map_fragment_container, GoogleMapFragment.newInstance(this), GoogleMapFragment.TAG)
                .commit();

        binding.refreshMapButton.setOnClickListener(v -> onViewClicked(this, v));
        binding.directionsMapButton.setOnClickListener(v -> onViewClicked(this, v));
        // The five long-press buttons share one handler.
        for (View button : new View[]{binding.drawPolylineButton, binding.listClosestButton,
                binding.createAlertButton, binding.createLocationButton, binding.closeButton}) {
            button.setOnClickListener(v -> onPressActionClicked(this, v));
        }
        binding.closePolylineButton.setOnClickListener(v -> onClosePolylineClicked(this, v));
        // Move, delete, save and cancel share one handler keyed on view id.
        for (View button : new View[]{binding.locationUpdateButton, binding.locationDeleteButton,
                binding.locationSaveButton, binding.locationCancelButton}) {
            button.setOnClickListener(v -> onActionClicked(this, v));
        }
        for (View button : new View[]{binding.centerMapButton, binding.mapLayersButton, binding.mapFiltersButton}) {
            button.setOnClickListener(v -> onControlClicked(this, v));
        }
        // R.id.closeButton closes the filter sheet; it is a different id from the long-press
        // close_button.
        binding.getRoot().findViewById(R.id.closeButton).setOnClickListener(v -> onCloseFiltersClicked(this, v));
        // Directions make sense only with a destination, so the button is hidden without one.
        binding.directionsMapButton.setVisibility(destination() != null ? View.VISIBLE : View.GONE);

        // Marks the map entry as current in the activity's navigation; skipped if detached.
        Active911Activity activity = (Active911Activity) getActivity();
        if (activity != null) {
            activity.setCurrentView(R.string.action_map, R.id.map_view);
        }
        // Created once per view; started and stopped with resume and pause.
        headingProvider = new HeadingProvider(requireContext(), this::onHeadingUpdated);
        // Location markers of the visible area are fetched once the camera has rested for a second.
        fetchTimer = TimerUtil.getTimer(() -> {
            if (getActivity() != null) getActivity().runOnUiThread(this::fetchLocations);
        }, 1000);
        return binding.getRoot();
    }

    /**
     * Arguments: alert_id with alert_nav (from an alert), building_index (one of its buildings),
     * active911_location (a marker to show), back_nav (back from editing a marker) and
     * tab_navigation_used (the map tab, which starts with no alert).
     */
    private void readArguments() {
        // With no arguments the view model keeps whatever alert and camera it already holds.
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        // Checked before alert_id, so if both are present the alert wins.
        if (args.getBoolean("tab_navigation_used", false)) {
            viewModel.alertId = 0;
            viewModel.alert = null;
            viewModel.lastCameraPosition = null;
        }
        // Only positive ids select an alert; getAlert may still give null, and destination then
        // returns null.
        if (args.getInt("alert_id", 0) > 0) {
            viewModel.alertId = args.getInt("alert_id");
            viewModel.alert = Active911Singleton.getInstance().getAlert(viewModel.alertId);
            // Cleared so positionCamera centres on the new alert instead of the saved view.
            viewModel.lastCameraPosition = null;
        }
        Active911Location location = args.getParcelable("active911_location");
        if (location != null) {
            // Keyed by id, so it replaces any marker with the same id.
            viewModel.locations.put(location.id, location);
        }
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        map = googleMap;
        // Needs map to be set, which the line before ensures.
        applyMapSettings();
        // Either fine or coarse permission is enough to show the device's own position on the map.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
        // The fragment's own centre button replaces the map's location button.
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.setOnMapLongClickListener(this::onMapLongClick);
        map.setOnMapClickListener(this::onMapClick);
        map.setOnMarkerClickListener(this::onMarkerClick);
        map.setOnInfoWindowClickListener(this::onInfoWindowClick);
        // Every camera stop restarts the one-second wait before fetching locations.
        map.setOnCameraIdleListener(() -> fetchTimer.set());
        // Markers are drawn before the camera moves, so the first frame already has them.
        drawMarkers();
        positionCamera();
    }

    /**
     * Offered every touch on the map before the map sees it. A touch ends following the device;
     * the map still gets the touch.
     */
    public boolean onTouch(View view, MotionEvent event) {
        // Only the first finger down is checked; the rest of the gesture changes nothing here.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            following = false;
        }
        // False lets the map handle the touch as usual.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Active911Singleton model = Active911Singleton.getInstance();
        // Registered here and removed in onPause, so redraws only happen while resumed.
        model.getPubSubModel().registerDeviceListener(this);
        model.getPubSubModel().registerAgencyListener(this);
        // Each resume creates a new LocationUtil with this fragment as its listener.
        locationUtil = new LocationUtil(this);
        locationUtil.setHighAccuracy(true);
        locationUtil.connect();
        headingProvider.start();
        // The map is non-null only when coming back to an existing view; on a fresh view
        // onMapReady does this work.
        if (map != null) {
            // Back from the layer, filter or marker size settings.
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null && activity.redrawMapMarkers) {
                // The flag is cleared before the caches are invalidated so the next resume does
                // not invalidate them again.
                activity.redrawMapMarkers = false;
                IconUtil.invalidateAllCaches();
            }
            applyMapSettings();
            drawMarkers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Active911Singleton model = Active911Singleton.getInstance();
        model.getPubSubModel().removeDeviceListener(this);
        // Undoes registerAgencyListener from onResume.
        model.getPubSubModel().removeAgenciesListener(this);
        // Non-null here because onResume always runs before onPause.
        locationUtil.finish();
        headingProvider.stop();
        // Stops a pending fetch firing after the fragment has paused.
        fetchTimer.cancel();
        if (map != null) {
            // Saved for positionCamera when the map is shown again.
            viewModel.lastCameraPosition = map.getCameraPosition();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (filterFragment != null) {
            // commitAllowingStateLoss because the view can be destroyed after the activity has
            // saved its state.
            requireActivity().getSupportFragmentManager().beginTransaction().remove(filterFragment).commitAllowingStateLoss();
            filterFragment = null;
        }
        // Cleared so later callbacks see the view and map are gone.
        map = null;
        binding = null;
    }

    @Override
    public void onPublish(List events) {
        // Devices moved or agency layers changed; published off the main thread.
        if (getActivity() != null) {
            // drawMarkers rebuilds every marker, not just the changed ones.
            getActivity().runOnUiThread(this::drawMarkers);
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        // Location callbacks are also posted to the UI thread; nothing happens when detached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> onLocationReceived(this, location));
        }
    }

    @Override
    public void onBearingChanged(float bearing) {
    }

    /** While following the device, the map turns with it. */
    private void onHeadingUpdated(float heading) {
        // Needs a fix as well, so the map does not rotate before it is centred on the device.
        if (following && map != null && lastLocation != null) {
            // Only the bearing changes; target, zoom and tilt are copied from the current camera
            // and the move is instant, not animated.
            map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(map.getCameraPosition()).bearing(heading).build()));
        }
    }

    @Override
    public void onMarkerFilter() {
        // Filter changes take effect by a full redraw.
        drawMarkers();
    }

    @Override
    public void onFilterViewNavigate(boolean isMainView) {
        // The corner buttons are hidden while the filter sheet shows a sub-view.
        binding.cornerButtonGroup.setVisibility(isMainView ? View.VISIBLE : View.GONE);
    }

    private void applyMapSettings() {
        // Called only when map is non-null: from onMapReady and from onResume after its null
        // check.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        MAP_TYPE mapType = MAP_TYPE.getType(prefs.getInt(SAVED_MAP_TYPE, MAP_TYPE.getDefault().getOrderId()));
        // An unknown stored type falls back to the default.
        MAP_TYPE.setMapType(map, mapType != null ? mapType : MAP_TYPE.getDefault());
        map.setTrafficEnabled(prefs.getBoolean(SAVED_TRAFFIC_ENABLED, true));
    }

    private float zoomWindow() {
        // Float.parseFloat throws NumberFormatException if the stored string is not a number.
        return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(requireContext()).getString(ZOOM_WINDOW, "15.5"));
    }

    /** The alert, or the building of the alert given by building_index; null without an alert. */
    private LatLng destination() {
        DbAlert alert = viewModel.alert;
        // Missing coordinates, or exactly 0,0, count as no location.
        if (alert == null || alert.latitude == null || alert.longitude == null
                || (alert.latitude == 0 && alert.longitude == 0)) {
            return null;
        }
        Bundle args = getArguments();
        // building_index must lie in 0..size-1; index 2 with two buildings falls through to the
        // alert's own coordinates.
        int building = args != null ? args.getInt("building_index", -1) : -1;
        if (building >= 0 && alert.externalData != null && building < alert.externalData.buildings.size()) {
            DbAlert.ExternalData.HoneywellBuilding b = alert.externalData.buildings.get(building);
            return new LatLng(b.latitude, b.longitude);
        }
        return new LatLng(alert.latitude, alert.longitude);
    }

    private void positionCamera() {
        MainActivity activity = (MainActivity) getActivity();
        Bundle args = getArguments();
        // Back navigation is detected from either the activity flag or the back_nav argument.
        boolean back = (activity != null && activity.backButtonToMap) || (args != null && args.getBoolean("back_nav", false));
        Active911Location location = args != null ? args.getParcelable("active911_location") : null;
        LatLng destination = destination();
        // Order: the saved camera when returning or when there is nothing else to show, then a
        // passed marker, then the alert, else following. With a saved camera, no back flag and an
        // alert, the alert wins.
        if (viewModel.lastCameraPosition != null && (back || (location == null && destination == null))) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(viewModel.lastCameraPosition));
        } else if (location != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.latitude, location.longitude), zoomWindow()));
        } else if (destination != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(destination, zoomWindow()));
        } else {
            // No camera move here; the first location fix centres the map.
            following = true;
        }
    }

    private static List<String> hiddenIcons(DbAgency agency) {
        // Null means no hidden icons.
        return agency.hidden_location_icons == null ? new ArrayList<>()
                : Arrays.asList(agency.hidden_location_icons.split("\t"));
    }

    /** Redraws the alert, the devices of agencies whose layer is on, and the unhidden location markers. */
    private void drawMarkers() {
        // Nothing can be drawn before onMapReady or after the view is gone.
        if (map == null) {
            return;
        }
        Active911Singleton model = Active911Singleton.getInstance();
        if (alertMarker != null) alertMarker.remove();
        alertMarker = null;
        // The alert is drawn only when destination finds coordinates for it.
        if (viewModel.alert != null && destination() != null) {
            alertMarker = map.addMarker(IconUtil.getDestinationMarkerOptionsForAlert(viewModel.alert, false));
            // Tagged so onInfoWindowClick can open the alert.
            if (alertMarker != null) alertMarker.setTag(viewModel.alert);
        }

        // Every old device marker is removed and both maps cleared before rebuilding, so none are
        // left behind.
        for (int i = 0; i < viewModel.deviceMarkers.size(); i++) viewModel.deviceMarkers.valueAt(i).remove();
        viewModel.deviceMarkers.clear();
        viewModel.deviceAgencyIds.clear();
        androidx.collection.SparseArrayCompat<DbDevice> devices = model.getDevices();
        for (int i = 0; i < devices.size(); i++) {
            DbDevice device = devices.valueAt(i);
            // Devices at 0,0 or expired are not drawn.
            if ((device.latitude == 0 && device.longitude == 0) || device.isExpired()) {
                continue;
            }
            List<Integer> shownIn = new ArrayList<>();
            for (DbDevice.Membership membership : device.getMemberships()) {
                DbAgency agency = model.getAgency(membership.agency_id);
                // Units follow the agency's units layer and other devices its responders layer;
                // null counts as on.
                Boolean layer = agency == null ? null : (device.unit != null ? agency.units_layer_enabled : agency.responders_layer_enabled);
                if (agency != null && !Boolean.FALSE.equals(layer)) shownIn.add(agency.id);
            }
            // A device hidden in all of its agencies gets no marker.
            if (shownIn.isEmpty()) {
                continue;
            }
            viewModel.deviceAgencyIds.put(device.id, shownIn);
            // The first agency that shows the device picks its icon.
            Marker marker = map.addMarker(IconUtil.getDeviceMarkerOptions(device, shownIn.get(0), false, true));
            if (marker != null) {
                marker.setTag(device);
                viewModel.deviceMarkers.put(device.id, marker);
            }
        }

        for (int i = 0; i < viewModel.locationMarkers.size(); i++) viewModel.locationMarkers.valueAt(i).remove();
        viewModel.locationMarkers.clear();
        for (int i = 0; i < viewModel.locations.size(); i++) {
            Active911Location location = viewModel.locations.valueAt(i);
            DbAgency agency = model.getAgency(location.agency_id);
            // Skipped when the agency is unknown, its locations layer is off, the icon is hidden,
            // or the marker was deleted here.
            if (agency == null || Boolean.FALSE.equals(agency.locations_layer_enabled)
                    || hiddenIcons(agency).contains(location.icon_filename)
                    || viewModel.hiddenLocations.contains(location.id)) {
                continue;
            }
            // With an alert, the marker options include the distance to it.
            MarkerOptions options = viewModel.alert != null
                    ? IconUtil.getMarkerOptionsWithAlertDistance(location, viewModel.alert, requireContext())
                    : IconUtil.getMarkerOptions(location, false);
            Marker marker = map.addMarker(options);
            if (marker != null) {
                marker.setTag(location);
                viewModel.locationMarkers.put(location.id, marker);
            }
        }
    }

    /** Asks for the location markers inside the visible area. */
    private void fetchLocations() {
        if (map == null) {
            return;
        }
        // The request covers exactly the area on screen when the timer fired.
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        Intent intent = new Intent(Active911Application.getInstance(), Active911ApiService.class);
        intent.putExtra("Active911ApiServiceAction", "Fetch Pois");
        // The Handler takes the current looper; this runs on the UI thread, so results arrive
        // there too.
        intent.putExtra("Result Receiver", new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Only result code 2 is treated as an error here; any other code is read as a
                // result.
                if (resultCode == 2) {
                    showApiResult(false, resultData.getString("Result Error", getString(R.string.error_bad_mapdata_request)));
                    return;
                }
                ArrayList<Active911Location> locations = resultData.getParcelableArrayList("Poi List");
                if (locations != null) {
                    for (Active911Location location : locations) {
                        // Merged by id and never pruned, so locations build up until refresh
                        // clears them.
                        viewModel.locations.put(location.id, location);
                    }
                }
                // Redraws even when the result has no list.
                drawMarkers();
            }
        });
        intent.putExtra("NE Lat", bounds.northeast.latitude);
        intent.putExtra("NE Lon", bounds.northeast.longitude);
        intent.putExtra("SW Lat", bounds.southwest.latitude);
        intent.putExtra("SW Lon", bounds.southwest.longitude);
        Active911ApiService.enqueueWork(intent);
    }

    private void refresh() {
        // Deleted markers are un-hidden too, so they reappear if the server still returns them.
        viewModel.locations.clear();
        viewModel.hiddenLocations.clear();
        IconUtil.invalidateAllCaches();
        // The visible area is fetched again right after the local state is cleared.
        Active911Application.callHome();
        fetchLocations();
    }

    /** In-app directions from this device to the alert, or the maps app when routing_mode says so. */
    private void showDirections() {
        LatLng destination = destination();
        if (destination == null) {
            return;
        }
        String routingMode = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("routing_mode", "in_app");
        // The external maps app is also used when there is no fix to start from.
        if ("external".equals(routingMode) || lastLocation == null) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?f=d&daddr=" + destination.latitude + "%2C" + destination.longitude)));
            return;
        }
        TelephonyManager telephony = (TelephonyManager) requireContext().getSystemService(Context.TELEPHONY_SERVICE);
        Intent intent = new Intent(Active911Application.getInstance(), Active911ApiService.class);
        intent.putExtra("Active911ApiServiceAction", "Get Directions");
        intent.putExtra("Get Directions Origin", new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
        intent.putExtra("Get Directions Destination", destination);
        // An empty carrier name is sent when there is no telephony service.
        intent.putExtra("Post Metric Carrier", telephony != null ? telephony.getNetworkOperatorName() : "");
        intent.putExtra("Result Receiver", new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Unlike fetchLocations, any non-zero code is an error here.
                if (resultCode != 0) {
                    showApiResult(false, resultData.getString("Result Error", getString(R.string.error_no_directions)));
                    return;
                }
                Bundle args = new Bundle();
                // The route comes back under "key" and is passed on unchanged.
                args.putParcelable(DirectionsFragment.ARG_DIRECTIONS, resultData.getParcelable("key"));
                navigate(R.id.action_mapFragment_to_directionsFragment, args);
            }
        });
        Active911ApiService.enqueueWork(intent);
    }

    private void onMapLongClick(LatLng latLng) {
        // Long presses are ignored while measuring.
        if (drawingPolyline) {
            return;
        }
        // Any marker selection is cleared, so only one mode is active at a time.
        clearSelection();
        // A new press replaces the previous press marker.
        if (pressMarker != null) pressMarker.remove();
        pressedLatLng = latLng;
        pressMarker = map.addMarker(new MarkerOptions().position(latLng));
        binding.userMarkerLocationTitle.setText(getString(R.string.map_pressed_location, latLng.latitude, latLng.longitude));
        binding.userMarkerLocationTitle.setVisibility(View.VISIBLE);
        binding.mapInfoText.setVisibility(View.VISIBLE);
        Active911Singleton model = Active911Singleton.getInstance();
        // The create buttons show only when at least one agency grants that capability.
        binding.createAlertButton.setVisibility(model.getCapableAgencies("create_alert").isEmpty() ? View.GONE : View.VISIBLE);
        binding.createLocationButton.setVisibility(model.getCapableAgencies("edit_locations").isEmpty() ? View.GONE : View.VISIBLE);
        // Press mode swaps the standard buttons for the secondary ones.
        binding.secondaryMapButtons.setVisibility(View.VISIBLE);
        binding.distanceMapButtons.setVisibility(View.VISIBLE);
        binding.standardMapButtons.setVisibility(View.GONE);
    }

    /**
     * clearPress leaves the map in standard mode.
     */
    private void clearPress() {
        if (pressMarker != null) pressMarker.remove();
        pressMarker = null;
        pressedLatLng = null;
        binding.userMarkerLocationTitle.setVisibility(View.GONE);
        binding.mapInfoText.setVisibility(View.GONE);
        binding.distanceMapButtons.setVisibility(View.GONE);
        binding.secondaryMapButtons.setVisibility(View.GONE);
        binding.standardMapButtons.setVisibility(View.VISIBLE);
    }

    private void onMapClick(LatLng latLng) {
        // Taps only matter while measuring.
        if (!drawingPolyline) {
            return;
        }
        polylinePoints.add(latLng);
        // The whole line is redrawn from the point list on each tap.
        if (polyline != null) polyline.remove();
        polyline = map.addPolyline(new PolylineOptions().addAll(polylinePoints));
        // The total is the sum of segments: points A, B, C give d(A,B) + d(B,C); a single point
        // gives 0.
        float meters = 0;
        for (int i = 1; i < polylinePoints.size(); i++) {
            meters += LocationUtil.getDistanceBetween(polylinePoints.get(i - 1), polylinePoints.get(i));
        }
        binding.polylineDistanceTitle.setText(LocationUtil.getDistanceString(meters));
    }

    /** Distance measuring starts at the long-pressed point; each tap adds a point. */
    private void startPolyline() {
        // Saved before clearPress nulls pressedLatLng.
        LatLng start = pressedLatLng;
        clearPress();
        drawingPolyline = true;
        polylinePoints.clear();
        binding.mapInfoText.setVisibility(View.VISIBLE);
        binding.polylineDistanceTitle.setVisibility(View.VISIBLE);
        binding.polylineDistanceTitle.setText(R.string.map_measure_hint);
        binding.secondaryMapButtons.setVisibility(View.VISIBLE);
        binding.drawPolylineButtons.setVisibility(View.VISIBLE);
        binding.standardMapButtons.setVisibility(View.GONE);
        // Seeding the first point runs onMapClick, which replaces the hint with a zero distance;
        // the hint stays only with no start point.
        if (start != null) {
            onMapClick(start);
        }
    }

    private void stopPolyline() {
        // Ends measuring, drops the line and leaves the map in standard mode through clearPress.
        drawingPolyline = false;
        polylinePoints.clear();
        if (polyline != null) polyline.remove();
        polyline = null;
        binding.polylineDistanceTitle.setVisibility(View.GONE);
        binding.drawPolylineButtons.setVisibility(View.GONE);
        clearPress();
    }

    /** Lists the markers closest to the long-pressed point; picking one shows it. */
    private void fetchClosestMarkers(View anchor) {
        LatLng center = pressedLatLng;
        // Without a long-pressed point nothing is requested.
        if (center == null) {
            return;
        }
        Intent intent = new Intent(Active911Application.getInstance(), Active911ApiService.class);
        intent.putExtra("Active911ApiServiceAction", "Fetch Pois");
        intent.putExtra("Center Lat", center.latitude);
        intent.putExtra("Center Lon", center.longitude);
        // At most five results within the radius.
        intent.putExtra("Max Results", CLOSEST_MARKERS_COUNT);
        intent.putExtra("Location Radius", CLOSEST_MARKERS_RADIUS);
        intent.putExtra("Result Receiver", new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                ArrayList<Active911Location> locations = resultData.getParcelableArrayList("Poi List");
                // No menu once the view is gone, on a non-zero code, or without a list; each of
                // these shows the error banner.
                if (binding == null || resultCode != 0 || locations == null) {
                    showApiResult(false, resultData.getString("Result Error", getString(R.string.error_bad_mapdata_request)));
                    return;
                }
                PopupMenu menu = new PopupMenu(requireContext(), anchor);
                // An empty result gives one disabled item naming the search radius.
                if (locations.isEmpty()) {
                    menu.getMenu().add(getString(R.string.no_markers_found_within) + " "
                            + LocationUtil.getDistanceString(CLOSEST_MARKERS_RADIUS)).setEnabled(false);
                }
                for (int i = 0; i < locations.size(); i++) {
                    Active911Location location = locations.get(i);
                    // Results are merged so drawMarkers draws them and showLocation can find them
                    // by id.
                    viewModel.locations.put(location.id, location);
                    float meters = LocationUtil.getDistanceBetween(center, new LatLng(location.latitude, location.longitude));
                    // The item id is the location id and the order is the result order.
                    menu.getMenu().add(0, location.id, i, location.name + " (" + LocationUtil.getDistanceString(meters) + ")");
                }
                menu.setOnMenuItemClickListener(new MapFragmentMenuItemClickListener(MapFragment.this, anchor));
                // Drawn before the menu opens, so the picked marker already exists.
                drawMarkers();
                menu.show();
            }
        });
        Active911ApiService.enqueueWork(intent);
    }

    private boolean showLocation(int locationId) {
        // The marker can be missing when filters hide it; false then leaves the map as it is.
        Marker marker = viewModel.locationMarkers.get(locationId);
        if (marker == null) {
            return false;
        }
        clearPress();
        map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.showInfoWindow();
        return true;
    }

    private boolean onMarkerClick(Marker marker) {
        // Only location markers can be selected, and not while measuring; returning false keeps
        // the map's default handling.
        if (!(marker.getTag() instanceof Active911Location) || drawingPolyline) {
            return false;
        }
        // Clears any earlier selection before choosing this one.
        clearSelection();
        Active911Location location = (Active911Location) marker.getTag();
        boolean canEdit = false;
        for (DbAgency agency : Active911Singleton.getInstance().getCapableAgencies("edit_locations")) {
            // Editable when any agency with edit_locations matches the marker's agency.
            canEdit |= agency.id == location.agency_id;
        }
        // Without that capability nothing is selected and only the info window opens.
        if (canEdit) {
            selectedMarker = marker;
            binding.locationEditTitle.setText(location.name);
            binding.locationEditTitle.setVisibility(View.VISIBLE);
            binding.mapInfoText.setVisibility(View.VISIBLE);
            showLocationButtons(false);
        }
        // The info window still opens.
        return false;
    }

    /** moving: save and cancel; otherwise move and delete. */
    private void showLocationButtons(boolean moving) {
        binding.standardMapButtons.setVisibility(View.GONE);
        binding.secondaryMapButtons.setVisibility(View.VISIBLE);
        binding.locationEditButtons.setVisibility(View.VISIBLE);
        binding.locationUpdateButton.setVisibility(moving ? View.GONE : View.VISIBLE);
        binding.locationDeleteButton.setVisibility(moving ? View.GONE : View.VISIBLE);
        binding.locationSaveButton.setVisibility(moving ? View.VISIBLE : View.GONE);
        // Cancel shows in both states.
        binding.locationCancelButton.setVisibility(View.VISIBLE);
    }

    private void clearSelection() {
        // Dragging is turned off before the reference is dropped.
        if (selectedMarker != null) selectedMarker.setDraggable(false);
        selectedMarker = null;
        selectedMarkerOrigin = null;
        binding.locationEditTitle.setVisibility(View.GONE);
        binding.locationEditButtons.setVisibility(View.GONE);
        binding.mapInfoText.setVisibility(View.GONE);
        // Press and edit share the secondary group, so clearing one mode also hides the other's
        // buttons.
        binding.secondaryMapButtons.setVisibility(View.GONE);
        binding.standardMapButtons.setVisibility(View.VISIBLE);
    }

    private void onInfoWindowClick(Marker marker) {
        Object tag = marker.getTag();
        // Location and alert tags open their screens; device markers do nothing.
        if (tag instanceof Active911Location) {
            Bundle args = new Bundle();
            args.putParcelable(LocationFragment.ARG_LOCATION, (Active911Location) tag);
            navigate(R.id.action_mapFragment_to_locationFragment, args);
        } else if (tag instanceof DbAlert) {
            Bundle args = new Bundle();
            args.putInt("alert_id", ((DbAlert) tag).id);
            // Tells the alert screen it was opened from the map.
            args.putBoolean(AlertFragment.ARRIVED_FROM_MAP_EXTRA, true);
            navigate(R.id.action_global_alert_details_view, args);
        }
    }

    private void deleteLocation(Active911Location location) {
        Intent intent = new Intent(Active911Application.getInstance(), Active911ApiService.class);
        intent.putExtra("Active911ApiServiceAction", "Delete Location");
        intent.putExtra("Delete Location Extra", location);
        intent.putExtra("Result Receiver", new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode != 0) {
                    showApiResult(false, resultData.getString("Result Error", getString(R.string.error_support_contact)));
                    return;
                }
                // Removed locally and hidden by id, so a later fetch that still returns it is not
                // drawn until refresh.
                viewModel.locations.remove(location.id);
                viewModel.hiddenLocations.add(location.id);
                IconUtil.invalidateCachedLocation(location.id);
                // The view may be gone when the answer arrives; the data is updated either way.
                if (binding != null) {
                    clearSelection();
                    drawMarkers();
                }
            }
        });
        Active911ApiService.enqueueWork(intent);
    }

    /** The filter sheet holds a FilterSelectionFragment in the activity's fragment manager, so back in icon mode reaches it. */
    private void toggleFilters() {
        if (filterFragment != null) {
            hideFilters();
            return;
        }
        // With no agencies there is nothing to filter and the sheet stays closed.
        if (Active911Singleton.getInstance().getAgencies().size() == 0) {
            return;
        }
        filterFragment = new FilterSelectionFragment();
        // The listener is set before the commit so filter changes reach this fragment.
        filterFragment.listener = this;
        binding.getRoot().findViewById(R.id.filterBottomSheet).setVisibility(View.VISIBLE);
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.filterSelectionFragment, filterFragment)
                .commit();
    }

    private void hideFilters() {
        if (filterFragment == null) {
            return;
        }
        // A plain commit here, unlike onDestroyView.
        requireActivity().getSupportFragmentManager().beginTransaction().remove(filterFragment).commit();
        filterFragment = null;
        binding.getRoot().findViewById(R.id.filterBottomSheet).setVisibility(View.GONE);
        // Restores the corner buttons that onFilterViewNavigate may have hidden.
        binding.cornerButtonGroup.setVisibility(View.VISIBLE);
    }

    private void showApiResult(boolean success, String message) {
        Active911Activity activity = (Active911Activity) getActivity();
        if (activity != null) {
            // Every call here passes false; the banner is skipped when detached.
            activity.updateBannerOnApiResponse(success, message);
        }
    }

    private void navigate(int action, Bundle args) {
        try {
            // Every navigation here goes through this wrapper, so a refused one only logs.
            NavHostFragment.findNavController(this).navigate(action, args);
        } catch (IllegalArgumentException e) {
            // A second tap while the first navigation is under way.
            android.util.Log.w(TAG, "Navigation ignored: " + e.getMessage());
        }
    }
}
