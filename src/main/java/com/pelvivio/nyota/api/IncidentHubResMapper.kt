/*
 * Maps an IncidentHub to the response object returned by its toResIncidentHub().
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.IncidentHub
import java.util.function.Function

class IncidentHubResMapper() : Function<Any?,Any?> {
    override fun apply(hub: Any?): Any {
        return (hub as IncidentHub).toResIncidentHub()
    }
}
