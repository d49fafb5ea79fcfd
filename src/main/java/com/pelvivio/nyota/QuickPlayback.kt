package com.pelvivio.nyota

import com.pelvivio.nyota.connection.ClientChannel
import java.time.Instant
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Quick playback of a channel: the received audio of each sender (by SSRC) is collected while it
 * transmits; once a sender has been silent for END_OF_TRANSMISSION_MS its transmission becomes the
 * latest one, which the user can replay.
 */
class QuickPlayback(val listener: ClientChannel) {

    enum class Status {
        playing,
        available,
        unavailable
    }

    /**
     * 48 kHz 16-bit mono PCM of the latest finished transmission; empty when there is none.
     */
    @Volatile
    var latestBuffer: ByteArray = ByteArray(0)
    @Volatile
    var latestTransmissionTimestamp: Instant? = null

    /**
     * One thread buffers in arrival order, off the receiving thread.
     */
    val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    val mutex = Mutex()
    val buffers: MutableMap<Long, PlaybackBuffer> = HashMap()

    /**
     * Queues one decoded packet of the sender for buffering and returns at once.
     */
    fun buffer(ssrc: Long, pcm: ByteArray) {
        CoroutineScope(dispatcher).launch { bufferQuickPlayback(ssrc, pcm) }
    }

    suspend fun bufferQuickPlayback(ssrc: Long, pcm: ByteArray) {
        QuickPlaybackBufferUpdate(this, ssrc, pcm).run()
    }

    /**
     * A sender's transmission ended: it becomes the latest one and the status is reported.
     */
    fun bufferFinished(data: ByteArray, start: Instant) {
        latestBuffer = data
        latestTransmissionTimestamp = start
        listener.connectionListener?.quickPlaybackStatusChanged(listener, listener.quickPlaybackStatus())
    }

    /**
     * The audio of one sender's current transmission.
     */
    class PlaybackBuffer {
        var ssrc: Long = 0
        lateinit var qpb: QuickPlayback
        lateinit var data: CircularBuffer<Byte>
        lateinit var scheduler: ScheduledExecutorService
        lateinit var start: Instant
        private var endTask: ScheduledFuture<*>? = null

        /**
         * Appends a packet and moves the end of the transmission to END_OF_TRANSMISSION_MS after
         * it.
         */
        fun buffer(pcm: ByteArray) {
            runBlocking {
                data.mutex.withLock { pcm.forEach { data.add(it) } }
            }
            endTask?.cancel(false)
            endTask = scheduler.schedule(Runnable { finish() }, END_OF_TRANSMISSION_MS, TimeUnit.MILLISECONDS)
        }

        /**
         * Unregisters this buffer, so the sender's next packet starts a new transmission, then
         * hands its audio over. The two locks are taken one after the other, never nested.
         */
        private fun finish() {
            val bytes = runBlocking {
                qpb.mutex.withLock {
                    if (qpb.buffers[ssrc] === this@PlaybackBuffer) qpb.buffers.remove(ssrc)
                }
                data.mutex.withLock { data.toByteArray() }
            }
            scheduler.shutdown()
            qpb.bufferFinished(bytes, start)
        }
    }

    companion object {
        const val END_OF_TRANSMISSION_MS = 1000L
    }
}
