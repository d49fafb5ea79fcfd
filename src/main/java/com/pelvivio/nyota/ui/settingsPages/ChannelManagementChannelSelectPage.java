/*
 * Settings page listing every channel of the agencies where the user is an admin, merged into one
 * name-sorted list. The adapter is handed to activityListener for display. Tapping a channel asks
 * navigator to open that channel's member management page. Both fields come from the constructor
 * arguments.
 */
package com.pelvivio.nyota.ui.settingsPages;

import android.content.Context;

import com.pelvivio.nyota.dataObjects.CommsAgency;
import com.pelvivio.nyota.dataObjects.CommsChannel;
import com.pelvivio.nyota.ui.ChannelListAdapter;
import com.brilazo.app.R;

import java.util.ArrayList;
import java.util.Comparator;

import kotlin.Unit;

public class ChannelManagementChannelSelectPage implements SettingsPage, ChannelListAdapter.ItemClickListener {

    public final SettingsDialogFragment navigator;
    public final SettingsDialogFragment activityListener;

    public SettingsViewModel model;
    public ChannelListAdapter adapter;
    public boolean empty;

    public ChannelManagementChannelSelectPage(SettingsDialogFragment settingsDialogFragment,
                                              SettingsDialogFragment settingsFragment) {
        navigator = settingsDialogFragment;
        activityListener = settingsFragment;
    }

    @Override
    public PageId getId() {
        return PageId.ChannelManagementChannels;
    }

    @Override
    public String getTitle() {
        return "Channel Management";
    }

    @Override
    public boolean isEmpty() {
        return empty;
    }

    /**
     * Only agencies whose myMember is non-null and admin contribute, and all of their channels are
     * added without removing duplicates. Example: an admin agency with "bravo" and "Alpha" plus a
     * non-admin one with "charlie" gives ["Alpha", "bravo"].
     */
    public static ArrayList<CommsChannel> channelsCanAdminister(ArrayList<CommsAgency> agencies) {
        ArrayList<CommsChannel> result = new ArrayList<>();
        for (CommsAgency agency : agencies) {
            if (agency.myMember != null && agency.myMember.admin) {
                result.addAll(agency.channels);
            }
        }
        result.sort(Comparator.comparing(channel -> channel.name, String.CASE_INSENSITIVE_ORDER));
        return result;
    }

    @Override
    public void prepareForDisplay(ArrayList<CommsAgency> agencies, Context context, SettingsViewModel model) {
        this.model = model;
        ArrayList<CommsChannel> channels = channelsCanAdminister(agencies);
        empty = channels.isEmpty();
        // A fresh adapter is built on every call, replacing any earlier one.
        adapter = new ChannelListAdapter(context, channels, R.drawable.sliders_01);
        adapter.mClickListener = this;
        activityListener.setAdapter(adapter, false);
    }

    @Override
    public void onChannelClick(CommsChannel channel) {
        navigator.navigateToChannel(PageId.ChannelManagementMembers, channel);
    }

    @Override
    public Unit refresh() {
        if (adapter == null) {
            // Before prepareForDisplay has created an adapter, this returns null rather than
            // Unit.INSTANCE.
            return null;
        }
        // With no model the list is empty, so empty becomes true.
        ArrayList<CommsAgency> agencies = model != null ? model.getAgenciesForSettings() : new ArrayList<>();
        ArrayList<CommsChannel> channels = channelsCanAdminister(agencies);
        empty = channels.isEmpty();
        adapter.mData = channels;
        adapter.notifyDataSetChanged();
        return Unit.INSTANCE;
    }
}
