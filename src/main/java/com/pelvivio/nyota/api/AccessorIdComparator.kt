package com.pelvivio.nyota.api

import com.pelvivio.nyota.api.responses.ResActiveBridge
import java.util.Comparator

class AccessorIdComparator : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        // If either accessorId is null the pair compares equal, so the !! below never throws.
        if((o1 as ResActiveBridge).accessorId==null || (o2 as ResActiveBridge).accessorId==null)
            return 0
        return (o1.accessorId!!.compareTo(o2.accessorId!!))
    }
}
