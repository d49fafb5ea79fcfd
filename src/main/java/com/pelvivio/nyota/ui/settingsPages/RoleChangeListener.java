/*
 * Callback that receives a member and the chosen role; the adapter passes null on removal.
 */
package com.pelvivio.nyota.ui.settingsPages;

import com.pelvivio.nyota.dataObjects.CommsMember;

public interface RoleChangeListener {
    void onRoleSelected(CommsMember member, String role);
}
