/*
 * Holds a group of settings and, on construction, shows the group's view if at least one setting
 * in it is available, or hides it otherwise.
 */
package com.pelvivio.nyota.ui.settingsPages;

import android.view.View;

import java.util.ArrayList;

public final class SettingPairSection {
    public final ArrayList<Setting> settings;

    public SettingPairSection(View view, ArrayList<Setting> section) {
        this.settings = section;
        // Hide the section when none of its settings are available
        Integer counter = section.stream().reduce(0, (i, setting) -> i + (setting.available ? 1 : 0), Integer::sum);
        if (counter == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }
}
