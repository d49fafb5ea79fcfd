/*
 * Click listener that holds a fragment and a list, and uses classId to pick the handler. With 0 it
 * opens the agency dialog on an EditLocationMarkerFragment. Any other value calls
 * CreateAlertFragment's agency selector. The fragment must be of the class that matches its id, or
 * the cast throws.
 */
package com.brilazo.app.map.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.brilazo.app.alert_detail.fragment.CreateAlertFragment;

import java.util.List;

public final class EditLocationMarkerFragment$$ExternalSyntheticLambda6 implements View.OnClickListener {
    public final int classId;
    public final Fragment fragment;
    public final List list;

    /**
     * The list is passed unchanged to whichever handler classId selects.
     */
    public EditLocationMarkerFragment$$ExternalSyntheticLambda6(Fragment fragment, List list, int classId) {
        this.classId = classId;
        this.fragment = fragment;
        this.list = list;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.classId) {
            case 0:
                ((EditLocationMarkerFragment) this.fragment).showAgencyDialog(this.list, v);
                return;
            default:
                CreateAlertFragment.onAgencySelectorClicked((CreateAlertFragment) this.fragment, this.list, v);
                return;
        }
    }
}
