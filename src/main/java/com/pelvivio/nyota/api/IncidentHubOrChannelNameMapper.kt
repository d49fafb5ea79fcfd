/*
 * Kind chooses the conversion: 0 wraps a ResIncidentHub in a new IncidentHub, and any other kind
 * maps a CommsChannel to its name. The input must match kind, or the cast throws.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.api.responses.ResIncidentHub
import com.pelvivio.nyota.dataObjects.CommsChannel
import com.pelvivio.nyota.dataObjects.IncidentHub
import java.util.function.Function

class IncidentHubOrChannelNameMapper(private val kind: Int): Function<Any?,Any?> {
    override fun apply(p1: Any?): Any? {
        return when(kind) {
            0 -> IncidentHub(p1 as ResIncidentHub)
            else -> (p1 as CommsChannel).name
        }
    }
}
