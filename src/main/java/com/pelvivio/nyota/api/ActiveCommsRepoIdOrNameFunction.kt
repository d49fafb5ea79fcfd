/*
 * Extracts one field depending on classId: 0 yields a CommsAgency's id, any other value a
 * ToneSelection's name; a mismatched element type throws.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.CommsAgency
import com.pelvivio.nyota.dataObjects.ToneSelection

import java.util.function.Function

class ActiveCommsRepoIdOrNameFunction(val classId: Int) : Function<Any?, Any?> {
    override fun apply(record: Any?): Any? {
        when (classId) {
            0 -> return (record as CommsAgency).id
            else -> return (record as ToneSelection).name
        }
    }
}
