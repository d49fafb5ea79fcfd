/*
 * Passes a String whose characters equal the id of the channel given at construction, compared
 * with contentEquals.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.CommsChannel
import java.util.function.Predicate

class ContentEqualsChannelPredicate(private val channel: CommsChannel) : Predicate<Any?> {
    override fun test(t: Any?): Boolean {
        return (t as String).contentEquals(channel.id)
    }
}
