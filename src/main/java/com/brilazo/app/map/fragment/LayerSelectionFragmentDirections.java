/*
 * Supplies navigation actions for the layer selection screen by forwarding each call to the
 * matching static method on MapViewDirections and returning its NavDirections unchanged. The class
 * holds no state and needs no call order, so callers can use any method at any time.
 */
package com.brilazo.app.map.fragment;

import androidx.navigation.NavDirections;

import com.brilazo.app.MapViewDirections;

public class LayerSelectionFragmentDirections {
    /**
     * The private constructor stops instances being made, since every member is static.
     */
    private LayerSelectionFragmentDirections() {
    }

    /**
     * Each method here only delegates, so editing a global action in MapViewDirections changes
     * what this screen navigates to as well.
     */
    public static NavDirections actionGlobalAboutView() {
        return MapViewDirections.actionGlobalAboutView();
    }

    public static NavDirections actionGlobalChatView() {
        return MapViewDirections.actionGlobalChatView();
    }

    public static NavDirections actionGlobalAgencyAlertsView() {
        return MapViewDirections.actionGlobalAgencyAlertsView();
    }

    public static NavDirections actionGlobalMapView() {
        return MapViewDirections.actionGlobalMapView();
    }

    public static NavDirections actionGlobalSettingsView() {
        return MapViewDirections.actionGlobalSettingsView();
    }

    public static NavDirections actionGlobalPersonnelView() {
        return MapViewDirections.actionGlobalPersonnelView();
    }

    public static NavDirections actionGlobalResourceFragment() {
        return MapViewDirections.actionGlobalResourceFragment();
    }

    public static NavDirections actionGlobalIncidentHub() {
        return MapViewDirections.actionGlobalIncidentHub();
    }

    public static NavDirections actionGlobalCreateAlertView() {
        return MapViewDirections.actionGlobalCreateAlertView();
    }

    public static NavDirections actionGlobalAlertDetailsView() {
        return MapViewDirections.actionGlobalAlertDetailsView();
    }

    /**
     * Like the methods above, this takes no arguments, so it adds nothing to the forwarded action.
     */
    public static NavDirections actionGlobalRichMediaViewer() {
        return MapViewDirections.actionGlobalRichMediaViewer();
    }
}
