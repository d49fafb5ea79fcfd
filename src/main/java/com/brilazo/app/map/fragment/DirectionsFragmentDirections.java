/*
 * Static factory for the navigation actions reachable from the directions screen. Every method
 * just returns the result of the same-named method on MapViewDirections, so these global actions
 * give the same NavDirections here as from the map view. The private constructor means the class
 * is only used through its static methods.
 */
package com.brilazo.app.map.fragment;

import androidx.navigation.NavDirections;

import com.brilazo.app.MapViewDirections;

public class DirectionsFragmentDirections {
    /**
     * Not instantiable; all members are static.
     */
    private DirectionsFragmentDirections() {
    }

    /**
     * Each action below adds nothing of its own. Changing a target means changing
     * MapViewDirections, not this class.
     */
    public static NavDirections actionGlobalAboutView() {
        return MapViewDirections.actionGlobalAboutView();
    }

    public static NavDirections actionGlobalAgencyAlertsView() {
        return MapViewDirections.actionGlobalAgencyAlertsView();
    }

    public static NavDirections actionGlobalAlertDetailsView() {
        return MapViewDirections.actionGlobalAlertDetailsView();
    }

    public static NavDirections actionGlobalChatView() {
        return MapViewDirections.actionGlobalChatView();
    }

    public static NavDirections actionGlobalCreateAlertView() {
        return MapViewDirections.actionGlobalCreateAlertView();
    }

    public static NavDirections actionGlobalIncidentHub() {
        return MapViewDirections.actionGlobalIncidentHub();
    }

    public static NavDirections actionGlobalMapView() {
        return MapViewDirections.actionGlobalMapView();
    }

    public static NavDirections actionGlobalPersonnelView() {
        return MapViewDirections.actionGlobalPersonnelView();
    }

    public static NavDirections actionGlobalResourceFragment() {
        return MapViewDirections.actionGlobalResourceFragment();
    }

    public static NavDirections actionGlobalRichMediaViewer() {
        return MapViewDirections.actionGlobalRichMediaViewer();
    }

    public static NavDirections actionGlobalSettingsView() {
        return MapViewDirections.actionGlobalSettingsView();
    }
}
