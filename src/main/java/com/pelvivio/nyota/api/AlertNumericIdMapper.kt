/*
 * Maps an IncidentHub to its alertNumericId, returned as a non-null value.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.IncidentHub
import java.util.function.Function

class AlertNumericIdMapper() : Function<Any?,Any?> {
    override fun apply(hub: Any?): Any {
        return (hub as IncidentHub).alertNumericId
    }
}
