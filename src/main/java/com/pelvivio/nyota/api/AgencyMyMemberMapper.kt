package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.CommsAgency
import java.util.function.Function

class AgencyMyMemberMapper(private val repo: ActiveCommsRepo) : Function<Any?,Any?> {
    override fun apply(p0: Any?): Any? {
        // A null agency maps to null rather than throwing, because of the ?. after the nullable
        // cast.
        return (p0 as CommsAgency?)?.myMember
    }

}
