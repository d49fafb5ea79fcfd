/*
 * Maps a RadioBridgeConfiguration to its id, for use as a stream map function.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.RadioBridgeConfiguration
import java.util.function.Function

class RadioBridgeConfigurationIdMapper() : Function<Any?,Any?> {
    override fun apply(configuration: Any?): Any? {
        return (configuration as RadioBridgeConfiguration).id
    }
}
