/*
 * Runnable the comms module calls to unbind its service from the application.
 */
package com.brilazo.app.shared

class UnbindCommsServiceRunnable(private val activity: Active911Activity) : Runnable {
    override fun run() {
        activity.unbindCommsService()
    }
}
