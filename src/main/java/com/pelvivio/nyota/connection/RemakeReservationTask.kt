package com.pelvivio.nyota.connection

/**
 * The scheduled retry after a failed or lost connection: a new reservation is requested, unless
 * the channel has been switched off meanwhile.
 */
class RemakeReservationTask(private val channel: ClientChannel) : Runnable {
    override fun run() {
        channel.connect(false)
    }
}
