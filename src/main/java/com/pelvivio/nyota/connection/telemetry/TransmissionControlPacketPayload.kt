package com.pelvivio.nyota.connection.telemetry

import com.pelvivio.rtpjava.RTCPApp
import com.pelvivio.rtpjava.RTCPAppPacketType
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

/**
 * All are BIG ENDIAN
 *
 * 0             1             2             3
 * | RTCP version      | Sub-type      | Status        | Sender id     |
 * | Sender id                                         | Trans. id     |
 * | Transmission id                                                   |
 * | Transmission id                                   |
 *
 * <---------- 15 bytes ---------->|
 *
 * RTCP version                     1 byte          0x02
 *
 * Sub-type                         1 byte
 *
 * Status                           1 byte
 *
 * Sender id                        4 bytes         The id of the tx sender
 *
 * Transmission ID                  8 bytes         The tx ID
 */
class TransmissionControlPacketPayload(
    val type: TransmissionControlPacketType,
    val senderId: Int,
    val transmissionId: Long,
    val statusCode: Int
) {

    companion object {
        val appSubtype = RTCPAppPacketType.CONTROL
    }

    fun toAppPacket(ssrc: Long): RTCPApp {

        // Let's get started
        val rtcpAppPacket = RTCPApp()
        // /SUBTYPE, SSRC, NME
        rtcpAppPacket.init(appSubtype.value)
        rtcpAppPacket.setSSRC(ssrc)
        rtcpAppPacket.setName("NYOT")

        // Now let's embed our application payload
        val arrayOutputStream = ByteArrayOutputStream(15)
        // The payload is 1+1+1+4+8 = 15 bytes, big-endian, in the order of the layout above.
        DataOutputStream(arrayOutputStream).also {

            // Insert the RTP version
            it.writeByte(2)

            // Provide our payload
            it.writeByte(type.value)
            // writeByte keeps only the low 8 bits of statusCode, as it does for type.value.
            it.writeByte(statusCode)
            it.writeInt(senderId)
            it.writeLong(transmissionId)

            it.flush()

        }

        // setPayloadBytes receives exactly the 15 bytes written above.
        val payloadBytes = arrayOutputStream.toByteArray()
        rtcpAppPacket.setPayloadBytes(payloadBytes)

        // The packet is returned without being serialized or sent; both are left to the caller.
        return rtcpAppPacket
    }

}
