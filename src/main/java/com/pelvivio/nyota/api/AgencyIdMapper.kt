/*
 * Maps a CommsAgency to its id, for use as a stream map function.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.CommsAgency
import java.util.function.Function

class AgencyIdMapper() : Function<Any?,Any?> {
    override fun apply(agency: Any?): Any? {
        return (agency as CommsAgency).id
    }
}
