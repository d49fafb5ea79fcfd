/*
 * Passes a CommsAgency whose id equals the agencyId of the IncidentHub given at construction;
 * hub.agencyId is read on every test, so later changes to it take effect.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.CommsAgency
import com.pelvivio.nyota.dataObjects.IncidentHub
import java.util.function.Predicate

class AgencyMatchesHubPredicate(private val hub: IncidentHub) : Predicate<Any?> {
    override fun test(t: Any?): Boolean {
        return (t as CommsAgency).id == hub.agencyId
    }
}
