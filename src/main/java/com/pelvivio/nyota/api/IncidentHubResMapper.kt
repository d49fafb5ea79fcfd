package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.IncidentHub
import java.util.function.Function

class IncidentHubResMapper() : Function<Any?,Any?> {
    override fun apply(p0: Any?): Any {
        // Maps an IncidentHub to its ResIncidentHub response form. Input of any other type throws
        // on the cast.
        return (p0 as IncidentHub).toResIncidentHub()
    }
}
