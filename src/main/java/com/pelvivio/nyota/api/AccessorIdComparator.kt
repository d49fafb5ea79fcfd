package com.pelvivio.nyota.api

import com.pelvivio.nyota.api.responses.ResActiveBridge
import java.util.Comparator

class AccessorIdComparator : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        // A null accessorId sorts before any non-null one, so the !! below never throws.
        if((o1 as ResActiveBridge).accessorId==null || (o2 as ResActiveBridge).accessorId==null)
            return if (o1.accessorId == null) (if ((o2 as ResActiveBridge).accessorId == null) 0 else -1) else 1
        return (o1.accessorId!!.compareTo(o2.accessorId!!))
    }
}
