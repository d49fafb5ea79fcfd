/*
 * Matches a CommsChannel whose id equals the captured id; other element types throw on the cast.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.CommsChannel

import java.util.function.Predicate

class ActiveCommsRepoChannelIdPredicate(val id: String?) : Predicate<Any?> {
    override fun test(channel: Any?): Boolean {
        return (channel as CommsChannel).id.equals(id)
    }
}
