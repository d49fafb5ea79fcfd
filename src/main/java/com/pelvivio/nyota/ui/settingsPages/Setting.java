/*
 * Immutable holder for one flag telling whether a setting is available.
 */
package com.pelvivio.nyota.ui.settingsPages;

public final class Setting {
    public final boolean available;
    public Setting(boolean available) {
        this.available = available;
    }
}
