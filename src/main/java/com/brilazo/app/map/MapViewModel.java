/*
 * Holds the map screen's state across configuration changes: the shown alert, the last camera
 * position, and marker and location lookups keyed by int id.
 */
package com.brilazo.app.map;

import androidx.collection.SparseArrayCompat;
import androidx.lifecycle.ViewModel;

import com.brilazo.app.model.type.Active911Location;
import com.brilazo.app.model.type.DbAlert;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MapViewModel extends ViewModel {
    public int alertId;
    public DbAlert alert;
    public CameraPosition lastCameraPosition;

    public SparseArrayCompat<Marker> deviceMarkers = new SparseArrayCompat<>();
    public SparseArrayCompat<Marker> locationMarkers = new SparseArrayCompat<>();
    public SparseArrayCompat<Active911Location> locations = new SparseArrayCompat<>();
    /**
     * Holds Integer ids; to remove one by value, pass an Integer object, because remove(int)
     * removes by index.
     */
    public List<Integer> hiddenLocations = new ArrayList<>();
    public SparseArrayCompat<List<Integer>> deviceAgencyIds = new SparseArrayCompat<>();
}
