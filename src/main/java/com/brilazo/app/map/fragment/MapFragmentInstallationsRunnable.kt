/*
 * Runs one of three tasks picked by classId: 0 runs MapFragment.runScheduledTask, 1 runs
 * Active911Activity.runPendingTask, and any other value calls doRegistrationOrRefresh on a
 * FirebaseInstallations target.
 */
package com.brilazo.app.map.fragment

import com.brilazo.app.shared.Active911Activity
import com.google.firebase.installations.FirebaseInstallations

/** Runnable shared by several screens; [classId] selects the task. */
class MapFragmentInstallationsRunnable(val target: Any, val classId: Int) : Runnable {

    override fun run() {
        when (classId) {
            0 -> MapFragment.runScheduledTask(target as MapFragment)
            1 -> Active911Activity.runPendingTask(target as Active911Activity)
            else -> (target as FirebaseInstallations).doRegistrationOrRefresh()
        }
    }
}
