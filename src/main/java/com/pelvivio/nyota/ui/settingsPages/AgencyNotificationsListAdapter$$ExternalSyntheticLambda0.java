/*
 * Click handler for one agency row. On tap it reads the adapter's current click listener and asks
 * its model for the agency with the same id, then opens that agency's notification settings page.
 */
package com.pelvivio.nyota.ui.settingsPages;

import android.view.View;

import com.pelvivio.nyota.dataObjects.CommsAgency;

public final class AgencyNotificationsListAdapter$$ExternalSyntheticLambda0 implements View.OnClickListener {
    public final AgencyNotificationsListAdapter adapter;
    public final CommsAgency agency;

    public AgencyNotificationsListAdapter$$ExternalSyntheticLambda0(AgencyNotificationsListAdapter agencyNotificationsListAdapter, CommsAgency commsAgency) {
        this.adapter = agencyNotificationsListAdapter;
        this.agency = commsAgency;
    }

    @Override
    public final void onClick(View view) {
        SettingsDialogFragment settingsDialogFragment = this.adapter.mClickListener;
        PageId pageId = PageId.AgencyNotificationsSettings;
        // The lookup by id gives the model's current copy. No match means the tap does nothing.
        CommsAgency agencyById = settingsDialogFragment.model.getAgencyById(this.agency.id);
        if (agencyById != null) {
            settingsDialogFragment.navigateToAgency(pageId, agencyById);
        }
    }
}
