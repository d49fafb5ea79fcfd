/*
 * Kind chooses the test: 0 checks an IncidentHub's chatRoomId against value, and any other kind
 * checks whether a CommsAgency has a tone accepted by ActiveCommsRepoToneIdPredicate(value, 0).
 * The element type must match kind, or the cast throws.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.CommsAgency
import com.pelvivio.nyota.dataObjects.IncidentHub
import java.util.function.Predicate

class ChatRoomOrToneFilter(private val value: String, private val kind: Int) : Predicate<Any?> {
    override fun test(t: Any?): Boolean {
        return when(kind) {
            0 -> (t as IncidentHub).chatRoomId==value
            else -> { //Tone
                (t as CommsAgency).tones.stream().anyMatch(ActiveCommsRepoToneIdPredicate(value, 0))
            }
        }
    }
}
