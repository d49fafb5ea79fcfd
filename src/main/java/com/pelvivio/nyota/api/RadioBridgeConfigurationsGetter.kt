/*
 * Maps a CommsAgency to its radioBridgeConfigurations property, for use as a map step over a
 * stream of agencies.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.CommsAgency
import java.util.function.Function

class RadioBridgeConfigurationsGetter() : Function<Any?,Any?> {
    override fun apply(agency: Any?): Any? {
        return (agency as CommsAgency).radioBridgeConfigurations
    }
}
