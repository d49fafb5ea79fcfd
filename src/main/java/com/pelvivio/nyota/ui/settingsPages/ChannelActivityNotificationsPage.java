/*
 * Settings page that lists, for one agency, the channels the user can join, sorted by name
 * ignoring case. It uses a single adapter that is kept across displays. prepareForDisplay must run
 * before refresh, since refresh reads agency.id. Both methods recompute the channel list and the
 * empty flag from the agency.
 */
package com.pelvivio.nyota.ui.settingsPages;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;

import com.pelvivio.nyota.dataObjects.CommsAgency;
import com.pelvivio.nyota.dataObjects.CommsChannel;

import java.util.ArrayList;
import java.util.Comparator;

import kotlin.Unit;

public class ChannelActivityNotificationsPage implements SettingsAgencyPage {

    public final SettingsDialogFragment activityListener;
    public SettingsViewModel model;
    public CommsAgency agency;
    public ChannelActivityNotificationListAdapter adapter;
    public boolean empty;

    public ChannelActivityNotificationsPage(SettingsViewModel model, SettingsDialogFragment activityListener) {
        this.model = model;
        this.activityListener = activityListener;
    }

    @NonNull
    @Override
    public PageId getId() {
        return PageId.ChannelActivityNotifications;
    }

    @NonNull
    @Override
    public String getTitle() {
        return "Channel Activity";
    }

    @Override
    public void prepareForDisplay(@NonNull CommsAgency agency, Context context, @NonNull SettingsViewModel model) {
        this.model = model;
        this.agency = agency;
        ArrayList<CommsChannel> channels = agency.channelsCanJoin();
        // CASE_INSENSITIVE_ORDER puts "alpha" before "Bravo" before "charlie". A channel with a
        // null name would make the comparison throw.
        channels.sort(Comparator.comparing(channel -> channel.name, String.CASE_INSENSITIVE_ORDER));
        // The adapter is made once with this page as its click listener and is then reused. Later
        // calls only swap its data.
        if (adapter == null) {
            adapter = new ChannelActivityNotificationListAdapter();
            adapter.mInflater = LayoutInflater.from(context);
            adapter.mData = channels;
            adapter.mClickListener = this;
        }
        else {
            adapter.mData = channels;
        }
        activityListener.setAdapter(adapter, false);
        empty = channels.isEmpty();
    }

    @Override
    public Unit refresh() {
        // Replaces agency with the model's current copy. If that lookup gives null, the adapter
        // data and empty keep their previous values, and agency keeps its previous copy.
        CommsAgency current = model.getAgencyById(agency.id);
        if (current != null) {
            agency = current;
        }
        if (adapter != null && current != null) {
            ArrayList<CommsChannel> channels = agency.channelsCanJoin();
            channels.sort(Comparator.comparing(channel -> channel.name, String.CASE_INSENSITIVE_ORDER));
            adapter.mData = channels;
            empty = channels.isEmpty();
        }
        return Unit.INSTANCE;
    }

    @Override
    public boolean isEmpty() {
        return empty;
    }

    @NonNull
    @Override
    public String getEmptyStateText() {
        return "You have no channels in this agency";
    }

    public void handleError(String code) {
        // Reloads the model's data first, then shows a dialog that carries the code verbatim. For
        // example, code "E7" gives "Error E7" followed by a blank line and the retry message.
        model.refreshData();

        String msg = "Error " + code + "\n\nSomething went wrong, please try again.";
        activityListener.createInfoDialog("Error", msg, "Okay");
    }
}
