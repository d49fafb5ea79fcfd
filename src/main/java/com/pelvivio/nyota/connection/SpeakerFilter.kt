package com.pelvivio.nyota.connection

import com.pelvivio.rtpjava.RTCPMember
import java.util.function.Predicate

/**
 * Keeps the other members of the channel: this client's own RTCP member (its SSRC) is left out.
 */
class SpeakerFilter(private val channel: ClientChannel) : Predicate<RTCPMember> {
    override fun test(member: RTCPMember): Boolean = member.sourceId != channel.ssrc
}
