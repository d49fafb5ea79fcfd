/*
 * Passes a CommsChannel whose id equals the id given at construction, compared by equals rather
 * than identity.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.CommsChannel
import java.util.function.Predicate

class ChannelIdFilter(private val id: String) : Predicate<Any?> {
    override fun test(t: Any?): Boolean {
        return (t as CommsChannel).id == id
    }
}
