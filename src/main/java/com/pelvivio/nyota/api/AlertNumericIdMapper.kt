package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.IncidentHub
import java.util.function.Function

class AlertNumericIdMapper() : Function<Any?,Any?> {
    override fun apply(p0: Any?): Any {
        // Maps each IncidentHub to its alertNumericId, which is returned boxed as Any.
        return (p0 as IncidentHub).alertNumericId
    }
}
