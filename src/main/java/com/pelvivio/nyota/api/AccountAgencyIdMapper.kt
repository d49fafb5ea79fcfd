/*
 * Casts the untyped input to CommsAgency and returns its accountAgencyId, for use as a stream map
 * function.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.CommsAgency
import java.util.function.Function

class AccountAgencyIdMapper() : Function<Any?,Any?> {
    override fun apply(agency: Any?): Any? {
        return (agency as CommsAgency).accountAgencyId
    }
}
