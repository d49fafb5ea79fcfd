/*
 * Marks a settings page as scoped to a single agency: it reports itself as an agency page and adds
 * a one-agency prepare step, while the list-based prepare inherited from SettingsPage becomes a
 * no-op.
 */
package com.pelvivio.nyota.ui.settingsPages;

import android.content.Context;

import com.pelvivio.nyota.dataObjects.CommsAgency;

import java.util.ArrayList;

public interface SettingsAgencyPage extends SettingsPage {
    void prepareForDisplay(CommsAgency agency, Context context, SettingsViewModel model);

    @Override
    default boolean getIsAgencyPage() {
        return true;
    }

    @Override
    default void prepareForDisplay(ArrayList<CommsAgency> agencies, Context context, SettingsViewModel model) {
    }
}
