/*
 * Shows one building, or one event and the building it belongs to, from the loaded alert's
 * external data, with a fixed map pin and a tappable list of the alert's other buildings. onCreate
 * reads the arguments and onCreateView inflates the binding and asks the child map fragment for
 * its map. onAlertLoaded resolves the entity, stores buildingLatLng and fills the views.
 * onMapReady centres on buildingLatLng, which only onAlertLoaded sets, so the map needs the alert
 * to be loaded first. Tapping another building opens a new instance of this fragment in building
 * mode with that building's index.
 */
package com.brilazo.app.alert_detail.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.brilazo.app.R;
import com.brilazo.app.alert_detail.AlertNavUtil;
import com.brilazo.app.databinding.FragmentExternalDataBinding;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.model.ColorModel;
import com.brilazo.app.model.type.DbAlert;
import com.brilazo.app.shared.Active911Activity;
import com.brilazo.app.shared.Active911Fragment;
import com.brilazo.app.util.LocationUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Objects;

public class ExternalDataFragment extends Active911Fragment implements OnMapReadyCallback {

    /**
     * Argument key whose string value is an event id in event mode, or a building's decimal list
     * index in building mode.
     */
    public static final String ARG_EXTERNAL_ENTITY_ID = "external_entity_id";
    /**
     * Argument key choosing the mode: true means ARG_EXTERNAL_ENTITY_ID holds an event id, false
     * means it holds a building index.
     */
    public static final String ARG_FOR_EVENT = "for_event";
    private String entityId;
    private LatLng buildingLatLng;
    private Boolean forEvent;
    private FragmentExternalDataBinding binding;

    @Override
    public void onAlertLoaded() {
        DbAlert.ExternalData.HoneywellEvent honeywellEvent = null;
        DbAlert.ExternalData.HoneywellBuilding honeywellBuilding = null;
        int buildingIndex = 0;
        String subject = "";

        // Event mode scans every building's events. buildingIndex starts at -1 and is raised
        // before each building is scanned, so it ends as the index of the building that holds the
        // event; for an event in the third building it is 2.
        if (forEvent) {
            buildingIndex = -1;
            for (DbAlert.ExternalData.HoneywellBuilding building : mAlert.externalData.buildings) {
                buildingIndex++;
                for (DbAlert.ExternalData.HoneywellEvent event : building.events) {
                    if (event.eventId.equals(entityId)) {
                        honeywellBuilding = building;
                        honeywellEvent = event;
                        // This break only leaves the events loop; the null check below stops the
                        // outer loop once a match is found.
                        break;
                    }
                }
                if (honeywellBuilding != null) {
                    break;
                }
            }
            subject = honeywellEvent.eventDescription;
        }
        else {
            // Building mode parses the id as a list index, so "2" selects the third building and
            // also becomes buildingIndex.
            honeywellBuilding = mAlert.externalData.buildings.get(Integer.parseInt(entityId));
            subject = honeywellBuilding.name;
            buildingIndex = Integer.parseInt(entityId);
        }
        buildingLatLng = new LatLng(honeywellBuilding.latitude, honeywellBuilding.longitude);

        // The nav buttons get the resolved building's index in both modes.
        AlertNavUtil.setNavButtonListeners(this, mAlertId, buildingIndex, binding.navButtons, true);

        // The title is the event description in event mode and the building name otherwise; if the
        // activity has no action bar or is another class, the exception is swallowed and the title
        // stays as it was.
        try {
            Objects.requireNonNull(((Active911Activity) getActivity()).getSupportActionBar()).setTitle(subject);
        }
        catch (Exception e) {

        }

        // The event header and table are shown only when an event was resolved, which happens only
        // in event mode.
        int visibilityFlag = View.GONE;
        if (honeywellEvent != null) {
            visibilityFlag = View.VISIBLE;
        }
        binding.honeywellEventDetailHeader.setVisibility(visibilityFlag);
        binding.honeywellEventDetailTable.setVisibility(visibilityFlag);

        if (honeywellEvent != null) {
            binding.eventDescriptionDataValue.setText(honeywellEvent.eventDescription);
            binding.zoneLabelDataValue.setText(honeywellEvent.zoneLabel);
            binding.pointDescriptionDataValue.setText(honeywellEvent.pointDescription);
            binding.pointTypeDataValue.setText(honeywellEvent.pointType);
            binding.eventTimeDataValue.setText(honeywellEvent.eventTime);
            binding.eventSourceDataValue.setText(mAlert.externalData.source);
        }


        binding.cityDataValue.setText(honeywellBuilding.city);
        binding.streetDataValue.setText(honeywellBuilding.street);
        binding.buildingNameDataValue.setText(honeywellBuilding.name);
        binding.contactDataValue.setText(honeywellBuilding.contactNumber);

        // Each building except the one on display, compared by reference, gets a row; i is kept as
        // a string, the same form building mode parses back at the top of this method.
        for (int i = 0; i< mAlert.externalData.buildings.size(); i++) {
            DbAlert.ExternalData.HoneywellBuilding building = mAlert.externalData.buildings.get(i);

            if (honeywellBuilding != building) {
                // The row is inflated without attaching to the table so that addView can attach it
                // explicitly.
                View buildingView = (ConstraintLayout) getActivity().getLayoutInflater().inflate(R.layout.external_data_table_item, binding.nearbyBuildingsTableLayout, false);
                binding.nearbyBuildingsTableLayout.addView(buildingView);
                final String indexText = Integer.toString(i);
                // Kept because inside the anonymous listener "this" is the listener, while the nav
                // controller must be found from the fragment.
                final Fragment fragment = this;
                buildingView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Bundle params = new Bundle();
                        params.putInt("alert_id",mAlertId);
                        params.putString(ARG_EXTERNAL_ENTITY_ID, indexText);
                        params.putBoolean(ARG_FOR_EVENT, false);
                        NavHostFragment.findNavController(fragment).navigate(R.id.navigate_to_externalDataFragment, params);

                        Active911Singleton singleton = Active911Singleton.getInstance();
                        HashMap messageProps = new HashMap();
                        messageProps.put("agency",Integer.toString(mAlert.agency_id));
                        singleton.sendCustomMixpanelEvent("Alert/CLSS/Nearbybuilding/Clicked",messageProps);
                    }
                });
                TextView descriptionText = buildingView.findViewById(R.id.external_data_description);
                descriptionText.setText(building.name);
                // The distance is measured from the alert's own coordinates, not from the
                // displayed building.
                final float distance = building.getDistanceFromLocation(mAlert.latitude,mAlert.longitude);

