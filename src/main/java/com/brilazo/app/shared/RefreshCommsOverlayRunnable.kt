/*
 * Runnable the comms module calls to rebuild the activity's radio overlay.
 */
package com.brilazo.app.shared

class RefreshCommsOverlayRunnable(private val activity: Active911Activity) : Runnable {
    override fun run() {
        activity.refreshCommsOverlayView()
    }
}
