/*
 * Passes a CommsAgency when at least one of its channels has an id equal to p; an agency with no
 * channels fails.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.CommsAgency
import java.util.function.Predicate

class AgencyHasChannelPredicate(private val p: String) : Predicate<Any?> {
    override fun test(t: Any?): Boolean {
        return (t as CommsAgency).channels.stream().anyMatch(ChannelIdMatcher(p))
    }

}
