/*
 * Kind chooses the test: 0 matches a CommsMember to the sender of the AvailableChatMessage o, and
 * any other kind keeps the RTCPMembers of the ClientChannel o that are not the channel's own
 * source and have an entry in its transmissionStartMap.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.connection.ClientChannel
import com.pelvivio.nyota.dataObjects.AvailableChatMessage
import com.pelvivio.nyota.dataObjects.CommsMember
import com.pelvivio.rtpjava.RTCPMember
import java.util.function.Predicate

class SenderOrTransmissionFilter(private val o: Any, private val kind: Int) : Predicate<Any?> {
    override fun test(p1: Any?): Boolean {
        when (kind) {
            0 -> {
                val userId = (p1 as CommsMember).userId
                // A null userId never matches, even when senderId is null too.
                return userId!=null && userId==(o as AvailableChatMessage).senderId
            }
            else -> {
                val m = p1 as RTCPMember
                val c = o as ClientChannel
                val sourceId = m.sourceId
                // For example, with ssrc 5 and map keys {5, 7}, member 7 passes and member 5
                // fails.
                return sourceId!=c.ssrc && c.transmissionStartMap.containsKey(sourceId)
            }
        }
    }
}
