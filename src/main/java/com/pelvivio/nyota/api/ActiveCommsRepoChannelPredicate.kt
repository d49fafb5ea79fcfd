/*
 * Matches elements equal to the captured CommsChannel by equals; other element types throw on the
 * cast.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.CommsChannel

import java.util.function.Predicate

class ActiveCommsRepoChannelPredicate(val channel: CommsChannel?) : Predicate<Any?> {
    override fun test(ch: Any?): Boolean {
        return (ch as CommsChannel) == channel
    }
}
