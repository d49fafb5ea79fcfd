/*
 * Kind chooses the action: 0 copies the consumed CommsMember's name into senderName of the
 * AvailableChatMessage o, and any other kind hands the consumed Exception to onFileSelectedError
 * of the IncidentHubFragment o.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.AvailableChatMessage
import com.pelvivio.nyota.dataObjects.CommsMember
import com.pelvivio.nyota.ui.incidentHub.IncidentHubFragment
import java.util.function.Consumer

class SenderNameOrFileErrorConsumer(private val o: Any, private val kind: Int) : Consumer<Any?> {
    override fun accept(p: Any?) {
        when(kind) {
            0 -> {
                val m = (p as CommsMember)
                (o as AvailableChatMessage).senderName = m.name
            }
            else -> {
                (o as IncidentHubFragment).onFileSelectedError(p as Exception)
            }
        }

    }
}
