/*
 * Marks a settings page as scoped to a single channel: it reports itself as a channel page and
 * adds a one-channel prepare step, while the agency-list prepare inherited from SettingsPage does
 * nothing.
 */
package com.pelvivio.nyota.ui.settingsPages;

import android.content.Context;

import com.pelvivio.nyota.dataObjects.CommsAgency;
import com.pelvivio.nyota.dataObjects.CommsChannel;

import java.util.ArrayList;

public interface SettingsChannelPage extends SettingsPage {
    void prepareForDisplay(CommsChannel channel, Context context, SettingsViewModel model);

    @Override
    default boolean getIsChannelPage() { return true; }

    @Override
    default void prepareForDisplay(ArrayList<CommsAgency> agencies, Context context, SettingsViewModel model) {
    }
}
