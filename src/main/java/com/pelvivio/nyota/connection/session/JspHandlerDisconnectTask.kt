package com.pelvivio.nyota.connection.session

class JspHandlerDisconnectTask constructor(
    private val handler: JspHandler
) : Runnable {
    override fun run() {
        // The timers stop and the socket closes; it reports the disconnection to the listener once
        // its threads have ended.
        handler.listener.close()
        handler.session.socket.disconnect()
    }
}
