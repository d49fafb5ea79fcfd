/*
 * Lists the channels that tone detection can be set up on and opens the tone selection page for a
 * tapped channel. prepareForDisplay walks the repo's agencies where the user has a member. It
 * gathers their joinable channels that have any bridge status other than NOT_LINKED_TO_BRIDGE and
 * sorts them by name, ignoring case. The adapter is created once, with the radio icon and this
 * page as its click listener. Later builds only swap its lists and notify it. The empty flag is
 * recomputed on each build, and isEmpty reads it to decide whether to show the empty-state text.
 */
package com.pelvivio.nyota.ui.settingsPages;

import android.content.Context;

import com.pelvivio.nyota.ActiveCommsSettingsCore;
import com.pelvivio.nyota.api.ActiveCommsRepo;
import com.pelvivio.nyota.dataObjects.CommsAgency;
import com.pelvivio.nyota.dataObjects.CommsChannel;
import com.pelvivio.nyota.dataObjects.RadioBridgeStatus;
import com.pelvivio.nyota.ui.ChannelListAdapter;
import com.brilazo.app.R;

import java.util.ArrayList;
import java.util.Comparator;

public final class ToneDetectionChannelPage implements SettingsPage, ChannelListAdapter.ItemClickListener {
    public final SettingsViewModel model;
    public final SettingNavigationListener navigator;
    public final SettingsActivityListener activityListener;
    
    public ChannelListAdapter adapter;
    
    /**
     * False until prepareForDisplay has run at least once.
     */
    public boolean empty;
    
    public ToneDetectionChannelPage(final SettingsViewModel model, final SettingNavigationListener navigator, final SettingsActivityListener activityListener) {
        this.model = model;
        this.navigator = navigator;
        this.activityListener = activityListener;
    }
    
    @Override
    public String getTitle() {
        return "Tone Detection";
    }
    
    @Override
    public String getSubtitle() {
        return "Channel Selection";
    }
    
    @Override
    public String getQueryHint() {
        return "Search Channels";
    }
    
    @Override
    public boolean isEmpty() {
        return this.empty;
    }
    
    @Override
    public String getEmptyStateText() {
        return "There are no channels linked to a radio bridge";
    }
    
    @Override
    public void prepareForDisplay(final Context context) {
        // Collect joinable channels that are linked to a radio bridge
        final ActiveCommsSettingsCore core = this.model.core;
        final ArrayList<CommsChannel> items = new ArrayList<>();
        // With no core, the list stays empty and the page reports itself empty.
        if (core != null) {
            final ActiveCommsRepo repo = core.repo;
            for (final CommsAgency agency : repo.agencies()) {
                if (agency.myMember != null) {
                    for (final CommsChannel channel : agency.channelsCanJoin()) {
                        // CONNECTED, DISCONNECTED and UNKNOWN channels are all kept; only channels
                        // never linked to a bridge are dropped.
                        if (channel.radioBridgeStatus != RadioBridgeStatus.NOT_LINKED_TO_BRIDGE) {
                            items.add(channel);
                        }
                    }
                }
            }
        }
        items.sort(Comparator.comparing(channel -> channel.name, String.CASE_INSENSITIVE_ORDER));
        
        if (this.adapter == null) {
            this.adapter = new ChannelListAdapter(context, items, R.drawable.ic_radio_signal_icon);
            this.adapter.mClickListener = this;
        } else {
            this.adapter.mData = items;
            this.adapter.filteredData = items;
            // The search query is not stored or reapplied, so a rebuild shows the full list again.
            this.adapter.notifyDataSetChanged();
        }
        
        this.activityListener.setAdapter(this.adapter);
        
        // Taken from the unfiltered list, so a search with no matches does not switch the page to
        // its empty state.
        this.empty = items.isEmpty();
    }
    
    @Override
    public void onQueryTextChanged(final String newText) {
        if (this.adapter != null) {
            this.adapter.getFilter().filter(newText);
        }
    }
    
    @Override
    public void onChannelClick(final CommsChannel channel) {
        // The cast throws ClassCastException if the navigator is not a SettingsDialogFragment.
        final SettingsDialogFragment navigator = (SettingsDialogFragment) this.navigator;
        final SettingsPage page = navigator.pages.get(PageId.ToneSelection);
        // If the ToneSelection page is missing or is not a channel page, the tap does nothing;
        // otherwise setChannel is passed to navigateToPage as its callback.
        if (page != null && page.getIsChannelPage()) {
            navigator.navigateToPage(page, () -> ((ChannelPage) page).setChannel(channel));
        }
    }
}
