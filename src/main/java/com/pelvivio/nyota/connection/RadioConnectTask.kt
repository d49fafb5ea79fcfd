package com.pelvivio.nyota.connection

import android.util.Log
import com.pelvivio.nyota.api.responses.ResCommsReservation
import com.pelvivio.nyota.dataObjects.CommsChannel
import com.pelvivio.nyota.overlay.RadioCore
import java.util.function.Consumer

/**
 * Blocking, run on its own thread: makes a reservation on the channel for this device and hands it
 * to the callback, or null when it could not be made.
 */
class RadioConnectTask(
    private val radioCore: RadioCore,
    private val channel: CommsChannel,
    private val callback: Consumer<ResCommsReservation?>
) : Runnable {
    override fun run() {
        val reservation = try {
            radioCore.repo.makeReservation(channel, radioCore.deviceId)
        } catch (e: Exception) {
            Log.e("RadioConnectTask", "Reservation for ${channel.name} failed", e)
            null
        }
        callback.accept(reservation)
    }
}
