package com.pelvivio.nyota.connection.session

class JspHandlerDisconnectTask constructor(
    private val handler: JspHandler
) : Runnable {
    override fun run() {
        // Only forwards to the listener and holds no state of its own.
        handler.listener.onDisconnection()
    }
}
