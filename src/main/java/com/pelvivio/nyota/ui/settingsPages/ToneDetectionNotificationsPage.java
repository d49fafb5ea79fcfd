/*
 * Shows one agency's tones, sorted by name, in the settings dialog. prepareForDisplay stores the
 * agency and model, sorts a copy of the tones, and installs the adapter. refresh looks the agency
 * up again by id in the model and re-sorts its tones into the same adapter. handleError reloads
 * the model's data and shows an error dialog.
 */
package com.pelvivio.nyota.ui.settingsPages;

import android.content.Context;
import android.view.LayoutInflater;

import com.pelvivio.nyota.dataObjects.CommsAgency;
import com.pelvivio.nyota.dataObjects.Tone;

import java.util.ArrayList;
import java.util.Comparator;

import kotlin.Unit;

public final class ToneDetectionNotificationsPage implements SettingsAgencyPage {
    public final SettingsDialogFragment activityListener;
    public ToneDetectionNotificationListAdapter adapter;
    public boolean empty;
    public SettingsViewModel model;

    /**
     * Set by prepareForDisplay; refresh reads its id, so refresh must only run after a prepare.
     */
    public CommsAgency agency;

    public ToneDetectionNotificationsPage(
            SettingsViewModel model,
            SettingsDialogFragment activityListener) {
        this.model = model;
        this.activityListener = activityListener;
    }

    @Override
    public String getTitle() { return "Tone Detection"; }

    @Override
    public PageId getId() {
        return PageId.ToneDetectionNotifications;
    }

    @Override
    public void prepareForDisplay(final CommsAgency agency, final Context context, final SettingsViewModel model) {
        this.model = model;
        this.agency = agency;
        // Sorting a copy leaves the agency's own tone list in its original order.
        ArrayList<Tone> data = new ArrayList<>(this.agency.tones);
        data.sort(Comparator.comparing(it -> it.name, String.CASE_INSENSITIVE_ORDER));
        // The adapter is made once, with this page as its click listener; later prepares only swap
        // its data.
        if (adapter == null) {
            adapter = new ToneDetectionNotificationListAdapter();
            adapter.mInflater = LayoutInflater.from(context);
            adapter.mData = data;
            adapter.mClickListener = this;
        }
        else adapter.mData = data;
        activityListener.setAdapter(adapter, false);
        empty = data.isEmpty();
    }

    @Override
    public Unit refresh() {
        var agency = model.getAgencyById(this.agency.id);
        // If the model no longer has the agency, the old agency, the adapter data and empty are
        // all left unchanged.
        if (agency != null) this.agency = agency;
        if (adapter != null && agency != null) {
            ArrayList<Tone> data = new ArrayList<>(this.agency.tones);
            data.sort(Comparator.comparing(it -> it.name, String.CASE_INSENSITIVE_ORDER));
            adapter.mData = data;
            empty = data.isEmpty();
        }
        return Unit.INSTANCE;
    }

    @Override
    public boolean isEmpty() {
        return empty;
    }


    @Override
    public String getEmptyStateText() {
        return "There are no tones in this agency";
    }

    /**
     * Reloads the model's data, then shows the message; for example, error "timeout" gives "Error
     * timeout", a blank line, then the retry hint.
     */
    public final void handleError(String error) {
        model.refreshData();
        var errString = String.format("Error %s\n\nSomething went wrong, please try again.", error);
        activityListener.createInfoDialog("Error", errString, "Okay");

    }
}
