package com.pelvivio.nyota.connection

import com.pelvivio.nyota.connection.encoderDecoders.AudioCodec
import com.pelvivio.nyota.connection.encoderDecoders.RTPEncoderDecoder
import com.pelvivio.nyota.connection.session.SocketSession

class RtpHandler constructor (val session: SocketSession, ssrc: Long, var listener: ConnectionListener?, val audioCodec: AudioCodec) {

    /**
     * The ssrc only configures this encoder/decoder. The handler keeps no field of its own for it.
     */
    val rtpEncoderDecoder: RTPEncoderDecoder = RTPEncoderDecoder(ssrc)

    /**
     * Encodes one 20 ms PCM frame and sends it as one RTP packet. The header then moves on by one
     * sequence number and by the frame's 960 samples.
     */
    fun write(pcm: ByteArray) {
        val header = rtpEncoderDecoder.txHeader
        session.write(header.serialize() + audioCodec.encode(pcm))
        header.incrementSequence(1)
        header.incrementTimestamp(960)
    }

}
