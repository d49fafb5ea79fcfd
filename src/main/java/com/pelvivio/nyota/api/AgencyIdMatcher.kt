/*
 * Passes a CommsAgency whose id equals the id given at construction, compared by equals rather
 * than identity.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.CommsAgency
import java.util.function.Predicate

class AgencyIdMatcher(private val id: String) : Predicate<Any?> {
    override fun test(t: Any?): Boolean {
        return (t as CommsAgency).id == id
    }

}
