package com.brilazo.app.map.fragment

import android.location.Location
import androidx.fragment.app.Fragment
import com.pelvivio.nyota.ui.incidentHub.IncidentHubFragment

/** Runnable bound to a fragment and one extra argument; [classId] selects the task. */
class MapFragmentLocationRunnable(val target: Fragment, val argument: Any, val classId: Int) : Runnable {

    /**
     * For classId other than 0, argument must be a Runnable. requireActivity throws if the
     * fragment is detached.
     */
    override fun run() {
        when (classId) {
            0 -> MapFragment.onLocationReceived(target as MapFragment, argument as Location)
            else -> (target as IncidentHubFragment).requireActivity().runOnUiThread(argument as Runnable)
        }
    }
}
