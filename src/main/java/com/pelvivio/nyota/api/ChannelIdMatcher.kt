/*
 * Passes a CommsChannel whose id equals p, compared by equals rather than identity.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.CommsChannel
import java.util.function.Predicate

class ChannelIdMatcher(private val p: String) : Predicate<Any?> {
    override fun test(t: Any?): Boolean {
        return (t as CommsChannel).id == p
    }
}
