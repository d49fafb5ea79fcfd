/*
 * Kind chooses the job: 0 has the ActiveCommsRepo o download the thumbnail of the
 * AvailableChatMessage p. Any other kind treats o as a CustomThreadFactory and runs the Runnable p
 * after applying that factory's settings to the current thread.
 */
package com.pelvivio.nyota.api

import android.os.Process
import android.os.StrictMode
import com.pelvivio.nyota.dataObjects.AvailableChatMessage
import com.google.firebase.concurrent.CustomThreadFactory

class RepoOrThreadTask(private val kind: Int, private val o: Any, private val p: Any) : Runnable {
    override fun run() {
        when(kind) {
            0 -> (o as ActiveCommsRepo).downloadThumbnail(p as AvailableChatMessage)
            else -> {
                val factory = o as CustomThreadFactory
                // Priority and the optional StrictMode policy are set on the running thread before
                // p runs, so p runs under both.
                Process.setThreadPriority(factory.priority)
                val policy = factory.policy
                if(policy!=null)
                    StrictMode.setThreadPolicy(policy)
                (p as Runnable).run()
            }
        }
    }
}
