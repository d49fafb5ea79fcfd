package com.pelvivio.nyota.connection.telemetry

import com.pelvivio.rtpjava.RTCPApp
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.TimerTask

class ProbeSendTask constructor(
    private val handler: ProbeHandler
) : TimerTask() {

    override fun run() {
        handler.also {

            // Increment the sequence
            it.probeSequence += 1

            // Copied into locals because the inner also below rebinds it to the stream.
            val probeSequence = it.probeSequence
            val lastProbeSeen = it.lastProbeSeen

            // Let's get started
            val rtcpAppPacket = RTCPApp()
            // /SUBTYPE, SSRC, NME
            rtcpAppPacket.init(ProbePayload.appSubtype.value)
            rtcpAppPacket.setSSRC(it.ssrc)
            rtcpAppPacket.setName("NYOT")

            // Now let's embed our application payload
            val arrayOutputStream = ByteArrayOutputStream(12)
            // The payload is 1+1+4+4+2 = 12 bytes, big-endian as DataOutputStream writes.
            DataOutputStream(arrayOutputStream).also {
                // Insert the RTP version
                it.writeByte(2)
                // Define the type of probe
                it.writeByte(0)
                // Sequence
                it.writeInt(probeSequence)
                // Our last seen probe sequence
                it.writeInt(lastProbeSeen)
                // Our error count
                it.writeShort(0)
                // Flush
                it.flush()
            }

            val payloadBytes = arrayOutputStream.toByteArray()
            rtcpAppPacket.setPayloadBytes(payloadBytes)

            // Send the packet
            val packetBytes = rtcpAppPacket.serialize()
            // Serialized and written on the timer thread.
            it.session.write(packetBytes)

        }
    }

}
