/*
 * Backs an ExpandableListView whose groups are agencies and whose children are the values in each
 * group's sparse array, and swaps that view with a reorderable agency list. Group ids are agency
 * ids and child ids are plain positions, which matches ids not being declared stable. toggleLists
 * copies the current agency order into the reorderable list and shows it. saveOrder reads the
 * order back from that list's adapter, stores it through the app model and publishes an agency
 * event. Subclasses supply the child views.
 */
package com.brilazo.app.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;

import com.brilazo.app.R;
import com.brilazo.app.model.type.DbAgency;
import com.brilazo.app.shared.Active911Application;
import com.brilazo.app.shared.AgencyReorderableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseExpandableListAdapter whose groups are Agencies, each holding its own list of items.
 */
@SuppressWarnings("unused")
public abstract class AgencyExpandableListAdapter extends BaseExpandableListAdapter {

    protected Context mContext;
    protected List<? extends AgencyItemGroup<?>> mAgencies;

    private ExpandableListView mAgencyGroupedListView;
    private AgencyReorderableListView mAgencyReorderableListView;

    public AgencyExpandableListAdapter(Context context, List<? extends AgencyItemGroup<?>> agenciesAndItems, ExpandableListView agencyGroupedListView, AgencyReorderableListView agencyReorderableListView) {
        mContext = context;
        mAgencies = agenciesAndItems;
        mAgencyGroupedListView = agencyGroupedListView;
        mAgencyReorderableListView = agencyReorderableListView;
    }

    public DbAgency getAgency(int i) {

        return mAgencies.get(i).getAgency();
    }

    @Override
    public Object getChild(int i, int j) {
        // Position j indexes the list that getItems builds on each call, not the sparse array's
        // keys.
        return mAgencies.get(i).getItems().get(j);
    }

    @Override
    public long getChildId(int i, int j) {
        return j;

    }

    @Override
    public int getChildrenCount(int i) {
        // Counts the sparse array directly, which equals the size of the list getItems returns.
        return this.getGroup(i).items.size();
    }

    @Override
    public int getGroupCount() {
        return mAgencies.size();
    }

    @Override
    public long getGroupId(int i) {
        return mAgencies.get(i).getAgency().id;
    }

    @Override
    public View getGroupView(final int i, final boolean b, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflated with a null parent, so the layout params of that layout's root view are not
            // applied.
            view = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.expandable_list_alert_header, null);
        }

        // Add Agency title to ListView header.
        AgencyItemGroup<?> group = getGroup(i);
        TextView expandableListHeaderView = (TextView) view.findViewById(R.id.expandable_list_header_view);
        expandableListHeaderView.setText(group.agency.title);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public AgencyItemGroup<?> getGroup(int i) {
        return mAgencies.get(i);
    }

    public void removeChild(int groupPosition, int childPosition) {

        // childPosition counts in the group's getItems order, which a subclass may sort.
        SparseArrayCompat items = getGroup(groupPosition).items;
        // indexOfValue matches by reference, so the entry removed is the very object that getChild
        // returned.
        items.removeAt(items.indexOfValue(getChild(groupPosition, childPosition)));
    }

    @SuppressWarnings("ConstantConditions")
    public void saveOrder() {
        // Agency IDs in the order they appear in the ListView.
        ArrayList<Integer> agencyIds = new ArrayList<>();
        // Each item of the reorderable adapter is an agency id, in its on-screen order.
        for (int i=0; i < mAgencyReorderableListView.getCount(); i++) {
            Integer agencyId = (Integer)mAgencyReorderableListView.getAdapter().getItem(i);
            agencyIds.add(agencyId);
        }

        // Persist this new ordering to our model.
        Active911Application.getModel().saveAgencyOrder(agencyIds);
        Active911Application.getModel().getPubSubModel().publishAgencyEvent();
    }

    public void toggleLists() {
        // When switching to reorder mode, the ids are taken from mAgencies in group order. A new
        // adapter is set each time, so the reorderable list starts from the current grouping.
        if (mAgencyGroupedListView.isShown()) {

            ArrayList<String> agencyList = new ArrayList<>();
            ArrayList<Integer> agencyIds = new ArrayList<>();
            for (AgencyItemGroup<?> group : mAgencies) {
                agencyIds.add(group.getAgency().id);
                agencyList.add(group.getAgency().title);
            }

            // Sync the order of the reorderable list.
            mAgencyReorderableListView.setAgencyList(agencyIds);

            AgencyReorderableListView.AgencyAdapter adapter = new AgencyReorderableListView.AgencyAdapter(mContext, R.layout.text_view, agencyIds);
            mAgencyReorderableListView.setAdapter(adapter);

            mAgencyReorderableListView.setVisibility(View.VISIBLE);
            mAgencyGroupedListView.setVisibility(View.GONE);
        } else {
            mAgencyGroupedListView.setVisibility(View.VISIBLE);
            mAgencyReorderableListView.setVisibility(View.GONE);
        }
    }

    /**
     * Holds an agency and its items keyed by int; the outer adapter reads the private fields
     * directly.
     */
    public static abstract class AgencyItemGroup<T> {

        private DbAgency agency;
        private SparseArrayCompat<T> items;

        public AgencyItemGroup(DbAgency agency, SparseArrayCompat<T> items) {
            this.agency = agency;
            this.items = items;
        }

        public DbAgency getAgency() {
            return agency;
        }

        /**
         * Builds a new list in sparse array order on every call, so it is a snapshot and changing
         * it does not change items.
         */
        public List<T> getItems() {
            ArrayList<T> list = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                list.add(items.valueAt(i));
            }
            return list;
        }
    }
}
