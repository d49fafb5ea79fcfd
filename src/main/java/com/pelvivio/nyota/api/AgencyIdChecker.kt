/*
 * Passes a CommsAgency whose id equals p, compared with Kotlin == (equals), not identity.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.CommsAgency
import java.util.function.Predicate

class AgencyIdChecker(private val p: String) : Predicate<Any?> {
    override fun test(t: Any?): Boolean {
        return (t as CommsAgency).id == p
    }
}
