package com.brilazo.app.map.fragment

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard

/** Resets the uploader's client health metrics inside the synchronization guard. */
class MapFragmentUploaderCriticalSection(val target: Any) : SynchronizationGuard.CriticalSection<Any?> {

    override fun execute(): Any? {
        (target as Uploader).clientHealthMetricsStore.resetClientMetrics()
        // The work is only the reset. Null fills the CriticalSection return type.
        return null
    }
}
