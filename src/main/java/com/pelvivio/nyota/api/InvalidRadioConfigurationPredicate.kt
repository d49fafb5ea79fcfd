/*
 * Passes a ResRadioBridgeConfiguration only when its valid flag is false, so a filter with it
 * keeps the invalid ones.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.api.responses.ResRadioBridgeConfiguration
import java.util.function.Predicate

class InvalidRadioConfigurationPredicate() : Predicate<Any?> {
    override fun test(t: Any?): Boolean {
        return !(t as ResRadioBridgeConfiguration).valid
    }
}
