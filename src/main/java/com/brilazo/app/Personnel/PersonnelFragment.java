/*
 * Shows the personnel screen: for each agency, an expandable group of assignments that have
 * devices, each listing its devices with duty status, response status and distance from the user.
 * On resume the fragment registers for device and agency events, starts location updates and
 * queues a duty-status request to the API service. The PersonnelReciever callback then builds the
 * PersonnelAdapter from getAssignments() and that result bundle. Later published events rebuild
 * groups through updatePersonnel, and location updates only redraw rows, so both need the adapter
 * to exist first. Long-presses start agency reordering or device selection, and API failures reach
 * ApiErrorReceiver, which shows an error banner.
 */
package com.brilazo.app.Personnel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.api.Active911ApiService;
import com.brilazo.app.databinding.FragmentPersonnelBinding;
import com.brilazo.app.model.Active911PubSub;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.model.AgencyExpandableListAdapter;
import com.brilazo.app.model.type.Active911Assignment;
import com.brilazo.app.model.type.DbAgency;
import com.brilazo.app.model.type.DbDevice;
import com.brilazo.app.shared.Active911Activity;
import com.brilazo.app.shared.Active911Application;
import com.brilazo.app.shared.AgencyReorderActionMode;
import com.brilazo.app.shared.AgencyReorderableListView;
import com.brilazo.app.shared.FeedbackBannerFragment;
import com.brilazo.app.util.IconUtil;
import com.brilazo.app.util.LocationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PersonnelFragment extends Fragment implements Active911PubSub.Listener, LocationUtil.LocationAndBearingListener {
  /**
   * A device position whose timestamp is this old or older (15 × 60 × 1000 = 900,000 ms) shows no
   * distance in setDeviceLocation.
   */
  private static final long RESPONSE_LOCATION_WINDOW = 15 * 60 * 1000L; // 15 minutes
  /**
   * A response status at least 3,600,000 ms old is blanked and hidden by setDeviceStatus.
   */
  private static final long RESPONSE_STATUS_WINDOW = 60 * 60 * 1000L; // 1 hour
  private LocationUtil mLocationUtil;
  /**
   * Latest user fix from LocationUtil; while it is null every distance stays blank.
   */
  private Location mCurrentLocation;
  /**
   * Stays null until the first duty-status result arrives, so callers check it before use; it is
   * replaced on every later result.
   */
  private PersonnelAdapter mAdapter;
  private FragmentPersonnelBinding binding;
  /**
   * Created in onCreate and handed to both the selection action mode and the create dialog, so API
   * failures from either reach the banner.
   */
  ApiErrorReceiver errorReceiver;

  /**
   * Receives the duty-status result queued in onResume.
   */
  public class PersonnelReciever extends ResultReceiver {
    private Context ctx;

    public PersonnelReciever(Handler handler, Context ctx) {
      super(handler);
      this.ctx = ctx;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
      // Builds a fresh adapter each time a result arrives, from current model data plus
      // resultData, which getDeviceView reads as the per-device duty status bundle.
      ExpandableListView listView = binding.personnelListView;
      mAdapter = new PersonnelAdapter(ctx, getAssignments(), listView, binding.agencyListPersonnel, resultData);
      listView.setAdapter(mAdapter);
      listView.setOnItemLongClickListener(mAdapter);

      // Expands every agency group so assignments are visible without tapping.
      for (int groupPosition = 0; groupPosition < mAdapter.getGroupCount(); groupPosition++) {
        listView.expandGroup(groupPosition);
      }
    }
  };

  /**
   * Agency group whose assignment list is sorted once, at construction, and then served from that
   * sorted list.
   */
  public static class AgencyAssignmentsGroup extends AgencyExpandableListAdapter.AgencyItemGroup<Active911Assignment> {
    private List<Active911Assignment> sortedAssignments;

    private AgencyAssignmentsGroup(DbAgency agency, SparseArrayCompat<Active911Assignment> items) {
      super(agency, items);

      // Sort the assignments by title, keeping "Unassigned" last.
      sortedAssignments = super.getItems();
      // Example: titles Engine, Unassigned, Alpha sort to Alpha, Engine, Unassigned. A pair with a
      // null element compares as equal.
      Collections.sort(sortedAssignments, (Active911Assignment ag1, Active911Assignment ag2) -> {
        if (ag1 == null || ag2 == null) return 0;

        // Unassigned should appear at the end of the list.
        if (ag1.title.equals("Unassigned") && !ag2.title.equals("Unassigned")) return 1;
        if (!ag1.title.equals("Unassigned") && ag2.title.equals("Unassigned")) return -1;

        // Otherwise, sort alphabetically
        return ag1.title.compareTo(ag2.title);
      });
    }

    /**
     * Overrides the base list so the adapter sees the sorted order.
     */
    @Override
    public List<Active911Assignment> getItems() {
      return sortedAssignments;
    }
  }

  /**
   * Builds one group per agency in the model's agency order. Sparse-array keys are each
   * assignment's index in the model's list, and only assignments with at least one assigned device
   * are added.
   */
  public List<AgencyAssignmentsGroup> getAssignments() {
    ArrayList<AgencyAssignmentsGroup> data = new ArrayList<AgencyAssignmentsGroup>();
    Active911Singleton model = Active911Application.getModel();

    // Returns an empty list when the fragment is detached, since the agency order needs the
    // activity.
    if (getActivity() == null) return data;

    List<DbAgency> agencies = model.getOrderedAgencies(getActivity());
    for (int i = 0; i < agencies.size(); i++) {
      DbAgency agency = agencies.get(i);
      List<Active911Assignment> assignments = model.getAgencyAssignments(agency);
      SparseArrayCompat<Active911Assignment> items = new SparseArrayCompat<>();
      int position = 0;

      for (; position < assignments.size(); position++) {
        List<DbDevice> devices = model.getAssignedDevices(agency, assignments.get(position).id);
        if (devices.size() > 0) items.put(position, assignments.get(position));
      }

      // Add the "Unassigned" Active911Assignment to the end of the list
      List<DbDevice> devices = model.getAssignedDevices(agency, "0000000000000000");
      if (devices.size() > 0) items.put(position, new Active911Assignment(agency.id));

      // Groups are added even when they hold no items, so every agency still appears.
      data.add(new AgencyAssignmentsGroup(agency, items));
    }
    return data;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Made here so it exists before onResume queues the request whose adapter uses it.
    errorReceiver = new ApiErrorReceiver(new Handler());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    binding = DataBindingUtil.inflate(inflater, R.layout.fragment_personnel, container, false, null);

    // Tells the host activity which title and view are current; skipped when detached.
    Active911Activity activity = (MainActivity) getActivity();
    if (activity != null) {
      activity.setCurrentView(R.string.action_personnel, R.id.personnel_view);
    }

    return binding.getRoot();
  }

  /**
   * Receives API failures; only resultCode 2 is handled, and any other code is ignored.
   */
  public class ApiErrorReceiver extends ResultReceiver {
    private ApiErrorReceiver(Handler handler) {
      super(handler);
    }

    private void showErrorMessage(String message) {
      // Replacing in the error_banner slot removes any banner already there, so only one shows at
      // a time.
      FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();

      // The container view ID determines which slot in the fragment's main view the banner shows up in.
      transaction.replace(R.id.error_banner, FeedbackBannerFragment.newInstance(FeedbackBannerFragment.BannerType.ERROR, message, 10000));
      transaction.commit();
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
      if (resultCode == 2) {
        String message = resultData.getString("message");
        showErrorMessage(message);
      }
    }
  }

  @Override
  public void onPause() {
    // Stops location updates and removes both listeners, so a paused fragment gets no model or
    // location callbacks.
    if (mLocationUtil != null) mLocationUtil.finish();
    mLocationUtil = null;

    Active911Application.getModel().getPubSubModel().removeDeviceListener(this);
    Active911Application.getModel().getPubSubModel().removeAgenciesListener(this);
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    Active911Application.getModel().getPubSubModel().registerDeviceListener(this);
    Active911Application.getModel().getPubSubModel().registerAgencyListener(this);
    // Finishes the instance created in onStart before making a new one, so only one LocationUtil
    // is connected after resume.
    if (mLocationUtil != null) mLocationUtil.finish();
    mLocationUtil = new LocationUtil(this);
    mLocationUtil.connect();

    Intent intent = new Intent(Active911Application.getInstance(), Active911ApiService.class);
    intent.putExtra("Active911ApiServiceAction", "Get All Devices Duty Status");
    // The receiver's callback builds the adapter once the service replies.
    intent.putExtra("Result Receiver", new PersonnelReciever(new Handler(), getActivity()));
    Active911ApiService.enqueueWork(intent);
  }

  @Override
  public void onStart() {
    super.onStart();
    mLocationUtil = new LocationUtil(this);
    mLocationUtil.connect();
  }

  @Override
  public void onLocationChanged(Location location) {
    // Stores the fix and redraws rows so distances are recomputed; before the adapter exists only
    // the value is kept.
    mCurrentLocation = location;
    if (mAdapter != null) mAdapter.notifyDataSetChanged();
  }

  @Override
  public void onBearingChanged(float v) {}

  @Override
  public void onPublish(List eventData) {
    // Passes the event on to the activity first, then rebuilds groups on the UI thread because
    // updating the adapter changes views.
    Active911Activity activity = (Active911Activity) getActivity();
    if (activity == null) return;
    activity.onPublish(eventData);

    activity.runOnUiThread(() -> {
      if (mAdapter != null) mAdapter.updatePersonnel(getAssignments());
    });
  }

  /**
   * Adapter for agency groups of assignments; it owns both action modes and the duty-status bundle
   * from one service result.
   */
  public class PersonnelAdapter extends AgencyExpandableListAdapter implements
      AgencyReorderActionMode.ReorderableAgenciesListView, AdapterView.OnItemLongClickListener {
    private final PersonnelActionMode mAssignmentActionMode = new PersonnelActionMode(PersonnelFragment.this.getContext(), this, errorReceiver);
    private final AgencyReorderActionMode mAgencyReorderActionMode = new AgencyReorderActionMode(PersonnelFragment.this.getContext(), this);
    /**
     * Duty status keyed by agency id and device id, read only when a device has no unit.
     */
    private final Bundle mDeviceDutyStatus;

    private PersonnelAdapter(Context context, List<AgencyAssignmentsGroup> items, ExpandableListView clv, AgencyReorderableListView alv, Bundle deviceDutyStatus) {
      super(context, items, clv, alv);
      mDeviceDutyStatus = deviceDutyStatus;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
      // Child rows are not selectable as list items; selection is handled by each device row's own
      // listeners.
      return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      // Long-pressing an agency header starts agency reordering, while child long-presses are
      // consumed without action, leaving device selection to the row listeners. Returning true in
      // every case marks the long-press as handled.
      int type = ExpandableListView.getPackedPositionType(id);
      switch (type) {
        case ExpandableListView.PACKED_POSITION_TYPE_GROUP:
          ((Active911Activity) getActivity()).startSupportActionMode(mAgencyReorderActionMode);
          break;
        case ExpandableListView.PACKED_POSITION_TYPE_CHILD:
          break;
      }

      return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View view, ViewGroup parent) {
      Active911Singleton model = Active911Application.getModel();
      Active911Assignment assignment = (Active911Assignment) getChild(groupPosition, childPosition);
      DbAgency agency = getAgency(groupPosition);

      List<DbDevice> devices = model.getAssignedDevices(agency, assignment.id);
      LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      // If view has not been cached, inflate a new one.
      if (view == null) {
        view = inflater.inflate(R.layout.expandable_list_device_assignment_layout, null);
      }

      // Configure the header for this assignment
      LinearLayout deviceLocationLayout = (LinearLayout) view.findViewById(R.id.personnel_location_layout);
      // The recycled row is cleared and refilled on each call, so a reused view never keeps the
      // previous assignment's header or devices.
      View deviceViewHeader = inflater.inflate(R.layout.expandable_list_device_assignment_header, null);
      deviceLocationLayout.removeAllViews();
      deviceLocationLayout.addView(deviceViewHeader);
      TextView headerText = (TextView) deviceViewHeader.findViewById(R.id.personnel_assignment_header);
      headerText.setText(assignment.title);

      for (int i = 0; i < devices.size(); i++) {
        View deviceView = getDeviceView(inflater, devices.get(i), getAgency(groupPosition).id);
        deviceLocationLayout.addView(deviceView);

        // Restores the highlight for devices already picked in an active selection, since rows are
        // rebuilt on every redraw.
        if (mAssignmentActionMode.isEnabled() && mAssignmentActionMode.isSelected(devices.get(i).id)) {
          deviceView.setSelected(true);
        }
      }

      return view;
    }

    private void setDeviceLocation(DbDevice device, TextView distanceView) {
      // Distance is blank when there is no fix yet or the position is stale. Example: at now =
      // 10,000,000 ms the cutoff is 9,100,000, so a timestamp of 9,000,000 shows nothing.
      if (mCurrentLocation == null || device.position_timestamp <= ((new Date()).getTime() - RESPONSE_LOCATION_WINDOW)) {
        distanceView.setText("");
        return;
      }

      // Distance is the straight-line meters from the user's last fix to the device's stored
      // coordinates.
      Location deviceLocation = new Location("Active911");
      deviceLocation.setLatitude(device.latitude);
      deviceLocation.setLongitude(device.longitude);

      float distanceMeters = mCurrentLocation.distanceTo(deviceLocation);
      distanceView.setText(LocationUtil.getDistanceString(distanceMeters));
    }

    private void setDeviceStatus(DbDevice device, TextView deviceStatusView) {
      // Intentionally only show response statuses for RESPONSE_STATUS_WINDOW
      if (device.response_timestamp <= ((new Date()).getTime() - RESPONSE_STATUS_WINDOW)) {
        deviceStatusView.setText("");
        // Each device row is inflated anew in getDeviceView, so hiding this view does not carry
        // over to other devices.
        deviceStatusView.setVisibility(View.GONE);
        return;
      }

      String status = device.getResponseString();
      deviceStatusView.setText(status);
    }

    /**
     * Rebuilds groups from the given data, keeping only assignments that still have devices. Keys
     * are indexes in each group's sorted list, the new group sorts again, and mAgencies is
     * replaced wholesale before the redraw.
     */
    public void updatePersonnel(List<AgencyAssignmentsGroup> data) {
      Active911Singleton model = Active911Application.getModel();
      List<AgencyAssignmentsGroup> validActive911Assignments = new ArrayList<AgencyAssignmentsGroup>();

      for (AgencyAssignmentsGroup agencyGroup : data) {
        List<Active911Assignment> assignments = agencyGroup.getItems();
        if (assignments == null) continue;

        SparseArrayCompat<Active911Assignment> collection = new SparseArrayCompat<Active911Assignment>();
        int position = 0;
        for (Active911Assignment a : assignments) {
          List<DbDevice> devices = model.getAssignedDevices(agencyGroup.getAgency(), a.id);
          if (devices.size() > 0) collection.append(position, a);
          position++;
        }

        AgencyAssignmentsGroup group = new AgencyAssignmentsGroup(agencyGroup.getAgency(), collection);
        validActive911Assignments.add(group);
      }

      mAgencies = validActive911Assignments;
      notifyDataSetChanged();
    }

    private View getDeviceView(LayoutInflater inflater, DbDevice device, int agencyId) {
      View view = inflater.inflate(R.layout.expandable_list_device, null);

      // Click listeners are set only when the device's agency is among those capable of
      // override_assignments; other devices get none.
      List<DbAgency> editableAgencies = Active911Singleton.getInstance().getCapableAgencies("override_assignments");
      boolean deviceLockedForOverride = true;

      // Long-click to assign a device
      for (DbAgency agency : editableAgencies) {
        if (agency.id == agencyId) {
          deviceLockedForOverride = false;
          break;
        }
      }

      if (!deviceLockedForOverride) {
        View deviceNameIconClickLayout = view.findViewById(R.id.personnel_name_icon_layout);
        setDeviceViewClickListeners(deviceNameIconClickLayout, agencyId, device);
      }

      // Set the device name
      TextView deviceNameView = (TextView) view.findViewById(R.id.expandable_list_device_name);
      deviceNameView.setText(device.getAgencyDeviceName(agencyId));

      // Set the duty status string
      TextView dutyStatus = (TextView) view.findViewById(R.id.personnel_duty_status);
      // A device with a unit shows in or out from service_status, and any value other than
      // in_service shows out.
      if (device.unit != null) {
        if (device.unit.service_status.equals("in_service")) {
          dutyStatus.setText(R.string.in);
          dutyStatus.setTextColor(Color.GREEN);
        } else {
          dutyStatus.setText(R.string.out);
          dutyStatus.setTextColor(Color.RED);
        }
      } else {
        // Example: agency 12 and device 345 give the key 12_345. A missing key leaves the duty
        // text as inflated.
        String key = Integer.toString(agencyId) + "_" + Integer.toString(device.id);
        if (this.mDeviceDutyStatus.containsKey(key)) {
          if (this.mDeviceDutyStatus.getBoolean(key, true)) {
            dutyStatus.setText(R.string.on);
            dutyStatus.setTextColor(Color.GREEN);
          } else {
            dutyStatus.setText(R.string.off);
            dutyStatus.setTextColor(Color.RED);
          }
        }
      }

      // Set the device icon
      ImageView iconView = (ImageView) view.findViewById(R.id.personnel_list_icon);
      if (device.unit != null) {
        IconUtil.setUnitDeviceIcon(device.unit, iconView);
      } else {
        // Uses the icon of the first membership matching this agency; with no match the icon is
        // left as inflated.
        for (DbDevice.Membership membership : device.getMemberships()) {
          if (membership.agency_id == agencyId) {
            IconUtil.setDeviceIcon(membership, iconView);
            break;
          }
        }
      }

      // Set the response status
      TextView deviceStatusView = (TextView) view.findViewById(R.id.expandable_list_device_response_status);
      setDeviceStatus(device, deviceStatusView);

      // Set the device's distance from us using the most recent value we could get.
      TextView distanceView = (TextView) view.findViewById(R.id.expandable_list_device_distance);
      setDeviceLocation(device, distanceView);

      return view;
    }

    private void setDeviceViewClickListeners(View deviceView, int agencyId, DbDevice device) {
      deviceView.setOnLongClickListener((View view) -> {
        // Returns false while selection is already active, so the press is not consumed. Otherwise
        // it starts a fresh selection scoped to this agency.
        if (mAssignmentActionMode.isEnabled()) return false;

        mAssignmentActionMode.clearSelected();
        mAssignmentActionMode.setSelectedAgencyId(agencyId);
        mAssignmentActionMode.selectItem(device.id);
        ((Active911Activity) getActivity()).startSupportActionMode(mAssignmentActionMode);
        view.setSelected(true);
        return true;
      });

      deviceView.setOnClickListener((View view) -> {
        // A tap toggles a device only when it belongs to the agency the selection started in,
        // which keeps each selection to one agency.
        if (mAssignmentActionMode == null || mAssignmentActionMode.getSelectedAgencyId() != agencyId) return;

        if (view.isSelected()) mAssignmentActionMode.deselectItem(device.id);
        else mAssignmentActionMode.selectItem(device.id);

        view.setSelected(!view.isSelected());
      });
    }

    /**
     * Shows the create-assignment dialog in the child fragment manager and gives it errorReceiver
     * so its failures appear as banners.
     */
    public void createAssignmentDialog(Intent createIntent) {
      CreateAssignmentFragment createAssignmentFragment = new CreateAssignmentFragment();
      createAssignmentFragment.setIntent(createIntent);
      createAssignmentFragment.setErrorReceiver(errorReceiver);
      createAssignmentFragment.show(getChildFragmentManager(), "create_assignment");
    }
  }
}
