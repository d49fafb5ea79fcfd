package com.pelvivio.nyota.connection

import com.pelvivio.nyota.connection.encoderDecoders.AudioCodec
import com.pelvivio.nyota.connection.encoderDecoders.RTPEncoderDecoder
import com.pelvivio.nyota.connection.session.SocketSession

class RtpHandler constructor (val session: SocketSession, ssrc: Long, var listener: ConnectionListener?, val audioCodec: AudioCodec) {

    /**
     * The ssrc only configures this encoder/decoder. The handler keeps no field of its own for it.
     */
    val rtpEncoderDecoder: RTPEncoderDecoder = RTPEncoderDecoder(ssrc)

}
