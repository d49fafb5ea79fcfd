/*
 * Matches a Tone whose id equals toneId; the result is the same for every classId value.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.Tone

import java.util.function.Predicate

class ActiveCommsRepoToneIdPredicate(val toneId: String?, val classId: Int) : Predicate<Any?> {
    override fun test(tone: Any?): Boolean {
        val candidate = tone as Tone
        when (classId) {
            0 -> return candidate.id.equals(toneId)
            else -> return candidate.id.equals(toneId)
        }
    }
}
