/*
 * Lists the responses to the loaded alert, one row per response showing the responder's device
 * name and action, sorted by device name or by action. onAlertLoaded builds the ResponsesAdapter
 * with the sort order saved in the default shared preferences. The sort button flips that order
 * and saves it again. While resumed the fragment is registered as a device listener; each
 * onPublish call reloads the responses on the UI thread, and updateResponseView switches between
 * the list and the empty view.
 */
package com.brilazo.app.alert_detail.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.brilazo.app.R;
import com.brilazo.app.databinding.FragmentRespondersBinding;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.model.type.DbDevice;
import com.brilazo.app.model.type.DbResponse;
import com.brilazo.app.shared.Active911Application;
import com.brilazo.app.shared.Active911Fragment;

import java.util.ArrayList;
import java.util.List;

public class RespondersFragment extends Active911Fragment implements View.OnClickListener {

    public static final String ARG_ALERT_ID = "alert_id";
    /**
     * Sort codes, also the values saved under the preference key "responders_fragment_sort_order".
     */
    public static final int SORT_BY_NAME = 1;
    public static final int SORT_BY_RESPONSE = 2;
    private ResponsesAdapter mAdapter;
    protected int mAlertId = -1;
    private FragmentRespondersBinding binding;

    /**
     * Does nothing while the model is missing; otherwise it fetches the responses again, re-sorts
     * them in the current order, and refreshes visibility.
     */
    private void refreshResponses() {
        if (Active911Application.getModel() == null) {
            return;
        }

        List<DbResponse> responses = Active911Application.getModel().getResponse(mAlert);
        mAdapter.updateResponses(responses);
        updateResponseView(getView());
    }

    private void updateResponseView(final View view) {
        // Before onAlertLoaded has built the adapter there is nothing to show, so both the view
        // and the adapter must exist.
        if (view == null) {
            return;
        }

        if (mAdapter == null) {
            return;
        }

        // With no responses the sort button is hidden as well, since there is nothing to reorder.
        if (mAdapter.getCount() == 0) {
            binding.respondersView.setVisibility(View.GONE);
            binding.sortButton.setVisibility(View.GONE);
            binding.emptyRespondersView.setVisibility(View.VISIBLE);
        }
        else {
            binding.respondersView.setVisibility(View.VISIBLE);
            binding.sortButton.setVisibility(View.VISIBLE);
            binding.emptyRespondersView.setVisibility(View.GONE);

            // The button is labelled with the order a tap would switch to.
            binding.sortButton.setText(mAdapter.getResponseButtonText());
            binding.sortButton.setOnClickListener(this);
        }
    }

    @Override
    public void onAlertLoaded() {

        List<DbResponse> responses = Active911Application.getModel().getResponse(mAlert);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A missing preference falls back to sorting by device name.
        int sortOrder = prefs.getInt("responders_fragment_sort_order",SORT_BY_NAME);

        mAdapter = new ResponsesAdapter(responses, sortOrder,
                mAlert.agency_id
                );

        binding.respondersView.setAdapter(mAdapter);

        updateResponseView(getView());
    }

    public void onClick(View view) {
        if (mAdapter == null) return;

        // Flips between the two orders and labels the button with the order it would switch to
        // next, matching getResponseButtonText.
        if (mAdapter.getSortType() == SORT_BY_NAME) {
            binding.sortButton.setText(R.string.sort_by_device_name);

            mAdapter.setSortType(SORT_BY_RESPONSE);
        } else {
            binding.sortButton.setText(R.string.sort_by_response);

            mAdapter.setSortType(SORT_BY_NAME);
        }
        // setSortType does not reorder on its own, so the list is sorted and the adapter notified
        // here.
        mAdapter.sortResponses();

        mAdapter.notifyDataSetChanged();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("responders_fragment_sort_order",mAdapter.getSortType());
        // commit writes the new order synchronously, so onAlertLoaded reads it on the next load.
        editor.commit();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mAlertId = arguments.getInt(ARG_ALERT_ID);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_responders, container, false);

