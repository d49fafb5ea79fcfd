/*
 * Passes a RadioBridgeConfiguration only when its valid flag is true; input of any other type
 * makes the cast throw.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.RadioBridgeConfiguration
import java.util.function.Predicate

class ValidRadioBridgeConfigurationPredicate() : Predicate<Any?> {
    override fun test(t: Any?): Boolean {
        return (t as RadioBridgeConfiguration).valid
    }
}
