/*
 * Passes an IncidentHub whose alertNumericId equals the Int value given at construction.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.IncidentHub
import java.util.function.Predicate

class AlertNumericIdMatcher(private val value: Int) : Predicate<Any?> {
    override fun test(t: Any?): Boolean {
        return (t as IncidentHub).alertNumericId==value
    }
}
