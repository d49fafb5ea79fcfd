/*
 * Builds the navigation actions available from the chat screen. One local action goes to the group
 * chat list, and the other methods delegate to ChatViewDirections for global destinations. Each
 * method returns a NavDirections object to hand to a NavController.
 */
package com.brilazo.app.chat;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.brilazo.app.ChatViewDirections;
import com.brilazo.app.R;

public class AgencyChatFragmentDirections {
    /**
     * The private constructor allows no instances; every member is a static factory.
     */
    private AgencyChatFragmentDirections() {
    }

    @NonNull
    public static NavDirections navigateToGroupChatListFragment() {
        // ActionOnlyNavDirections carries only the action id and an empty arguments bundle.
        return new ActionOnlyNavDirections(R.id.navigate_to_group_chat_list_fragment);
    }

    @NonNull
    public static NavDirections actionGlobalChatView() {
        // The global actions belong to the chat view graph, so each of these returns exactly what
        // the matching ChatViewDirections method gives.
        return ChatViewDirections.actionGlobalChatView();
    }

    @NonNull
    public static NavDirections actionGlobalSettingsView() {
        return ChatViewDirections.actionGlobalSettingsView();
    }

    @NonNull
    public static NavDirections actionGlobalAboutView() {
        return ChatViewDirections.actionGlobalAboutView();
    }

    @NonNull
    public static NavDirections actionGlobalPersonnelView() {
        return ChatViewDirections.actionGlobalPersonnelView();
    }

    @NonNull
    public static NavDirections actionGlobalIncidentHub() {
        return ChatViewDirections.actionGlobalIncidentHub();
    }

    @NonNull
    public static NavDirections actionGlobalMapView() {
        return ChatViewDirections.actionGlobalMapView();
    }

    @NonNull
    public static NavDirections actionGlobalAgencyAlertsView() {
        return ChatViewDirections.actionGlobalAgencyAlertsView();
    }

    @NonNull
    public static NavDirections actionGlobalAlertDetailsView() {
        return ChatViewDirections.actionGlobalAlertDetailsView();
    }

    @NonNull
    public static NavDirections actionGlobalCreateAlertView() {
        return ChatViewDirections.actionGlobalCreateAlertView();
    }

    @NonNull
    public static NavDirections actionGlobalResourceFragment() {
        return ChatViewDirections.actionGlobalResourceFragment();
    }

    @NonNull
    public static NavDirections actionGlobalRichMediaViewer() {
        return ChatViewDirections.actionGlobalRichMediaViewer();
    }
}
