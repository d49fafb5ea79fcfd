package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.CommsAgency
import java.util.function.Function

class AgencyIdMapper() : Function<Any?,Any?> {
    override fun apply(p0: Any?): Any? {
        // Maps each CommsAgency to its id. A null id passes through as Any?.
        return (p0 as CommsAgency).id
    }
}
