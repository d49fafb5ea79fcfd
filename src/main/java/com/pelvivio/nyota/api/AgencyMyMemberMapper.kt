/*
 * Maps a CommsAgency to its myMember; a null input yields null instead of throwing, because of the
 * nullable cast and safe call.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.CommsAgency
import java.util.function.Function

class AgencyMyMemberMapper(private val repo: ActiveCommsRepo) : Function<Any?,Any?> {
    override fun apply(agency: Any?): Any? {
        return (agency as CommsAgency?)?.myMember
    }

}
