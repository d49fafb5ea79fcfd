package com.pelvivio.nyota

import kotlinx.coroutines.sync.Mutex

/**
 * Keeps the newest `capacity` items: once full, each add drops the oldest item. Storage grows with
 * the items added, not with the capacity. Not thread-safe by itself; callers that share a buffer
 * hold `mutex` around their reads and writes.
 */
class CircularBuffer<T>(val capacity: Int) {
    val mutex = Mutex()
    private val items = ArrayDeque<T>()

    val size: Int
        get() = items.size

    fun add(item: T) {
        if (items.size == capacity) {
            items.removeFirst()
        }
        items.addLast(item)
    }

    /**
     * Oldest first.
     */
    fun toList(): List<T> = items.toList()
}

/**
 * The buffered bytes, oldest first.
 */
fun CircularBuffer<Byte>.toByteArray(): ByteArray = toList().toByteArray()
