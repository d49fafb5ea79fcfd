package com.pelvivio.nyota.connection.telemetry

import android.os.SystemClock
import com.pelvivio.rtpjava.RTCPApp
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.TimerTask

class TimeSyncSendTask constructor(
    private val handler: TimeSyncHandler
) : TimerTask() {

    override fun run() {
        handler.also {

            // Microseconds since boot, including deep sleep. This is not wall-clock time, so only
            // differences between stamps mean anything.
            val timeStamp = SystemClock.elapsedRealtimeNanos() / 1000
            // Both of these stamps are always zero in packets this task sends.
            val receivedTimeStamp = 0L
            val retransmitTimeStamp = 0L

            // Let's get started
            val rtcpAppPacket = RTCPApp()
            // /SUBTYPE, SSRC, NME
            rtcpAppPacket.init(TimeSyncPayload.appSubtype.value)
            rtcpAppPacket.setSSRC(it.ssrc)
            rtcpAppPacket.setName("NYOT")

            // Now let's embed our application payload
            val arrayOutputStream = ByteArrayOutputStream(26)
            // The payload is 1+1+8+8+8 = 26 bytes, matching the stream's initial capacity.
            DataOutputStream(arrayOutputStream).also {
                // Version byte
                it.writeByte(1)
                // Define the type of time sync packet
                it.writeByte(0)
                // Our timestamp
                it.writeLong(timeStamp)
                // Our current received time stamp
                it.writeLong(receivedTimeStamp)
                // Our current transmitted time stamp
                it.writeLong(retransmitTimeStamp)
                // Flush
                it.flush()
            }

            // Set our payload bytes
            val payloadBytes = arrayOutputStream.toByteArray()
            rtcpAppPacket.setPayloadBytes(payloadBytes)

            // Send the packet
            val packetBytes = rtcpAppPacket.serialize()

            it.session.write(packetBytes)

        }
    }

}
