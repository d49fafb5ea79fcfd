/*
 * Passes a CommsChannel that is equal, by its equals method, to the channel given at construction.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.CommsChannel
import java.util.function.Predicate

class ChannelEqualsPredicate(private val channel: CommsChannel) : Predicate<Any?> {
    override fun test(t: Any?): Boolean {
        return (t as CommsChannel) == channel
    }
}
