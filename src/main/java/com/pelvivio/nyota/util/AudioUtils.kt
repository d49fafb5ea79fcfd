/*
 * Builds a streaming 48 kHz mono 16-bit PCM AudioTrack tagged as media usage with speech content,
 * sized to the platform minimum buffer. It throws AudioInitializationException rather than return
 * a track that failed to initialise.
 */
package com.pelvivio.nyota.util

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack

class AudioUtils {
    companion object {
        /**
         * Computed once for the same rate, mask and encoding as createAudioTrack; getMinBufferSize
         * returns a negative error code if the format is unsupported.
         */
        val BUFFER_SIZE = AudioTrack.getMinBufferSize(
            48000,
            AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT
        )

        @Throws(AudioInitializationException::class)
        fun createAudioTrack(): AudioTrack {
            val track =
                AudioTrack.Builder()
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build()
                    )
                    .setAudioFormat(
                        AudioFormat.Builder()
                            .setSampleRate(48000)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .build()
                    )
                    .setBufferSizeInBytes(BUFFER_SIZE)
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .build()

            // Builder can return an uninitialised track; releasing it first frees its native
            // resources before the throw.
            if (track.state != AudioTrack.STATE_INITIALIZED) {
                track.release()
                throw AudioInitializationException()
            }

            return track
        }
    }

    class AudioInitializationException : Exception()
}
