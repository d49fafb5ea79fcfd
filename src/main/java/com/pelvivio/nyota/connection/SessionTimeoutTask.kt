/*
 * Closes the connection's session once, when the timer fires while the connection is still open.
 */
package com.pelvivio.nyota.connection

import java.util.TimerTask

class SessionTimeoutTask(private val connection: RtcpConnection) : TimerTask() {
    override fun run() {
        if (connection.isOpen) {
            connection.isOpen = false
            connection.session.disconnect()
        }
    }
}
