package com.pelvivio.nyota.connection

import com.pelvivio.nyota.dataObjects.ToneSelection
import java.util.function.Predicate

/**
 * A tone selection that unmutes the channel when its tone is detected.
 */
class ConditionalUnmutePredicate : Predicate<ToneSelection> {
    override fun test(selection: ToneSelection): Boolean = selection.enabled
}
