/*
 * Lists the channels where the current user can force-mute members, and opens a channel's member
 * view when one is tapped. prepareForDisplay stores the view model, builds the list, and gives a
 * new adapter to the dialog fragment. refresh rebuilds the same list into that adapter. Both
 * depend on channelsCanMuteMembersIn, which returns nothing until a model with a core is set, and
 * refresh does nothing until prepareForDisplay has created the adapter.
 */
package com.pelvivio.nyota.ui.settingsPages;

import android.content.Context;

import com.pelvivio.nyota.ActiveCommsSettingsCore;
import com.pelvivio.nyota.api.ActiveCommsRepo;
import com.pelvivio.nyota.dataObjects.CommsAgency;
import com.pelvivio.nyota.dataObjects.CommsChannel;
import com.pelvivio.nyota.dataObjects.CommsMember;
import com.pelvivio.nyota.ui.ChannelListAdapter;
import com.brilazo.app.R;

import java.util.ArrayList;
import java.util.Comparator;

import kotlin.Unit;

public final class SpeakingPermissionPage implements SettingsPage, ChannelListAdapter.ItemClickListener {

    /**
     * Used only for navigation on a channel tap; activityListener is used only to install the
     * adapter.
     */
    public final SettingsDialogFragment navigator;
    public final SettingsDialogFragment activityListener;
    public SettingsViewModel model;
    public ChannelListAdapter adapter;
    /**
     * Set by prepareForDisplay and refresh from the current list; false before the first prepare.
     */
    public boolean empty;

    public SpeakingPermissionPage(
            SettingsDialogFragment listener,
            SettingsDialogFragment activityListener
    ) {
        this.navigator = listener;
        this.activityListener = activityListener;
    }

    @Override
    public String getTitle() {
        return "Force Mute";
    }

    @Override
    public PageId getId() {
        return PageId.SpeakingPermissionMembers;
    }

    @Override
    public String getEmptyStateText() {
        return "You currently do not have any channels. Add yourself to channels on portal.example to get started";
    }

    /**
     * Gathers the joinable channels of every agency in which this user's member is an admin, then
     * sorts them. It returns an empty list when no model or no core is set.
     */
    public final ArrayList<CommsChannel> channelsCanMuteMembersIn() {
        if (model == null)
            return new ArrayList<>();
        ActiveCommsSettingsCore core = model.core;
        ArrayList<CommsChannel> list = new ArrayList<>();
        if (core != null) {
            ActiveCommsRepo repo = core.getRepo();
            // Only agencies where the current member is an admin allow muting others
            for (CommsAgency agency : repo.agencies()) {
                CommsMember myMember = agency.myMember;
                if (myMember != null && myMember.admin) {
                    list.addAll(agency.channelsCanJoin());
                }
            }
        }
        // Sorting ignores case, so "beta", "Alpha", "charlie" becomes "Alpha", "beta", "charlie".
        list.sort(Comparator.comparing(it -> it.name, String.CASE_INSENSITIVE_ORDER));
        return list;
    }

    @Override
    public void prepareForDisplay(final ArrayList<CommsAgency> agencies, final Context context, final SettingsViewModel model) {
        // The model must be stored first, because the list built next reads it and is empty
        // without it.
        this.model = model;
        final var data = channelsCanMuteMembersIn();
        empty = data.isEmpty();
        adapter = new ChannelListAdapter(
                context,
                data,
                R.drawable.siren_users_x
        );
        // Channel taps come back to this page through onChannelClick.
        adapter.mClickListener = this;
        activityListener.setAdapter(adapter,false);
    }

    @Override
    public Unit refresh() {
        if (adapter != null) {
            final var data = channelsCanMuteMembersIn();
            // Reuses the existing adapter and its click listener, only swapping its data and
            // redrawing.
            adapter.mData = data;
            adapter.notifyDataSetChanged();
            empty = data.isEmpty();
        }
        return Unit.INSTANCE;
    }

    @Override
    public boolean isEmpty() {
        return empty;
    }

    @Override
    public void onChannelClick(final CommsChannel channel) {
        // Opens the tapped channel under this page's id, SpeakingPermissionMembers.
        navigator.navigateToChannel(PageId.SpeakingPermissionMembers, channel);
    }
}
