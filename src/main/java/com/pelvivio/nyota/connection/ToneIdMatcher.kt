package com.pelvivio.nyota.connection

import com.pelvivio.nyota.dataObjects.ToneSelection
import java.util.function.Predicate

/**
 * Matches the channel's selection of the detected tone.
 */
class ToneIdMatcher(private val toneId: String) : Predicate<ToneSelection> {
    override fun test(selection: ToneSelection): Boolean = toneId == selection.toneId
}
