/*
 * Stream filter that keeps a CommsAgency only when its hasFlag() returns true.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.CommsAgency
import java.util.function.Predicate

class AgencyFlagPredicate() : Predicate<Any?> {
    override fun test(t: Any?): Boolean {
        return (t as CommsAgency).hasFlag()
    }
}
