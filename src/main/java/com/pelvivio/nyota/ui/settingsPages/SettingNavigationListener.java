/*
 * An empty interface: implementing it adds no methods or obligations.
 */
package com.pelvivio.nyota.ui.settingsPages;

public interface SettingNavigationListener {
}
