/*
 * Sends an incoming PCM chunk to the playback buffer for its ssrc. The work runs under the
 * playback's mutex. If the ssrc has no buffer yet, one is created, given the chunk and registered.
 * Lookup and insert share one lock, so two calls for the same new ssrc cannot both create a
 * buffer.
 */
package com.pelvivio.nyota

import java.time.Instant
import java.util.concurrent.Executors
import kotlinx.coroutines.sync.withLock

class QuickPlaybackBufferUpdate(
    private val playback: QuickPlayback,
    private val ssrc: Long,
    private val pcm: ByteArray,
) {
    suspend fun run()
    {
        playback.mutex.withLock {
            val buffer = playback.buffers[ssrc]
            if(null != buffer)
            {
                buffer.buffer(
                    pcm
                )
            }
            else
            {
                // Calculate how many bytes are in 60 seconds of data.
                // A QP packet is 48khz, 16 bit PCM data.
                val bytes = Math.floor((60 * (16 / 8) * 48_000).toDouble()).toInt();

                val newBuffer = QuickPlayback.PlaybackBuffer()
                newBuffer.ssrc = ssrc
                newBuffer.qpb = playback
                newBuffer.data = CircularBuffer<Byte>(bytes)
                newBuffer.scheduler = Executors.newSingleThreadScheduledExecutor()
                // The time of the first chunk becomes the buffer's start, which is later passed to
                // bufferFinished.
                newBuffer.start = Instant.now()

                // Slices include the END value, hence the -1 here.
                val end = if (pcm.size <= 10) pcm.size - 1 else 10
                pcm.slice(0..end).toString()
                newBuffer.buffer(pcm)
                // The buffer is stored only after the first chunk is in it, so later calls take
                // the buffer(pcm) branch.
                playback.buffers.put(ssrc, newBuffer)
            }
        }
    }
}
