/*
 * Builds the agency list for notification settings and keeps it in step with search text and data
 * refreshes. getData filters the model's agencies and sorts them by name. prepareForDisplay
 * creates the adapter once, registers this page as its click listener, and later only swaps in new
 * lists. refresh reloads the lists and reapplies the stored filterText, and onDismiss clears that
 * text. handleError asks the model to refresh comms, passing the activity's UI-thread refresh as
 * the callback, and shows an error dialog.
 */
package com.pelvivio.nyota.ui.settingsPages;

import android.content.Context;

import com.pelvivio.nyota.dataObjects.CommsAgency;
import com.pelvivio.nyota.dataObjects.CommsMember;

import java.util.ArrayList;
import java.util.Comparator;

import kotlin.Unit;

public final class NotificationSettingsPage implements SettingsPage, NotificationSettingListAdapter.ItemClickListener {
    public final SettingsViewModel model;
    public final SettingsActivityListener activityListener;
    public final SettingNavigationListener navigator;
    
    /**
     * Stays null until the first prepareForDisplay, so onQueryTextChanged and refresh skip
     * filtering until then.
     */
    public NotificationSettingListAdapter adapter;
    
    /**
     * The last query typed; kept so refresh can filter freshly loaded data the same way.
     */
    public String filterText;
    
    public NotificationSettingsPage(final SettingsViewModel model, final SettingNavigationListener navigator, final SettingsActivityListener activityListener) {
        this.model = model;
        this.activityListener = activityListener;
        this.navigator = navigator;
        
        this.filterText = "";
    }
    
    @Override
    public String getTitle() {
        return "Notification Settings";
    }
    
    @Override
    public void onDismiss() {
        this.filterText = "";
    }
    
    @Override
    public void onQueryTextChanged(final String newText) {
        if (this.adapter != null) {
            this.adapter.getFilter().filter(newText);
        }
        // Saved even when the adapter is still null.
        this.filterText = newText;
    }
    
    @Override
    public String getQueryHint() {
        return "Search Agencies";
    }
    
    @Override
    public void prepareForDisplay(final Context context) {
        final ArrayList<CommsAgency> items = this.getData();
        
        if (this.adapter == null) {
            this.adapter = new NotificationSettingListAdapter(context, items);
            this.adapter.mClickListener = this;
        } else {
            // Both lists get the same new list and the filter is not re-run here, unlike in
            // refresh, so any earlier query no longer narrows the display.
            this.adapter.mData = items;
            this.adapter.filteredData = items;
        }
        
        this.activityListener.setAdapter(this.adapter);
    }
    
    @Override
    public Unit refresh() {
        if (this.adapter != null) {
            final ArrayList<CommsAgency> items = this.getData();
            this.adapter.mData = items;
            this.adapter.filteredData = items;
            // Reapplies the saved query so the shown rows still match the search box after a
            // reload.
            this.adapter.getFilter().filter(this.filterText);
        }
        // Unit.INSTANCE satisfies the Kotlin Unit return type.
        return Unit.INSTANCE;
    }
    
    public ArrayList<CommsAgency> getData() {
        // Only agencies where the member can join channels or that carry a flag
        final ArrayList<CommsAgency> agencies = new ArrayList<>();
        for (final CommsAgency agency : this.model.getAgencies()) {
            final CommsMember member = agency.myMember;
            // An agency with no member of its own is kept only if hasFlag is true.
            if ((member != null && member.canJoinChannels) || agency.hasFlag()) {
                agencies.add(agency);
            }
        }
        // Case-insensitive, so "alpha" sorts before "Bravo", whereas natural String order would
        // put "Bravo" first.
        agencies.sort(Comparator.comparing(a -> a.name, String.CASE_INSENSITIVE_ORDER));
        return agencies;
    }
    
    public void handleError(final String id) {
        // refreshOnUIThread is handed over as the callback for the model's refresh.
        this.model.refreshActiveComms(this.activityListener::refreshOnUIThread);
        String message = "Error " + id + "\n\nSomething went wrong, please try again.";
        this.activityListener.createInfoDialog("Error", message, "Okay");
    }
}
