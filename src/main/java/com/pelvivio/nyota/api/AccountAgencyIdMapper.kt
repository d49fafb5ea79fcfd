package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.CommsAgency
import java.util.function.Function

class AccountAgencyIdMapper() : Function<Any?,Any?> {
    override fun apply(p0: Any?): Any? {
        // Maps each CommsAgency to its accountAgencyId. The Any? return type passes a null
        // through.
        return (p0 as CommsAgency).accountAgencyId
    }
}
