/*
 * Settings page listing every channel the user can join, sorted by name ignoring case. The
 * channels come from the repository of the model's core, not from the agencies passed in. Tapping
 * a channel opens the tone selection page for it. refresh rebuilds the list in the existing
 * adapter and notifies it.
 */
package com.pelvivio.nyota.ui.settingsPages;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pelvivio.nyota.ActiveCommsSettingsCore;
import com.pelvivio.nyota.dataObjects.CommsAgency;
import com.pelvivio.nyota.dataObjects.CommsChannel;
import com.pelvivio.nyota.ui.ChannelListAdapter;
import com.brilazo.app.R;

import java.util.ArrayList;
import java.util.Comparator;

import kotlin.Unit;

public class ConditionalUnmutingChannelPage implements SettingsPage, ChannelListAdapter.ItemClickListener {

    public final SettingsDialogFragment navigator;
    public final SettingsDialogFragment activityListener;

    public SettingsViewModel model;
    public ChannelListAdapter adapter;

    public boolean empty;

    public ConditionalUnmutingChannelPage(SettingsDialogFragment settingsDialogFragment,
                                          SettingsDialogFragment settingsFragment) {
        navigator = settingsDialogFragment;
        activityListener = settingsFragment;
    }

    @Override
    public PageId getId() {
        return PageId.ConditionalUnmutingChannels;
    }

    @Override
    public String getTitle() {
        return "Conditional Unmuting";
    }

    /**
     * Returns an empty list when there is no model or the model has no core, which makes the page
     * empty.
     */
    public ArrayList<CommsChannel> channelsCanJoin() {

        if (model == null) {
            return new ArrayList<>();
        }
        ActiveCommsSettingsCore core = model.core;
        ArrayList<CommsChannel> channels = core != null ? core.getRepo().getChannelsCanJoin() : new ArrayList<>();
        channels.sort(Comparator.comparing(c -> c.name, String.CASE_INSENSITIVE_ORDER));
        return channels;
    }

    @Override
    public void prepareForDisplay(ArrayList<CommsAgency> agencies, Context context, SettingsViewModel model) {
        // The agencies argument is ignored; the channel list depends only on the model set here.
        this.model = model;
        ArrayList<CommsChannel> channels = channelsCanJoin();
        adapter = new ChannelListAdapter(context, channels, R.drawable.ic_radio_signal_icon);
        adapter.mClickListener = this;
        activityListener.setAdapter(adapter, false);
        // empty matches the list just given to the adapter, and refresh keeps it that way.
        empty = channels.isEmpty();
    }

    @Override
    public void onChannelClick(CommsChannel channel) {
        navigator.navigateToChannel(PageId.ToneSelection, channel);
    }

    @Override
    public Unit refresh() {
        // Before prepareForDisplay there is no adapter, so nothing changes and empty stays false.
        if (adapter != null) {
            ArrayList<CommsChannel> channels = channelsCanJoin();
            adapter.mData = channels;
            adapter.notifyDataSetChanged();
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
        return "No channels available.";
    }
}
