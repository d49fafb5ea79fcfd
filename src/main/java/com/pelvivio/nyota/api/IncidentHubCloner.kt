/*
 * Maps each IncidentHub to whatever its clone() method returns, for use as a stream map function.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.IncidentHub
import java.util.function.Function

class IncidentHubCloner() : Function<Any?,Any?>  {
    override fun apply(hub: Any?): Any {
        return (hub as IncidentHub).clone()
    }
}
