/*
 * Defines a page shown in the settings dialog. Each page must give a title, an id, a list-based
 * prepare step and a refresh. The defaults describe a plain page: not agency- or channel-scoped,
 * not filterable, no done button, never empty, with empty-state text "" and no popup menu. Pages
 * override only what differs.
 */
package com.pelvivio.nyota.ui.settingsPages;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;

import com.pelvivio.nyota.dataObjects.CommsAgency;
import com.pelvivio.nyota.databinding.SettingsDialogFragmentBinding;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import kotlin.Unit;

public interface SettingsPage {
    String getTitle();

    PageId getId();

    void prepareForDisplay(ArrayList<CommsAgency> agencies, Context context, SettingsViewModel model);

    Unit refresh();

    default boolean getIsAgencyPage() {
        return false;
    }

    default boolean getIsChannelPage() {
        return false;
    }

    default boolean getIsFilterable() { return false; }

    default boolean shouldShowDoneButton() {
        return false;
    }

    default void updateBinding(SettingsDialogFragmentBinding binding) {}

    default boolean isEmpty() {
        return false;
    }

    default String getEmptyStateText() {
        return "";
    }

    default void onDoneButtonClick() {}

    default void onDismiss() {}

    /**
     * A null return means the page offers no popup menu for the given button.
     */
    default @Nullable PopupMenu getPopupMenu(MaterialButton button) { return null; }
}
