/*
 * Hosts the Google map and wraps its view in a FrameLayout so that each touch reaches the parent
 * MapFragment before the map sees it. The parent is set by newInstance, receives the map through
 * getMapAsync, and can consume a touch by returning true from onTouch.
 */
package com.brilazo.app.map.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Customized SupportMapFragment to properly handle touch events to the map
 */
public class GoogleMapFragment extends SupportMapFragment {

    public static final String TAG = "GoogleMapFragment";
    /**
     * Stays null unless newInstance set it; every use checks for null, so the map still works
     * without a parent.
     */
    private MapFragment parentMapFragment;

    public static GoogleMapFragment newInstance(MapFragment parentMapFragment) {
        GoogleMapFragment googleMapFragment = new GoogleMapFragment();
        googleMapFragment.parentMapFragment = parentMapFragment;
        return googleMapFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (parentMapFragment != null) {
            getMapAsync(parentMapFragment);
        }
        final View mOriginalContentView = super.onCreateView(layoutInflater, viewGroup, bundle);

        final ViewGroup mContentView = new FrameLayout(getActivity()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // When onTouch returns true the map never gets the event.
                if (parentMapFragment != null && parentMapFragment.onTouch(mOriginalContentView, ev)) {
                    return true;
                } else {
                    return super.dispatchTouchEvent(ev);
                }
            }
        };
        mContentView.addView(mOriginalContentView);
        return mContentView;
    }
}
