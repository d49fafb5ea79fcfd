/*
 * Runs the pending disconnect callback at most once per setting: it clears the callback, cancels
 * and clears the timer, then runs it, so a later run finds no callback and does nothing.
 */
package com.pelvivio.nyota.connection

import java.util.Timer
import java.util.TimerTask

class RtcpHandlerDisconnectTask(val rtcpHandler: RtcpHandler) : TimerTask() {
    override fun run() {
        val callback: Runnable? = rtcpHandler.pendingDisconnectCallback
        if (callback != null) {
            rtcpHandler.pendingDisconnectCallback = null
            val timer: Timer? = rtcpHandler.pendingDisconnectTimer
            if (timer != null) timer.cancel()
            rtcpHandler.pendingDisconnectTimer = null
            callback.run()
        }
    }
}
