package com.pelvivio.nyota.connection

import com.pelvivio.nyota.dataObjects.ActiveBridgeStatus
import java.util.TimerTask

/**
 * Runs 5 s after connecting while the channel's bridge status is unknown: a bridge that has not
 * shown up in the RTCP members by then counts as disconnected. A bridge event cancels this task.
 */
class ActiveBridgeTimeoutTask(private val channel: ClientChannel) : TimerTask() {
    override fun run() {
        if (channel.channel.activeBridgeStatus == ActiveBridgeStatus.UNKNOWN) {
            channel.onActiveBridgeEvent(false)
        }
    }
}