        View v = binding.getRoot();
        // Returns without change while the adapter is unset; onAlertLoaded calls it again once the
        // adapter exists.
        updateResponseView(v);
        return v;
    }

    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so updates stop while the fragment is paused.
        Active911Application.getModel().getPubSubModel().removeDeviceListener(this);
    }

    /**
     * The argument is ignored, and the call may come from another thread, so the refresh is posted
     * to the UI thread; it is skipped once the fragment is detached.
     */
    public void onPublish(List energyPoints) {
        if(getActivity()==null){
            return;
        }

        getActivity().runOnUiThread(() -> {
            refreshResponses();
        });
    }

    public void onResume() {
        super.onResume();

        // Refreshes at once on resume, then registers for later device updates.
        onPublish(new ArrayList());
        Active911Application.getModel().getPubSubModel().registerDeviceListener(this);
    }

    public class ResponsesAdapter extends BaseAdapter {

        private List<DbResponse> mResponses;
        private int mSortType;
        /**
         * Used to pick each row's device name, while the sort by device name reads the agency id
         * from the outer fragment's mAlert.
         */
        private final int mAgencyId;

        public ResponsesAdapter(List<DbResponse> responses, int sortType, int agencyId) {
            mSortType = sortType;
            mResponses = responses;
            mAgencyId = agencyId;
            sortResponses();
        }

        private void sortByDeviceName() {

            // Sorts the given list in place. Responses whose device or agency name is missing come
            // after named ones and are ordered by action among themselves. Null entries compare as equal.
            mResponses.sort((a, b) -> {
                if ((a != null) && (b != null)) {
                    // Each comparison looks up both devices again through the singleton.
                    Active911Singleton singleton = Active911Singleton.getInstance();
                    DbDevice A = singleton.getDevice(a.device_id);
                    DbDevice B = singleton.getDevice(b.device_id);

                    String nameA = (A != null) ? A.getAgencyDeviceName(mAlert.agency_id) : null;
                    String nameB = (B != null) ? B.getAgencyDeviceName(mAlert.agency_id) : null;

                    if ((nameA != null) && (nameB != null)) {
                        return nameA.compareTo(nameB);
                    }
                    if (nameA != null) {
                        return -1;
                    }
                    if (nameB != null) {
                        return 1;
                    }
                    return a.action.compareTo(b.action);
                }
                return 0;
            });
        }

        private void sortResponses() {
            // Any sort type other than SORT_BY_NAME sorts by action.
            if (mSortType == SORT_BY_NAME) {
                sortByDeviceName();
                return;
            }
            sortByResponseType();
        }

        public int getCount() {
            return mResponses.size();
        }

        public DbResponse getItem(int i) {
            return mResponses.get(i);
        }

        public long getItemId(int i) {
            // Row ids are the response ids, not their positions.
            return getItem(i).id;
        }

        public int getResponseButtonText() {
            if (mSortType == SORT_BY_NAME) {
                return R.string.sort_by_response;
            }
            return R.string.sort_by_device_name;
        }

        public int getSortType() {
            return mSortType;
        }

        public View getView(int data, View view, ViewGroup container) {
            // Reuses a recycled row when one is given. With no recycled row and no activity it
            // returns null.
            if ((view == null) && (getActivity() != null)) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_responder, null);
            }

            if (view != null) {
                DbResponse response = getItem(data);
                DbDevice device = Active911Application.getModel().getDevice(response.device_id);
                TextView nameText = (TextView) view.findViewById(R.id.list_responder_name);
                TextView actionText = (TextView) view.findViewById(R.id.list_responder_status);
                // A response whose device is unknown, or whose device has no membership in this
                // agency, is shown as the unknown-device text.
                if ((device == null) || (device.getMembershipByAgency(mAgencyId) == null)) {
                    nameText.setText(R.string.device_unknown);
                }
                else {
                    nameText.setText(device.getAgencyDeviceName(mAgencyId));
                }

                actionText.setText(response.action);
            }
            return view;
        }

        public void setSortType(int sortType) {
            // Only records the type; call sortResponses and notifyDataSetChanged afterwards, as
            // onClick does.
            mSortType = sortType;
        }

        public void sortByResponseType() {
            // Orders by the action text's natural String order, and null entries compare as equal.
            mResponses.sort((a, b) -> {
                if ((a != null) && (b != null)) {
                    return a.action.compareTo(b.action);
                }
                return 0;
            });
        }

        public void updateResponses(List<DbResponse> responses) {
            // Replaces the list, sorts it in the current order and redraws the rows.
            mResponses = responses;
            sortResponses();
            this.notifyDataSetChanged();
        }

    }
}
