/*
 * A predicate lambda that is true when an RTCP member's source id appears in the given BYE
 * message, that is, when findSource returns an index above -1.
 */
package com.pelvivio.nyota.connection

import com.pelvivio.rtpjava.RTCPBye
import com.pelvivio.rtpjava.RTCPMember

import kotlin.jvm.internal.Lambda

class RtcpHandlerByeSourceFilter(val message: RTCPBye) : Lambda<Boolean>(1), Function1<Any?, Boolean> {
    override fun invoke(member: Any?): Boolean {
        return if (message.findSource((member as RTCPMember).sourceId) > -1) true else false
    }
}