                TextView distanceText = buildingView.findViewById(R.id.external_data_location);
                distanceText.setText(LocationUtil.getDistanceString(distance));
            }
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate, so mAlertId is set by the time the base
        // fragment's creation runs.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mAlertId = arguments.getInt("alert_id");
            entityId = arguments.getString(ARG_EXTERNAL_ENTITY_ID);
            forEvent = arguments.getBoolean(ARG_FOR_EVENT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_external_data, container, false);

        // The map fragment is looked up among this fragment's children; if the layout holds none,
        // onMapReady is never called.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.google_map);

        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        return binding.getRoot();
    }

    public void onMapReady(GoogleMap googlemap) {
        // Zoom 17 is fixed, and disabling all gestures below keeps the map as a still view of the
        // building.
        googlemap.moveCamera(CameraUpdateFactory.newLatLngZoom( buildingLatLng, 17));

        UiSettings ourMap = googlemap.getUiSettings();

        ourMap.setAllGesturesEnabled(false);

        try {
            MarkerOptions options = new MarkerOptions();
            // The pin bitmap is scaled to 144 by 178 pixels and anchored at bottom centre so its
            // tip sits on the building; any exception falls back to the default marker at the same
            // spot.
            Bitmap pinBitmap = ColorModel.getMarkerBitmap("pin", "red");
            Bitmap scaledPinBitmap = Bitmap.createScaledBitmap(pinBitmap, 144, 178, false);

            options.position(buildingLatLng);
            options.icon(BitmapDescriptorFactory.fromBitmap(scaledPinBitmap));
            options.anchor(0.5f,1);
            googlemap.addMarker(options);
        }
        catch (Exception e) {
            MarkerOptions options = new MarkerOptions();
            options.position(buildingLatLng);
            googlemap.addMarker(options);
        }
    }

    @Override
    public void onStart() {
        // The up arrow is shown while this fragment is started and hidden again in onStop; a
        // missing action bar is ignored.
        super.onStart();
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (Exception e) {}
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        catch (Exception e) {}
    }
}
