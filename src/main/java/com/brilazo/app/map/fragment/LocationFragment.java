/*
 * Shows one location passed in the ARG_LOCATION argument. It sets the activity's current view to
 * the location's name, fills in its coordinates and description, and embeds a ResourceListFragment
 * for it. onCreate must read the argument before onCreateView uses mLocation.
 */
package com.brilazo.app.map.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.model.type.Active911Location;

public class LocationFragment extends Fragment {

	public static final String ARG_LOCATION = "location";

	/**
	 * Read once from the arguments in onCreate; stays null if no arguments were given.
	 */
	private Active911Location mLocation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		if (arguments != null) {
			mLocation = arguments.getParcelable(ARG_LOCATION);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_location, container, false);

		// The cast assumes the host is MainActivity; a detached fragment gives null, and the title
		// update is then skipped.
		final MainActivity activity = (MainActivity) getActivity();

		if (activity != null) {
			activity.setCurrentView(mLocation.name, -1);
		}

		final TextView lat_lon = view.findViewById(R.id.location_lat_lon_view);
		// Coordinates appear as latitude and longitude joined by a comma, with no space or
		// rounding, e.g. 45.5,-122.6.
		lat_lon.setText(mLocation.latitude + "," + mLocation.longitude);

		final TextView locationDescription = view.findViewById(R.id.location_description_view);
		locationDescription.setText(mLocation.description);

		// dynamically load and append list of ResourceListFragment
		final ResourceListFragment resourceListFragment = ResourceListFragment.newInstance(mLocation);
		// A ResourceListFragment is added into location_resource_list only if none is there yet.
		// It is added through this fragment's child manager.
		if (getChildFragmentManager().findFragmentById(R.id.location_resource_list) == null) {
			final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.location_resource_list, resourceListFragment);
			fragmentTransaction.commit();
		}

		return view;
	}
}
