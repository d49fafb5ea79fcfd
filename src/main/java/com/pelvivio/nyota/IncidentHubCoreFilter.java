/*
 * Predicate whose test depends on kind. Kind 0 matches a CommsAgency whose id equals the String
 * target. Any other kind matches a CommsMember whose userId equals the senderId of the
 * AvailableChatMessage target. The tested object and the target must have the types that kind
 * expects, or the casts throw ClassCastException.
 */
package com.pelvivio.nyota;

import com.pelvivio.nyota.dataObjects.AvailableChatMessage;
import com.pelvivio.nyota.dataObjects.CommsAgency;
import com.pelvivio.nyota.dataObjects.CommsMember;

import java.util.function.Predicate;

public final class IncidentHubCoreFilter implements Predicate {
    public final Comparable target;
    public final int kind;

    public IncidentHubCoreFilter(Comparable t, int i) {
        this.kind = i;
        this.target = t;
    }

    @Override
    public final boolean test(Object obj) {
        switch(this.kind){
            case 0:
                // Agency whose id matches the target id
                return ((CommsAgency)(obj)).id.equals((String)(this.target));
            default:
                // Member who sent the target chat message
                String senderId = ((CommsMember)(obj)).userId;
                // A member with no userId never matches.
                return senderId != null && senderId.equals(((AvailableChatMessage)(this.target)).senderId);
        }
    }
}
