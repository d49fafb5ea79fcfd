/*
 * Tests whether an untyped active-bridge response belongs to the captured radio bridge
 * configuration by comparing configuration ids.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.api.responses.ResActiveBridge
import com.pelvivio.nyota.dataObjects.RadioBridgeConfiguration

import java.util.function.Predicate

class ActiveCommsRepoBridgePredicate(val bridgeConfig: RadioBridgeConfiguration?) : Predicate<Any?> {
    override fun test(rBrdg: Any?): Boolean {
        // bridgeConfig is force-unwrapped, so a null configuration throws.
        return (rBrdg as ResActiveBridge).radioBridgeConfigurationId == bridgeConfig!!.id
    }
}
