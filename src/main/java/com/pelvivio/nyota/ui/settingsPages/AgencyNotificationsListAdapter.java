/*
 * Lists agencies in a RecyclerView, each row showing the agency name and whether notifications are
 * ON or OFF for the user. Rows are inflated in onCreateViewHolder and filled from mData by
 * position in onBindViewHolder. A row tap goes through the settings fragment given to
 * setClickListener, which must be set before any tap because it is used without a null check.
 */
package com.pelvivio.nyota.ui.settingsPages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.nyota.dataObjects.CommsAgency;
import com.brilazo.app.R;

import java.util.ArrayList;

public class AgencyNotificationsListAdapter extends RecyclerView.Adapter<AgencyNotificationsListAdapter.ViewHolder> {

    public final class ViewHolder extends RecyclerView.ViewHolder {
        public View row;
        public TextView name, state;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public LayoutInflater mInflater;
    public ArrayList<CommsAgency> mData;
    public SettingsDialogFragment mClickListener;

    public AgencyNotificationsListAdapter(Context context, ArrayList<CommsAgency> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    /**
     * The settings fragment opens an agency's notification settings when its row is tapped.
     */
    public void setClickListener(SettingsDialogFragment listener) {
        this.mClickListener = listener;
    }

    public AgencyNotificationsListAdapter(int unused) {}

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CommsAgency agency = mData.get(position);

        holder.name.setText(agency.name);

        // ON needs both a member record for the user and its canReceiveNotifications flag. An
        // agency whose myMember is null shows OFF.
        boolean receiveNotifications = agency.myMember != null
                && agency.myMember.canReceiveNotifications;

        if (receiveNotifications) {
            holder.state.setText("ON");
        }
        else {
            holder.state.setText("OFF");
        }

        holder.row.setClickable(true);
        // The agency is found again by id at tap time, so navigation uses the model's current copy
        // rather than the bound object. An agency the model no longer has makes the tap do
        // nothing.
        holder.row.setOnClickListener(v -> {
            CommsAgency a = mClickListener.model.getAgencyById(agency.id);
            if (a != null) {
                mClickListener.navigateToAgency(PageId.AgencyNotificationsSettings, a);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.agency_notifications_list_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        // The ViewHolder constructor leaves these views null, so they are looked up here once per
        // inflated row.
        viewHolder.row = view.findViewById((R.id.agency_row));
        viewHolder.name =view.findViewById(R.id.agency_name);
        viewHolder.state = view.findViewById(R.id.notifications_status);

        return viewHolder;
    }
}
