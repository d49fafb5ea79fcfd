/*
 * Converts an untyped ResCommsMember into a CommsMember through the CommsMember constructor, as a
 * java.util.function.Function.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.api.responses.ResCommsMember
import com.pelvivio.nyota.dataObjects.CommsMember

import java.util.function.Function

class ActiveCommsRepoCommsMemberFunction : Function<Any?, Any?> {
    override fun apply(resMember: Any?): Any? {
        return CommsMember(resMember as ResCommsMember)
    }
}
