/*
 * Shows the alerts of each agency as one group in an expandable list, with groups following the
 * model's agency order and alerts newest first. The groups are rebuilt from the application model
 * whenever the pub/sub model publishes, and the adapter's data is swapped on the UI thread.
 * Listeners are registered in onViewCreated and onResume and removed in onPause, which also saves
 * the list's scroll state for the next view creation. Long-pressing an alert starts a delete
 * selection mode. Long-pressing an agency header starts reorder mode. Tapping an alert outside
 * delete mode marks it read and opens its detail view.
 */
package com.brilazo.app.alerts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.databinding.FragmentAlertsBinding;
import com.brilazo.app.model.Active911PubSub;
import com.brilazo.app.model.AgencyExpandableListAdapter;
import com.brilazo.app.model.type.DbAgency;
import com.brilazo.app.model.type.DbAlert;
import com.brilazo.app.shared.Active911Activity;
import com.brilazo.app.shared.Active911Application;
import com.brilazo.app.shared.AgencyReorderActionMode;
import com.brilazo.app.shared.AgencyReorderableListView;
import com.brilazo.app.util.BannerUtil;
import com.brilazo.app.util.PermissionUtil;
import com.brilazo.app.util.RingtonesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class AgencyAlertsFragment extends Fragment
    implements Active911PubSub.Listener,
    SharedPreferences.OnSharedPreferenceChangeListener {
  private AlertsAdapter mAdapter;
  private MainActivity parentActivity;
  private ExpandableListView alertsListView;
  /**
   * Saved in onPause and read in onViewCreated. While it is null the view is being created for the
   * first time, so every group is expanded instead of restoring the list state.
   */
  private Parcelable alertListState;
  private int currentListPosition;
  private FragmentAlertsBinding binding;

  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    binding = DataBindingUtil.inflate(inflater, R.layout.fragment_alerts, container,
        false, null);
    alertsListView = binding.alertsListView;
    // Tells the activity which title and destination id are current; skipped when the fragment is
    // not attached.
    Active911Activity tempParentActivity = (MainActivity) getActivity();
    if (tempParentActivity != null) {
      tempParentActivity.setCurrentView(R.string.action_alerts, R.id.agency_alerts_view);
    }
    return binding.getRoot();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Captured here, while the view still exists, so that a later onViewCreated can restore the
    // same expansion and scroll position.
    alertListState = alertsListView.onSaveInstanceState();
    currentListPosition = alertsListView.getFirstVisiblePosition();
    Active911Application.getModel().getPubSubModel().removeAlertListener(this);
    Active911Application.getModel().getPubSubModel().removeAgenciesListener(this);
    PreferenceManager.getDefaultSharedPreferences(getActivity())
            .unregisterOnSharedPreferenceChangeListener(this);
  }
  @Override
  public void onPublish(List agencies) {
    if (parentActivity != null) {
      parentActivity.onPublish(agencies);
      final List<AgencyAlertsGroup> updatedAlertsList = getAlertsList();
      parentActivity.runOnUiThread(() -> {
        mAdapter.updateAlertsWith(updatedAlertsList);
      });
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    PreferenceManager.getDefaultSharedPreferences(getActivity())
            .registerOnSharedPreferenceChangeListener(this);
    checkForExpiringUserToken();
    checkMigrationBanner();
    Active911Application.getModel().getPubSubModel().registerAgencyListener(this);
    Active911Application.getModel().getPubSubModel().registerAlertListener(this);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    // The pattern has no regex metacharacters, so this matches only the exact key
    // "device_user_uuid".
    if (key.matches("device_user_uuid")) {
      checkMigrationBanner();
    }
    // Also forwards every change to the host activity; any exception thrown here, including a
    // failed cast or a missing activity, is swallowed.
    try {
      ((Active911Activity) getActivity()).onSharedPreferenceChanged(prefs, key);
    } catch (Exception e) {
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // Ringtones are loaded only when the storage or media read permission is held. The work runs
    // on a separate thread, and failures are only printed.
    if (PermissionUtil.hasStorageOrMediaReadPermissions(Active911Application.getInstance().getApplicationContext())) {
      new Thread(() -> {
        try {
          Context ctx = Active911Application.getInstance().getApplicationContext();
          new RingtonesUtil(ctx).loadStockRingtones();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }).start();
    }
  }

  public void checkForExpiringUserToken() {
    BannerUtil.checkForExpiringUserToken(this, 7);
  }

  public void checkMigrationBanner() {
    BannerUtil.checkMigrationBanner(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Must be set before the adapter is built below, because the adapter's action modes are
    // constructed with parentActivity.
    parentActivity = (MainActivity) getActivity();
    PreferenceManager.getDefaultSharedPreferences(parentActivity)
            .registerOnSharedPreferenceChangeListener(parentActivity);

    Active911Application.getModel().getPubSubModel().registerAgencyListener(this);
    Active911Application.getModel().getPubSubModel().registerAlertListener(this);

    final List<AgencyAlertsGroup> mAgencies = getAlertsList();
    mAdapter = new AlertsAdapter(parentActivity, mAgencies, alertsListView, binding.agencyListAlerts);
    alertsListView.setAdapter(mAdapter);
    alertsListView.setOnItemLongClickListener(mAdapter);
    // A returning view gets its saved state and first visible row back; a first view gets all
    // groups expanded.
    if (alertListState != null) {
      alertsListView.onRestoreInstanceState(alertListState);
      alertsListView.setSelection(currentListPosition);
    } else {
      for (int i = 0; i < mAdapter.getGroupCount(); i++) {
        alertsListView.expandGroup(i);
      }
    }
  }

  /**
   * Adapter for the alert rows that also owns the delete and reorder action modes, so selection
   * state lives here and survives row recycling.
   */
  public class AlertsAdapter extends AgencyExpandableListAdapter implements AdapterView.OnItemLongClickListener,
          AgencyReorderActionMode.ReorderableAgenciesListView {

    /**
     * Field initializers read the outer parentActivity when the adapter is constructed, so it must
     * be assigned by then.
     */
    private DeleteActionMode mDeleteActionMode = new DeleteActionMode(parentActivity, this);
    private AgencyReorderActionMode mAgencyReorderActionMode = new AgencyReorderActionMode(parentActivity, this);

    public AlertsAdapter(Context c, List<AgencyAlertsGroup> a, ExpandableListView alv, AgencyReorderableListView o) {
      super(c, a, alv, o);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
      // A recycled row is reused when available; otherwise expandable_list_alert is inflated
      // without attaching it to the parent.
      View toReturn = convertView;
      if (toReturn == null) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        toReturn = layoutInflater.inflate(R.layout.expandable_list_alert, parent, false);
      }
      DbAlert mAlert = (DbAlert) getChild(groupPosition, childPosition);

      ImageView alertReadIcon = toReturn.findViewById(R.id.expandable_list_alert_read_icon_view);
      TextView alertTitle = toReturn.findViewById(R.id.expandable_list_alert_title);
      TextView alertDescription = toReturn.findViewById(R.id.expandable_list_alert_description);
      TextView alertTime = toReturn.findViewById(R.id.expandable_list_alert_time);

      alertTitle.setText(mAlert.title);
      alertDescription.setText(mAlert.address);
      // The time appears on two lines: hour and minute with AM/PM, then month/day.
      alertTime.setText(DateFormat.format("h:mm a\nM/d", mAlert.received));

      if (!mAlert.read) {
        alertReadIcon.setVisibility(View.VISIBLE);
      } else {
        alertReadIcon.setVisibility(View.INVISIBLE);
      }

      // Because rows are recycled, the selected look is taken again from the action mode's stored
      // ids while delete mode is active.
      if (mDeleteActionMode.isEnabled()) {
        toReturn.setSelected(mDeleteActionMode.isSelected(mAlert.id));
      }

      // Listeners are attached again on every bind so that they refer to the alert now shown in
      // this row.
      addClickListeners(groupPosition, childPosition, toReturn);
      return toReturn;
    }

    private void addClickListeners(int
                                       groupPosition,
                                   int childPosition,
                                   View convertView) {
      DbAlert mAlert = (DbAlert) getChild(groupPosition, childPosition);

      // The first long press opens delete mode with this alert already selected. Once the mode is
      // active it returns false, leaving the event unconsumed.
      convertView.setOnLongClickListener((v) -> {
        if (!mDeleteActionMode.isEnabled()) {
          parentActivity.startSupportActionMode(mDeleteActionMode);
          mDeleteActionMode.selectItem(mAlert.id);
          v.setSelected(true);
          return true;
        }
        return false;
      });

      // In delete mode a tap toggles this alert's selection, using the view's selected flag as the
      // current state. Outside delete mode it marks the alert read and opens its detail view.
      convertView.setOnClickListener((v) -> {
        if (mDeleteActionMode.isEnabled()) {
          if (v.isSelected()) {
            mDeleteActionMode.deselectItem(mAlert.id);
            v.setSelected(false);
          } else {
            mDeleteActionMode.selectItem(mAlert.id);
            v.setSelected(true);
          }
        } else {
          Active911Application.getModel().markAlertRead(mAlert);
          navigateToAlertDetailView(mAlert.id);
        }
      });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
      // Only a long press on a group header starts reorder mode. Every long press is still
      // reported as handled.
      int type = ExpandableListView.getPackedPositionType(id);
      if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
        parentActivity.startSupportActionMode(mAgencyReorderActionMode);
      }
      return true;
    }

    public void updateAlertsWith(final List<AgencyAlertsGroup> agencies) {
      // Only the reference is replaced, and the list is redrawn; groups are not merged.
      this.mAgencies = agencies;
      notifyDataSetChanged();
    }

    /**
     * Walks a freshly built list in display order and deletes each alert whose id is in the
     * selection from both the adapter and the model. After each removal it republishes and redraws
     * the list.
     */
    public void removeAlerts(Set<Integer> selectedItems) {
      List<AgencyAlertsGroup> alertsGroupList = getAlertsList();
      int groupPosition = 0, childPosition = 0;
      for (AgencyAlertsGroup group : alertsGroupList) {
        childPosition = 0;
        for (DbAlert alert : group.getItems()) {
          if (selectedItems.contains(alert.id)) {
            // childPosition advances only for kept alerts, so it counts the survivors before this
            // one. For alerts A, B, C with B selected: A leaves 1, B is removed at position 1, and
            // C moves childPosition to 2.
            removeChild(groupPosition, childPosition);
            Active911Application.getModel().removeAlert(alert);
            onPublish(new ArrayList<>());
            notifyDataSetChanged();
          } else {
            childPosition++;
          }
        }
        groupPosition++;
      }
    }
  }

  /**
   * Agency group whose alerts are ordered once, at construction, by received time with the newest
   * first.
   */
  public static class AgencyAlertsGroup extends AgencyExpandableListAdapter.AgencyItemGroup<DbAlert> {

    private List<DbAlert> sortedAlerts;

    public AgencyAlertsGroup(DbAgency group, SparseArrayCompat<DbAlert> children) {
      super(group, children);
      sortedAlerts = super.getItems();
      // Newest alerts first
      Collections.sort(sortedAlerts, (o1, o2) -> o2.received.compareTo(o1.received));
    }

    @Override
    public List<DbAlert> getItems() {
      // Returns the list sorted at construction; later changes to the model do not re-sort it.
      return sortedAlerts;
    }
  }

  public void navigateToAlertDetailView(int alertId) {
    Bundle args = new Bundle();
    args.putInt("alert_id", alertId);
    // Uses the global alert-details action and passes the id under "alert_id".
    NavHostFragment.findNavController(this).navigate(R.id.action_global_alert_details_view, args, null);
  }

  /**
   * Builds one group per non-null agency in the model's order, so the group count can be lower
   * than the number of ordered agencies.
   */
  private List<AgencyAlertsGroup> getAlertsList() {
    List<AgencyAlertsGroup> alertsGroupList;
    List<DbAgency> orderedAgencies = Active911Application.getModel().getOrderedAgencies(parentActivity);
    alertsGroupList = new ArrayList<>(orderedAgencies.size());
    for (int i = 0; i < orderedAgencies.size(); i++) {
      DbAgency agency = orderedAgencies.get(i);
      if (agency != null) {
        SparseArrayCompat<DbAlert> alertList = Active911Application.getModel().getAlerts(agency.id);
        alertsGroupList.add(new AgencyAlertsGroup(agency, alertList));
      }
    }
    return alertsGroupList;
  }
}
