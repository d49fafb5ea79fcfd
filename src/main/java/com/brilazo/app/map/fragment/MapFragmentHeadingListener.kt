/*
 * Wraps a single target behind three callback interfaces, and each callback casts target to the
 * type it needs. Heading changes go to MapFragment.onHeadingUpdated, execute returns the result of
 * EventStore.cleanUp, and onComplete completes a messaging bind request's task with null. An
 * instance therefore works only through the interface whose type matches its target; any other
 * call fails the cast.
 */
package com.brilazo.app.map.fragment

import com.brilazo.app.util.HeadingProvider
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.WithinAppServiceConnection

/** Callback bound to one target; the interface invoked decides how the target is used. */
class MapFragmentHeadingListener(val target: Any) :
    HeadingProvider.HeadingListener, SynchronizationGuard.CriticalSection<Any?>, OnCompleteListener<Any?> {

    override fun execute(): Any? {
        return (target as EventStore).cleanUp()
    }

    override fun onComplete(task: Task<Any?>) {
        (target as WithinAppServiceConnection.BindRequest).taskCompletionSource.trySetResult(null)
    }

    override fun onHeadingChanged(f: Float) {
        MapFragment.onHeadingUpdated(target as MapFragment, f)
    }
}
