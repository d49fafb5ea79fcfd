package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.RadioBridgeConfiguration
import java.util.function.Function

class RadioBridgeConfigurationIdMapper() : Function<Any?,Any?> {
    override fun apply(p0: Any?): Any? {
        // Maps each RadioBridgeConfiguration to its id. The Any? return type lets a null id
        // through.
        return (p0 as RadioBridgeConfiguration).id
    }
}
